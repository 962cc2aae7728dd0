package com.alvomex.sattazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class ResultTest extends Screens {
    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    @Test
    public void oneRowPerMarket() throws Exception {
        logIn(USER, "1000");
        Result result = fromMenu("Results");
        TableLayout table = result.findViewById(R.id.tbl1);
        waitFor(() -> table.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, result.findViewById(R.id.mlis5).getVisibility());
        String[] markets = {"Kalyan", "Milan Day", "Milan Night", "Rajdhani Night", "Main Bazar"};
        assertEquals(markets.length + 1, table.getChildCount());
        for (int i = 0; i < markets.length; i++) assertEquals(markets[i], cell(table, i + 1, 0));
        assertEquals("04:15 PM 128370", cell(table, 1, 1) + " " + cell(table, 1, 2));
    }

    @Test
    public void homeButtonsCloseTheirScreen() throws Exception {
        logIn(RICH, "5000");
        for (Class<? extends Activity> screen : List.of(Result.class, History.class, WithdrawH.class, Withdraw.class, Bank.class)) {
            Activity a = open(screen);
            waitFor(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                return (d == null || !d.isShowing()) && List.of(R.id.mlis2, R.id.mlis5).stream()
                        .<View>map(a::findViewById).allMatch(v -> v == null || v.getVisibility() == View.GONE);
            });
            press(a, "Home");
            assertTrue(screen.getSimpleName(), a.isFinishing());
        }
    }
}

package com.alvomex.sattazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WithdrawTest extends Screens {
    private static Withdraw withdraw(String mobile, String point, int method, String amount) {
        logIn(mobile, point);
        Withdraw w = open(Withdraw.class);
        ((Spinner) w.findViewById(R.id.paymentd1)).setSelection(method);
        type(w, R.id.points, amount);
        click(w, R.id.submit);
        return w;
    }

    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void withdrawalLowersTheBalance() throws Exception {
        logIn(RICH, "5000");
        Withdraw w = fromMenu("Withdraw");
        TextView balance = w.findViewById(R.id.vh9);
        assertEquals("Available Balance : 5000", balance.getText().toString());
        type(w, R.id.points, "500");
        click(w, R.id.submit);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.withhis) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Available Balance : 4500", balance.getText().toString());
        assertEquals("4500", prefs().getString("point", ""));
        assertEquals(4500, backend.balanceOf(RICH));
        done.findViewById(R.id.withhis).performClick();
        assertFalse(done.isShowing());
        assertEquals(WithdrawH.class.getName(), started(w));
        click(w, R.id.cbt1);
        assertEquals(Bank.class.getName(), started(w));
        click(w, R.id.wbt1);
        assertEquals(WithdrawH.class.getName(), started(w));
    }

    @Test
    public void amountChecks() throws Exception {
        String[][] cases = {{"", "Enter Amount to Withdraw."}, {"400", "Minimum Withdraw Amount is 500."},
                {"1500", "You Don't Have Amount to Withdraw."}};
        for (String[] c : cases) {
            withdraw(USER, "1000", 0, c[0]);
            assertEquals(c[1], toast());
        }
    }

    @Test
    public void refusedWithdrawals() throws Exception {
        String[][] cases = {
                {USER, "1000", "0", "500", "First Add Your Paytm Number, After You Can Request For Withdraw Amount."},
                {USER, "1000", "1", "500", "First Add Your Bank Account Details, After You Can Request For Withdraw Amount."},
                {USER, "5000", "0", "2000", "Insufficient Amount to Withdraw."},
                {"9999999999", "1000", "0", "500", "Error: Sending Request."}};
        for (String[] c : cases) {
            withdraw(c[0], c[1], Integer.parseInt(c[2]), c[3]);
            assertEquals(c[4], dialog());
            shown().dismiss();
        }
        assertEquals(1000, backend.balanceOf(USER));
    }
}

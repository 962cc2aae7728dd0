package com.alvomex.sattazon;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class WithdrawHTest extends Screens {
    @Test
    public void rowsShowStatusInItsColour() throws Exception {
        logIn(RICH, "5000");
        ListView list = HistoryTest.loaded(open(WithdrawH.class), R.id.historylist91);
        String[][] rows = {{"0", "Pending", "#DE3126"}, {"3", "Cancelled", "#DE3126"}, {"4", "Paid on 2026/12/16", "#37B919"}};
        for (String[] r : rows) {
            TextView status = HistoryTest.row(list, Integer.parseInt(r[0])).findViewById(R.id.status1);
            assertEquals(r[1], status.getText().toString());
            assertEquals(Color.parseColor(r[2]), status.getCurrentTextColor());
        }
    }

    @Test
    public void pagesAndDateFilter() throws Exception {
        logIn(RICH, "5000");
        HistoryTest.pagesAndDates(open(WithdrawH.class), R.id.historylist91, R.id.showall2);
    }
}

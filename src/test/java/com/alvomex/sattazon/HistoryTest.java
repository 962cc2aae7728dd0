/*
 * Robolectric tests of the bid and withdraw history screens, plus helpers that BidTest reuses to
 * wait for a list and read its rows. pagesAndDates drives one screen through paging, a date filter
 * and Show All, checking the row count at each step. An account with no items must end with mlis4
 * visible and mlis3 gone.
 */
package com.alvomex.sattazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HistoryTest extends Screens {
    /** The list once the screen's loading view is gone and no page is being added. */
    static ListView loaded(Activity screen, int list) throws Exception {
        ListView lv = screen.findViewById(list);
        // Both conditions must hold: mlis2 being gone covers the first load, and having no footer
        // covers a later page still being added.
        waitFor(() -> screen.findViewById(R.id.mlis2).getVisibility() == View.GONE && lv.getFooterViewsCount() == 0);
        return lv;
    }

    static int rows(ListView lv) {
        // A list that has no adapter yet counts as zero rows.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Reports the list scrolled to its end and come to rest, as the ListView tells its listener. */
    static void scrollToEnd(Activity screen, ListView lv) {
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) screen;
        // A first visible item of rows-4 with 4 items visible puts the last row on screen; with 10
        // rows that means items 6 to 9.
        listener.onScroll(lv, rows(lv) - 4, 4, rows(lv));
        listener.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Paging, the date dialog and Show All over RICH's 12 items, 6 on 2026/12/15 and 6 the day after. */
    static void pagesAndDates(Activity screen, int list, int showAll) throws Exception {
        View top = screen.getWindow().getDecorView();
        ListView lv = loaded(screen, list);
        // The first page holds 10 of the 12 items, and scrolling to the end loads the remaining 2.
        assertEquals(10, rows(lv));
        scrollToEnd(screen, lv);
        assertEquals(12, rows(loaded(screen, list)));
        press(screen, "Select Date");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 11 is the twelfth month, which the rows and
        // the showdate text must then match.
        picker.updateDate(2026, 11, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(6, rows(loaded(screen, list)));
        for (int i = 0; i < 6; i++) assertTrue(text(row(lv, i), R.id.date1).startsWith("2026/12/15"));
        assertEquals("2026/12/15", text(top, R.id.showdate));
        assertEquals(View.VISIBLE, screen.findViewById(showAll).getVisibility());
        press(screen, "Show All");
        // Show All drops the filter and starts again from the first page of 10.
        assertEquals(10, rows(loaded(screen, list)));
        assertEquals("Showing All", text(top, R.id.showdate));
        assertEquals(View.GONE, screen.findViewById(showAll).getVisibility());
        scrollToEnd(screen, lv);
        assertEquals(12, rows(loaded(screen, list)));
    }

    @Test
    public void pagesAndDateFilter() throws Exception {
        logIn(RICH, "5000");
        pagesAndDates(fromMenu("History"), R.id.historylist99, R.id.showall);
    }

    @Test
    public void nothingShowsTheEmptyView() throws Exception {
        logIn(USER, "1000");
        for (Activity screen : new Activity[]{open(History.class), open(WithdrawH.class)}) {
            waitFor(() -> screen.findViewById(R.id.mlis2).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.mlis4).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.mlis3).getVisibility());
        }
    }
}

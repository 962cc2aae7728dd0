/*
 * Robolectric tests of bidding through the Single and Jodi screens. Successful bids must lower
 * both the stored and the backend balance and appear newest first in History. Bad input must only
 * show a toast, and refused bids must leave the balance as it was.
 */
package com.alvomex.sattazon;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

import backend.Backend;

public class BidTest extends Screens {
    /**
     * Market index 2 is the item that History later shows for these bids; the digit and points are
     * typed, then the bid button is clicked.
     */
    private static void bid(Single s, String digit, String points) {
        ((Spinner) s.findViewById(R.id.market)).setSelection(2);
        type(s, R.id.digit, digit);
        type(s, R.id.points, points);
        click(s, R.id.bid);
    }

    @Test
    public void bidsLowerTheBalanceAndShowInHistory() throws Exception {
        logIn(USER, "1000");
        MainMenu m = mainMenu();
        String[][] bids = {{"Single", "5", "900"}, {"Jodi", "45", "800"}};
        for (String[] b : bids) {
            press(m, b[0]);
            bid(next(m), b[1], "100");
            assertEquals("Your Bid Is Placed Successfully.", dialog());
            shown().dismiss();
            // 1000 less 100 for each bid: 900 after Single and 800 after Jodi.
            assertEquals(b[2], prefs().getString("point", ""));
            assertEquals(Integer.parseInt(b[2]), backend.balanceOf(USER));
        }
        press(m, "History");
        ListView list = HistoryTest.loaded(next(m), R.id.historylist99);
        assertEquals(2, HistoryTest.rows(list));
        for (int i = 0; i < 2; i++) {
            View row = HistoryTest.row(list, i);
            // History lists newest first, so row 0 is the Jodi bid and row 1 the Single one.
            String[] b = bids[1 - i];
            assertEquals(b[0] + " " + b[1] + " Milan Night", HistoryTest.text(row, R.id.pr1) + " "
                    + HistoryTest.text(row, R.id.digit1) + " " + HistoryTest.text(row, R.id.market1));
        }
    }

    @Test
    public void inputChecks() throws Exception {
        logIn(USER, "1000");
        String[][] cases = {{"Single", "", "100", "Enter The Digit."}, {"Single", "12", "100", "Enter A 1 Digit Number."},
                {"Jodi", "1", "100", "Enter A 2 Digit Number."}, {"Jodi", "45", "", "Enter The Points."}};
        for (String[] c : cases) {
            bid(c[0].equals("Jodi") ? open(Jodi.class) : open(Single.class), c[1], c[2]);
            assertEquals(c[3], toast());
        }
        // None of the refused inputs reached the server, so the backend balance is untouched.
        assertEquals(1000, backend.balanceOf(USER));
    }

    @Test
    public void refusedBids() throws Exception {
        logIn(USER, "1000");
        bid(open(Single.class), "5", "2000");
        assertEquals("You Don't Have Enough Points.", dialog());
        shown().dismiss();
        // With the backend stopped the request gets no reply, which the screen reports as no
        // connection.
        Backend.stop();
        bid(open(Jodi.class), "45", "100");
        assertEquals("No Internet Connection, Please Try Again Later", dialog());
        // The stored balance is unchanged after both refusals.
        assertEquals("1000", prefs().getString("point", ""));
    }
}

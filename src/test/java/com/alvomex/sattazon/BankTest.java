/*
 * Robolectric tests of the payout details screen. A spinner switches between a phone-number
 * payment row and four bank rows, saved details fill the fields on open, and the add button checks
 * and posts whichever set is shown. Results are read back from the test backend, and an unknown
 * mobile is used to check both refusal dialogs.
 */
package com.alvomex.sattazon;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BankTest extends Screens {
    /**
     * The four bank fields in the order the screen checks them, which matches the toasts in
     * saveBankDetails.
     */
    private static final int[] BANK = {R.id.acname, R.id.bankname, R.id.acno, R.id.ifsc};

    private static Bank bank(String mobile) throws Exception {
        logIn(mobile, "1000");
        Bank b = open(Bank.class);
        // Waits until the latest dialog is no longer showing, so the details fetched on open are
        // in the fields before the test reads or types.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return b;
    }

    private static void choose(Bank b, int method) {
        ((Spinner) b.findViewById(R.id.payments1)).setSelection(method);
        // Idling the main looper delivers the spinner's selection callback, which is what switches
        // the rows.
        shadowOf(getMainLooper()).idle();
    }

    /** Which of the Paytm row and the four bank rows show, as "P" or "-" then "BBBB" or "----". */
    private static String rows(Bank b) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.li2, R.id.li3, R.id.li4, R.id.li5, R.id.li6}) {
            // Example: the number row shown and the bank rows hidden gives "P----", and the
            // reverse gives "-BBBB".
            s.append(b.findViewById(id).getVisibility() != View.VISIBLE ? "-" : id == R.id.li2 ? "P" : "B");
        }
        return s.toString();
    }

    @Test
    public void savedDetailsAndTheMethodChoice() throws Exception {
        Bank b = bank(RICH);
        StringBuilder fields = new StringBuilder(((EditText) b.findViewById(R.id.paytmno1)).getText());
        for (int id : BANK) fields.append(",").append(((EditText) b.findViewById(id)).getText());
        // RICH's saved record: the number first, then the four bank fields in BANK order.
        assertEquals("9123456789,Second User,State Bank,123456789012,SBIN0001234", fields.toString());
        assertEquals("P----", rows(b));
        choose(b, 1);
        assertEquals("-BBBB", rows(b));
        choose(b, 0);
        assertEquals("P----", rows(b));
    }

    @Test
    public void saveBankDetails() throws Exception {
        Bank b = bank(USER);
        choose(b, 1);
        String[] toasts = {"Enter Your Full Name.", "Enter Your Bank Name.", "Enter Your Account Number.", "Enter Bank Ifsc Code"};
        String[] values = {"Test User", "HDFC Bank", "1234567890", "HDFC0000001"};
        // Each click reports the first empty field, and filling that field moves the next click on
        // to the following one.
        for (int i = 0; i < BANK.length; i++) {
            click(b, R.id.addbank);
            assertEquals(toasts[i], toast());
            type(b, BANK[i], values[i]);
        }
        click(b, R.id.addbank);
        assertEquals("Bank Details Successfully Updated.", dialog());
        // The backend keeps its own field order: name, account number, bank name, then IFSC code.
        assertEquals("Test User,1234567890,HDFC Bank,HDFC0000001", backend.bankOf(USER));
    }

    @Test
    public void savePaytmNumber() throws Exception {
        Bank b = bank(USER);
        // An empty number and then a five-digit one are refused with different toasts before
        // USER's own number is saved.
        String[][] steps = {{"", "Enter Your Paytm Number."}, {"98765", "Enter Valid Paytm Number."}};
        for (String[] s : steps) {
            type(b, R.id.paytmno1, s[0]);
            click(b, R.id.addbank);
            assertEquals(s[1], toast());
        }
        type(b, R.id.paytmno1, USER);
        click(b, R.id.addbank);
        assertEquals("Paytm Number Successfully Updated.", dialog());
        assertEquals(USER, backend.paytmOf(USER));
    }

    @Test
    public void unknownMobileIsRefused() throws Exception {
        Bank b = bank("9999999999");
        type(b, R.id.paytmno1, USER);
        click(b, R.id.addbank);
        assertEquals("Error: Paytm Number Not Updated.", dialog());
        // Dismissed so that the next assertion sees the dialog from the bank save.
        shown().dismiss();
        choose(b, 1);
        for (int id : BANK) type(b, id, "1234567890");
        click(b, R.id.addbank);
        assertEquals("Error: Bank Details Not Updated.", dialog());
    }
}

/*
 * Robolectric tests of the add-money screen, reached from the main menu. The success test installs
 * a fake chooser and a UPI payee activity in the shadow package manager, submits an amount and
 * feeds a payment reply back through receiveResult; the backend must then record exactly one
 * request. Other tests check the amount rules and the toast shown when no UPI app is installed.
 * They also check that cancelled or failed replies record nothing and leave the screen open.
 */
package com.alvomex.sattazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class AddFundsTest extends Screens {
    private AddFundsActivity addFunds() throws Exception {
        logIn(USER, "1000");
        MainMenu menu = open(MainMenu.class);
        press(menu, "Add Money");
        AddFundsActivity add = next(menu);
        // Waits until the screen's upi_id field holds the expected payee id, because pay() asserts
        // that id in the payment link.
        waitFor(() -> "admin@upi".equals(add.upi_id));
        return add;
    }

    private static String submit(AddFundsActivity add, String amount) throws Exception {
        type(add, R.id.etAmount, amount);
        // Reset so that the toast read next comes from this click and not from an earlier one.
        ShadowToast.reset();
        click(add, R.id.btn_submit);
        return toast();
    }

    /** The device's chooser and one UPI app, which Robolectric's device lacks. */
    private static void installUpiApp(Activity screen) {
        ShadowPackageManager pm = shadowOf(screen.getPackageManager());
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        pm.addActivityIfNotPresent(chooser);
        IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
        // The DEFAULT category is required for an implicit intent to match this filter.
        choose.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(chooser, choose);
        ComponentName upi = new ComponentName("com.example.upi", "com.example.upi.Pay");
        pm.addActivityIfNotPresent(upi);
        IntentFilter pay = new IntentFilter(Intent.ACTION_VIEW);
        pay.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the upi scheme is matched, so this activity answers the VIEW intent for the payment
        // link that pay() checks.
        pay.addDataScheme("upi");
        pm.addIntentFilterForActivity(upi, pay);
    }

    private static Intent pay(AddFundsActivity add) throws Exception {
        type(add, R.id.etAmount, "100");
        click(add, R.id.btn_submit);
        // The screen starts the chooser for a result, and the payment intent travels inside its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri upi = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        // Scheme, pa and am are joined so that one assertion checks the scheme, the payee id and
        // the amount 100.
        assertEquals("upi admin@upi 100", upi.getScheme() + " " + upi.getQueryParameter("pa") + " " + upi.getQueryParameter("am"));
        return chooser;
    }

    @Test
    public void upiPaymentSendsThePaymentRequest() throws Exception {
        AddFundsActivity add = addFunds();
        installUpiApp(add);
        Intent chooser = pay(add);
        // A SUCCESS status with reference ABC123 is expected to become the transaction id of the
        // recorded request.
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("response", "Status=SUCCESS&ApprovalRefNo=ABC123"));
        waitFor(() -> add.isFinishing());
        // Recorded as mobile, amount and transaction id: USER, 100 and ABC123.
        assertEquals(List.of(USER + " 100 ABC123"), backend.paymentRequests());
        assertEquals("Payment request sent. Points are added once the admin checks it.", toast());
    }

    @Test
    public void amountChecksAndNoUpiApp() throws Exception {
        AddFundsActivity add = addFunds();
        assertEquals("Please enter Amount!", submit(add, ""));
        // 49 is just under the 50 minimum that the toast names.
        assertEquals("Please enter minimu 50 Rs.", submit(add, "49"));
        // A valid amount with no UPI app, because installUpiApp is not called in this test.
        assertEquals("No UPI app found, please install one to continue", submit(add, "100"));
    }

    @Test
    public void cancelledAndFailedReplies() throws Exception {
        AddFundsActivity add = addFunds();
        installUpiApp(add);
        // An empty Status, a cancelled result with no data, and a FAILURE status each map to a
        // toast; the first two share the cancelled message.
        Object[][] cases = {
                {Activity.RESULT_OK, "Status=", "Payment cancelled by user."},
                {Activity.RESULT_CANCELED, null, "Payment cancelled by user."},
                {Activity.RESULT_OK, "Status=FAILURE&ApprovalRefNo=X1", "Transaction failed.Please try again"}};
        for (Object[] c : cases) {
            // Each round starts a fresh chooser, because receiveResult needs the intent that was
            // actually started.
            Intent chooser = pay(add);
            ShadowToast.reset();
            shadowOf(add).receiveResult(chooser, (Integer) c[0], c[1] == null ? null : new Intent().putExtra("response", (String) c[1]));
            assertEquals(c[2], toast());
        }
        assertTrue(backend.paymentRequests().isEmpty());
        assertFalse(add.isFinishing());
    }
}

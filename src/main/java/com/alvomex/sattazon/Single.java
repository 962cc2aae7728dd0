/*
 * Places a bid of some points on a digit in the selected market by posting one form line to the
 * server. The game name and the digit count are plain fields that are set before onCreate runs, so
 * a subclass constructor such as Jodi's changes the title, the length check and the game that is
 * sent. Input is checked on the click and the request runs on a new thread. The reply is handled
 * in a runnable posted to the UI thread, which also lowers the locally stored point balance on
 * success.
 */
package com.alvomex.sattazon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.alvomex.sattazon.Utils.Util;

/**
 * A bid on one digit of a market. Jodi is the same screen for two digits.
 */
public class Single extends AppCompatActivity {
    /**
     * Reply codes: "0" when no reply body came back; "2" and "4" are the refusals mapped to
     * messages below.
     */
    private static final String NET_FAILED = "0";
    private static final String WEB_ERR = "2";
    private static final String POINT_ERR = "4";
    /**
     * Not final and package-private, so a subclass constructor can replace them before onCreate
     * reads them.
     */
    String game = "Single";
    int digits = 1;
    SharedPreferences pref;
    private ProgressDialog pDialog;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single);
        setTitle(game);
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        final String mobile = pref.getString("mob", "no");
        final Spinner market = (Spinner) findViewById(R.id.market);
        final EditText digit = (EditText) findViewById(R.id.digit);
        final EditText points = (EditText) findViewById(R.id.points);
        Button bid = (Button) findViewById(R.id.bid);
        bid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks run in order, and the length must equal digits exactly: with 1 digit "12"
                // is refused, and with 2 digits (Jodi) "1" is refused.
                if (digit.length() <= 0) {
                    Toast.makeText(getApplicationContext(), "Enter The Digit.", Toast.LENGTH_LONG).show();
                } else if (digit.length() != digits) {
                    Toast.makeText(getApplicationContext(), "Enter A " + digits + " Digit Number.", Toast.LENGTH_LONG).show();
                } else if (points.length() <= 0) {
                    Toast.makeText(getApplicationContext(), "Enter The Points.", Toast.LENGTH_LONG).show();
                } else {
                    pDialog = new ProgressDialog(Single.this);
                    pDialog.setMessage("Please Wait, Placing Bid...");
                    pDialog.setCancelable(false);
                    pDialog.show();
                    // Captured before the thread starts, so the success branch deducts exactly the
                    // points that were sent, even if the field changes meanwhile.
                    final String pts = points.getText().toString();
                    // The market value is the string form of the selected spinner item. The line
                    // ends with '&' like the other screens' form lines.
                    final String data = "user=" + mobile + "&game=" + game + "&market=" + market.getSelectedItem() + "&digit=" + digit.getText().toString() + "&points=" + pts + "&";
                    new Thread() {
                        public void run() {
                            final String result = Util.sendHttpRequest("https://gameserver.example/ma/bid.php", data);
                            handler.post(new Runnable() {
                                public void run() {
                                    if (pDialog.isShowing()) pDialog.dismiss();
                                    String msg;
                                    // Any reply that is none of the three codes counts as a placed
                                    // bid.
                                    if (result.equals(NET_FAILED)) {
                                        msg = "No Internet Connection, Please Try Again Later";
                                    } else if (result.equals(POINT_ERR)) {
                                        msg = "You Don't Have Enough Points.";
                                    } else if (result.equals(WEB_ERR)) {
                                        msg = "Error: Bid Not Placed.";
                                    } else {
                                        // The balance is lowered locally rather than fetched
                                        // again: a stored "1000" minus pts "100" gives 900. A
                                        // non-numeric value parses as 0, so a stored "" minus 100
                                        // gives -100.
                                        int left = Util.parseIntegerValue(pref.getString("point", "0")) - Util.parseIntegerValue(pts);
                                        SharedPreferences.Editor editor = pref.edit();
                                        editor.putString("point", String.valueOf(left));
                                        // commit writes synchronously, so the new balance is in
                                        // the preferences before the dialog shows.
                                        editor.commit();
                                        // Fields are cleared only on success, so a refused bid can
                                        // be retried as entered.
                                        digit.setText("");
                                        points.setText("");
                                        msg = "Your Bid Is Placed Successfully.";
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Single.this);
                                    builder.setMessage(msg);
                                    builder.setPositiveButton("OK", null);
                                    builder.show();
                                }
                            });
                        }
                    }.start();
                }
            }
        });
    }
}

/*
 * Lets a logged-in user change their password by posting the current and new password, with the
 * stored mobile number, to the server. The button handler first checks that both fields are
 * non-empty. It then shows a non-cancellable progress dialog and makes the network call on a new
 * thread, where the reply code is turned into a message. The dismissal and the result dialog are
 * posted back through the Handler, so they run on the UI thread.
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
import android.widget.Toast;

import com.alvomex.sattazon.Utils.Util;

public class ChangePass extends AppCompatActivity {
    /**
     * Reply codes read from sendHttpRequest: "0" comes back when no reply body was read, and "1"
     * is treated as the wrong-password reply.
     */
    private static final String NET_FAILED = "0";
    private static final String WRONG_PASS = "1";
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it can
     * touch views and dialogs.
     */
    private Handler handler = new Handler();
    private ProgressDialog pDialog;
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepass);
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        // Falls back to "no" when no mobile is stored, and that value is then sent as the user.
        final String mobile = pref.getString("mob", "no");
        final EditText opwd = (EditText) findViewById(R.id.opwd);
        final EditText npwd = (EditText) findViewById(R.id.npwd);
        Button change = (Button) findViewById(R.id.changep);
        change.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (opwd.length() <= 0) {
                    Toast.makeText(getApplicationContext(), "Enter Your Current Password.", Toast.LENGTH_LONG).show();
                } else if (npwd.length() <= 0) {
                    Toast.makeText(getApplicationContext(), "Enter Your New Password.", Toast.LENGTH_LONG).show();
                } else {
                    pDialog = new ProgressDialog(ChangePass.this);
                    pDialog.setMessage("Please Wait, Changing Password...");
                    pDialog.setCancelable(false);
                    pDialog.show();
                    new Thread() {
                        public void run() {
                            // Both passwords are form-encoded so that characters such as '&' or
                            // '=' stay inside their own field. The mobile is sent as stored.
                            String result = Util.sendHttpRequest("https://gameserver.example/ma/changepass.php", "user=" + mobile + "&opwd=" + Util.encode(opwd.getText().toString()) + "&npwd=" + Util.encode(npwd.getText().toString()) + "&");
                            final String msg;
                            if (result.equals(NET_FAILED)) {
                                msg = "No Internet Connection, Please Try Again Later";
                            } else if (result.equals(WRONG_PASS)) {
                                msg = "Your Current Password Is Wrong.";
                            } else {
                                // Any other reply, including unexpected text, is shown as success.
                                msg = "Password Changed Successfully.";
                            }
                            handler.post(new Runnable() {
                                public void run() {
                                    if (pDialog.isShowing()) pDialog.dismiss();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ChangePass.this);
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

/*
 * Login screen that sends returning users straight on and otherwise posts a mobile number and
 * password to the server. onCreate reads the "MyPref" store: if both "cotp" and "mob" are set it
 * opens MainMenu, and if "acvt" is "no" it opens ConfirmOtp. Otherwise it wires the login button,
 * whose handler checks the fields, shows a progress dialog and calls loginUser on a worker thread.
 * Each outcome is posted back to the main thread through the shared handler. Any reply other than
 * the three error codes or "0" starts a second thread that fetches the balance with getPoint, then
 * stores "mob", "point" and "cotp" before opening MainMenu.
 */
package com.alvomex.sattazon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alvomex.sattazon.Utils.Util;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends AppCompatActivity {
    /**
     * Built along with the activity on the main thread, so it binds to the main looper and
     * runnables posted from the worker threads run there, where dialogs and views may be touched.
     */
    private Handler handler = new Handler();
    /**
     * Set on each login click and read by every posted outcome runnable, each of which dismisses
     * it only after checking isShowing.
     */
    private ProgressDialog pDialog;
    /**
     * The "MyPref" store that MainMenu also reads; this screen reads "cotp", "mob" and "acvt" and
     * writes "mob", "point" and "cotp".
     */
    SharedPreferences pref;
    // Responses of the login request
    private static final String NET_FAILED = "0";
    private static final String INVALID_LOGIN = "1";
    private static final String ID_DEACT = "2";
    private static final String ID_BLOCK = "3";
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The defaults "no" and "n" stand for a key that was never written.
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        String cotp = pref.getString("cotp", "no");
        String onetime_mono = pref.getString("mob", "no");
        String acvt = pref.getString("acvt", "n");
        // Runs on every launch, before either redirect, so returning users are subscribed as well.
        FirebaseMessaging.getInstance().subscribeToTopic("all");
        // Both keys are written only by a successful login below, and MainMenu.logOut resets them
        // to "no", which routes the user back through this screen.
        if (!cotp.equals("no") && !onetime_mono.equals("no")) {
            startActivity(new Intent(this, MainMenu.class));
            finish();
            // finish() does not end onCreate, so without this return the login views below would
            // still be wired up.
            return;
        }
        // Because the default is "n", only an explicitly stored "no" sends the user to ConfirmOtp,
        // and a logged-in user never reaches this check.
        if (acvt.equals("no")) {
            startActivity(new Intent(this, ConfirmOtp.class));
            finish();
            return;
        }
        // Declared final so the anonymous listeners and threads below can read them.
        final EditText mobile = (EditText) findViewById(R.id.mobile);
        final EditText pwd = (EditText) findViewById(R.id.password);
        Button butLogin = (Button) findViewById(R.id.login);
        butLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks run in order: an empty number shows "Enter Your Mobile No."; a 9-digit
                // number fails the next test and shows the invalid-number toast; 10 or more
                // characters pass, with no upper limit; then the password only has to be
                // non-empty.
                if (mobile.length() > 0) {
                    if (mobile.length() >= 10) {
                        if (pwd.length() > 0) {
                            pDialog = new ProgressDialog(MainActivity.this);
                            pDialog.setMessage("Please Wait, Logging in...");
                            // Back presses and outside touches cannot dismiss the dialog, so it
                            // stays up until one of the outcome runnables below dismisses it.
                            pDialog.setCancelable(false);
                            pDialog.show();
                            // The request blocks while it waits for the server, so it runs off the
                            // main thread, where Android does not allow network access.
                            new Thread() {
                                String result = new String();

                                public void run() {
                                    // The Firebase instance token is read here and sent along with
                                    // the credentials.
                                    String t = FirebaseInstanceId.getInstance().getToken();
                                    this.result = loginUser(mobile.getText().toString(), pwd.getText().toString(), t);
                                    // A "0" reply, meaning nothing was read, skips all the codes
                                    // below and ends in the no-internet dialog.
                                    if (result != null && !result.equals(NET_FAILED)) {
                                        // Reply "1": the number and password were rejected, so the
                                        // dialog is dismissed and an alert is shown.
                                        if (result.equals(INVALID_LOGIN)) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (pDialog.isShowing()) pDialog.dismiss();
                                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
                                                    builder1.setMessage("Invalid Mobile Number and Password.");
                                                    builder1.setPositiveButton("OK", null);
                                                    AlertDialog alert11 = builder1.create();
                                                    alert11.show();
                                                }
                                            });
                                        } else if (result.equals(ID_DEACT)) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (pDialog.isShowing()) pDialog.dismiss();
                                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
                                                    builder1.setMessage("Your Id Is Not Activated Please Send Your Id Number Admin WhatsApp Only 9000000000.");
                                                    builder1.setPositiveButton("OK", null);
                                                    AlertDialog alert11 = builder1.create();
                                                    alert11.show();
                                                }
                                            });
                                        } else if (result.equals(ID_BLOCK)) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (pDialog.isShowing()) pDialog.dismiss();
                                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
                                                    builder1.setMessage("Your Id Is Blocked by Admin.");
                                                    builder1.setPositiveButton("OK", null);
                                                    AlertDialog alert11 = builder1.create();
                                                    alert11.show();
                                                }
                                            });
                                        } else {
                                            // Every other reply counts as a success; the balance
                                            // is fetched before anything is saved, so the progress
                                            // dialog stays up until MainMenu is ready to open.
                                            new Thread() {
                                                String point = new String();
                                                public void run() {
                                                    this.point = getPoint(mobile.getText().toString());
                                                    handler.post(new Runnable() {
                                                        public void run() {
                                                            // commit writes synchronously, so MainMenu's
                                                            // onCreate, which redirects when "mob" is "no",
                                                            // already sees the new values.
                                                            SharedPreferences.Editor editor = pref.edit();
                                                            editor.putString("mob", mobile.getText().toString());
                                                            editor.putString("point", point);
                                                            // Together with "mob", this value is what makes the
                                                            // next launch skip the login form.
                                                            editor.putString("cotp", "yes");
                                                            editor.commit();
                                                            if (pDialog.isShowing()) pDialog.dismiss();
                                                            Intent i = new Intent(MainActivity.this, MainMenu.class);
                                                            startActivity(i);
                                                            finish();
                                                        }
                                                    });
                                                }
                                            }.start();
                                        }
                                    } else {
                                        // Reached for "0" (or null), dismissing the progress
                                        // dialog and suggesting a retry.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (pDialog.isShowing()) pDialog.dismiss();
                                                AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
                                                builder1.setMessage("No Internet Connection, Please Try Again Later");
                                                builder1.setPositiveButton("OK", null);
                                                AlertDialog alert11 = builder1.create();
                                                alert11.show();
                                            }
                                        });
                                    }
                                }
                            }.start();
                        } else {
                            Toast.makeText(getApplicationContext(), "Enter Your Password.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile No.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Enter Your Mobile No.", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Makes the field focusable once it is touched; returning false lets the default touch
        // handling, such as placing the cursor, still run.
        mobile.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionevent) {
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                return false;
            }
        });
        pwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionevent) {
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                return false;
            }
        });
    }
    /**
     * Asks before leaving; the dialog cannot be dismissed by back or an outside touch, so the user
     * must pick Yes (finish) or No (cancel).
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage("Are you sure you want to exit?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Opens SignUp without finishing this screen, so pressing back there returns to the login
     * form.
     */
    public void SignUp(View v) {
        startActivity(new Intent(MainActivity.this, SignUp.class));
    }
    /**
     * Passes each value through Util.encode and joins them as user=…&pwd=…&t=…&, trailing
     * ampersand included, then sends that body through sendHttpRequest.
     */
    public String loginUser(String n, String p, String tok) {
        String req = "user=" + Util.encode(n) + "&pwd=" + Util.encode(p) + "&t=" + Util.encode(tok) + "&";
        return sendHttpRequest(req);
    }
    /**
     * Because setDoOutput(true) is set, HttpURLConnection sends the body as a POST. Every response
     * line is appended with its line break dropped, so a reply of "1" followed by a newline
     * becomes "1". This call blocks, so it must run off the main thread.
     */
    public String sendHttpRequest(String data) {
        String result = new String();
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://gameserver.example/ma/login.php");
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            PrintWriter dOut = new PrintWriter(conn.getOutputStream());
            dOut.println(data);
            dOut.close();
            BufferedReader d = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String s;
            while((s = d.readLine()) != null) {
                result = result.concat(s);
            }
            d.close();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure alike; conn is still null if the URL could not be
            // built.
            if (conn != null) conn.disconnect();
        }
        // Maps every failure, and a genuinely empty reply, to "0" so that callers only need to
        // compare strings.
        if (result.length() == 0) {
            result = "0";
        }
        return result;
    }
    /**
     * Sends the number both in the query string and as the POST body and returns the reply as one
     * line. On failure it returns "0", which the login path then stores as the balance.
     */
    public String getPoint(String user) {
        String result = new String();
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://gameserver.example/ma/getpoint.php?user=" + user);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            PrintWriter dOut = new PrintWriter(conn.getOutputStream());
            dOut.println(user);
            dOut.close();
            BufferedReader d = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String s;
            while((s = d.readLine()) != null) {
                result = result.concat(s);
            }
            d.close();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        if (result.length() == 0) {
            result = "0";
        }
        return result;
    }
}

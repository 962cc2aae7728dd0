/*
 * Lets the user ask for a payout of their stored balance to a chosen method. The amount is checked
 * on the device, then posted to a withdraw endpoint from a background thread. The mobile number
 * and balance come from the "MyPref" shared preferences, read once in onCreate. The submit handler
 * calls adddata, which builds a form body and hands it to sendHttpRequest. The server's reply is a
 * short code compared against the class constants, and every outcome is posted through the Handler
 * so dialogs change on the UI thread. On success the stored balance is reduced and a confirmation
 * dialog offers the history screen.
 */
package com.alvomex.sattazon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Withdraw extends AppCompatActivity {
    /**
     * Reply codes from the withdraw endpoint. NET_FAILED is also produced locally by
     * sendHttpRequest whenever the response body is empty, which includes every caught I/O
     * exception.
     */
    private static final String NET_FAILED = "0";
    private static final String WEB_ERR = "2";
    private static final String POINT_ERR = "4";
    private static final String BANK_ERR = "5";
    private static final String PAYTM_ERR = "6";
    Spinner spinn1;
    /**
     * Set on the UI thread at submit time, so the request thread uses the method chosen when the
     * button was pressed.
     */
    String spintxt;
    SharedPreferences pref;
    Dialog dl;
    private ProgressDialog pDialog;
    /**
     * Created during construction on the main thread, so runnables posted here from the request
     * thread run on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw);
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        // "no" and "0" are the fallbacks when the keys are absent. The submit handler parses poin
        // with Double.parseDouble, so the stored point value must be numeric.
        final String mobil = pref.getString("mob", "no");
        final String poin = pref.getString("point", "0");

//available Balance
        TextView avl = (TextView) findViewById(R.id.vh9);
        avl.setText("Available Balance : " + poin);

        spinn1 = (Spinner) findViewById(R.id.paymentd1);
        //create a list of items for the spinner.
        List<String> payitem = new ArrayList<String>();
        //add items to the List
        payitem.add("Paytm");
        payitem.add("Bank Account");
        // The items are "Paytm" then "Bank Account". These exact strings are sent as the method
        // and compared in the method-specific error branches below.
        ArrayAdapter<String> paydf = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, payitem);
        paydf.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinn1.setAdapter(paydf);

        final EditText points = (EditText) findViewById(R.id.points);
        Button submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // pts stays 0.0 for an empty field and is parsed only when text is present.
                Double pts = 0.0;
                if (points.length() > 0) {
                    pts = Double.parseDouble(points.getText().toString());
                }
                Double avpoin = Double.parseDouble(poin);

                // The checks run in order: empty, below the 500 minimum, above the balance. With
                // balance "1200", an entry of 300 fails the minimum, 1500 fails the balance check,
                // and 800 goes on to the request.
                if (points.length() <= 0) {
                    Toast.makeText(getApplicationContext(), "Enter Amount to Withdraw.", Toast.LENGTH_LONG).show();
                } else if (pts < 500) {
                    Toast.makeText(getApplicationContext(), "Minimum Withdraw Amount is 500.", Toast.LENGTH_LONG).show();
                } else if (pts > avpoin) {
                    Toast.makeText(getApplicationContext(), "You Don't Have Amount to Withdraw.", Toast.LENGTH_LONG).show();
                } else {
                    // The dialog cannot be cancelled, so it stays until one of the posted
                    // runnables dismisses it. Each of them checks isShowing first.
                    pDialog = new ProgressDialog(Withdraw.this);
                    pDialog.setMessage("Please Wait, Sending Request");
                    pDialog.setCancelable(false);
                    pDialog.show();
                    spintxt = String.valueOf(spinn1.getSelectedItem());
                    Thread sendreq = new Thread() {
                        @Override
                        public void run() {
                            // The amount sent is the field's text as typed, not the parsed pts, so
                            // "500.50" is sent as "500.50".
                            String result = adddata(mobil, points.getText().toString(), spintxt);
                            // A null or "0" reply leads to the no-connection alert in the final
                            // else branch.
                            if (result != null && !result.equals(NET_FAILED)) {
                                // A bank or Paytm code shows its prompt only when it matches the
                                // method that was selected. Otherwise the reply goes on to the
                                // later comparisons.
                                if (result.equals(BANK_ERR) && spintxt == "Bank Account") {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            //----------- dismiss progress dialog
                                            if (pDialog.isShowing())
                                                pDialog.dismiss();
                                            //----------- show message
                                            AlertDialog.Builder builder = new AlertDialog.Builder(Withdraw.this);
                                            builder.setMessage("First Add Your Bank Account Details, After You Can Request For Withdraw Amount.");
                                            builder.setPositiveButton("OK", null);
                                            builder.show();
                                        }
                                    });
                                } else if (result.equals(PAYTM_ERR) && spintxt == "Paytm") {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            //----------- dismiss progress dialog
                                            if (pDialog.isShowing())
                                                pDialog.dismiss();
                                            //----------- show message
                                            AlertDialog.Builder builder = new AlertDialog.Builder(Withdraw.this);
                                            builder.setMessage("First Add Your Paytm Number, After You Can Request For Withdraw Amount.");
                                            builder.setPositiveButton("OK", null);
                                            builder.show();
                                        }
                                    });
                                } else if (result.equals(WEB_ERR)) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            //----------- dismiss progress dialog
                                            if (pDialog.isShowing())
                                                pDialog.dismiss();
                                            //----------- show message
                                            AlertDialog.Builder builder = new AlertDialog.Builder(Withdraw.this);
                                            builder.setMessage("Error: Sending Request.");
                                            builder.setPositiveButton("OK", null);
                                            builder.show();
                                        }
                                    });
                                } else if (result.equals(POINT_ERR)) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            //----------- dismiss progress dialog
                                            if (pDialog.isShowing())
                                                pDialog.dismiss();
                                            //----------- show message
                                            AlertDialog.Builder builder = new AlertDialog.Builder(Withdraw.this);
                                            builder.setMessage("Insufficient Amount to Withdraw.");
                                            builder.setPositiveButton("OK", null);
                                            builder.show();
                                        }
                                    });
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            //----------- dismiss progress dialog
                                            if (pDialog.isShowing())
                                                pDialog.dismiss();
                                            // The new balance is the current stored value minus
                                            // the amount, cast to int. For example, stored "1200"
                                            // minus 500.5 gives 699.5, which is stored as "699".
                                            Double amount = Double.parseDouble(points.getText().toString());
                                            String avl = String.valueOf((int) (Double.parseDouble(pref.getString("point", "0")) - amount));
                                            SharedPreferences.Editor editor = pref.edit();
                                            editor.putString("point", avl);
                                            // commit writes synchronously, so the reduced balance
                                            // is saved before the confirmation dialog appears.
                                            editor.commit();
                                            // Kept in a field so both button listeners can dismiss
                                            // it. It cannot be cancelled, so one of those buttons
                                            // must close it.
                                            dl = new Dialog(Withdraw.this, R.style.Theme_AppCompat_Dialog);
                                            dl.setContentView(R.layout.withdrawed);
                                            dl.setCancelable(false);
                                            Button gohome2 = (Button) dl.findViewById(R.id.gohome2);
                                            gohome2.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dl.dismiss();
                                                }
                                            });
                                            // Closes the dialog and opens the withdrawal history
                                            // screen.
                                            Button mywthdrh = (Button) dl.findViewById(R.id.withhis);
                                            mywthdrh.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dl.dismiss();
                                                    Intent wth = new Intent(Withdraw.this, WithdrawH.class);
                                                    startActivity(wth);
                                                }
                                            });
                                            dl.show();

                                            // Clears the entry and shows the recomputed balance in
                                            // the same label set in onCreate.
                                            points.setText("");
                                            TextView avl2 = (TextView) findViewById(R.id.vh9);
                                            avl2.setText("Available Balance : " + avl);

                                        }
                                    });
                                }
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        //----------- dismiss progress dialog
                                        if (pDialog.isShowing())
                                            pDialog.dismiss();
                                        //----------- show message
                                        AlertDialog.Builder builder = new AlertDialog.Builder(Withdraw.this);
                                        // Reached when sendHttpRequest returned "0", which covers
                                        // failed connections, exceptions and empty bodies alike.
                                        builder.setMessage("No Internet Connection, Please Try Again Later");
                                        builder.setPositiveButton("OK", null);
                                        builder.show();
                                    }
                                });
                            }
                        }
                    };
                    sendreq.start();
                }
            }
        });

// bank details button
        Button cbt1 = (Button) findViewById(R.id.cbt1);
        // Opens the Bank screen where payout details are entered.
        cbt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent bnk = new Intent(Withdraw.this, Bank.class);
                startActivity(bnk);
            }
        });
//withdraw history button
        Button wbt1 = (Button) findViewById(R.id.wbt1);
        wbt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent wth = new Intent(Withdraw.this, WithdrawH.class);
                startActivity(wth);
            }
        });

        // Makes the amount field focusable again on each touch. Returning false lets the default
        // touch handling, such as placing the cursor, still run.
        points.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });
    }


    /**
     * Joins the values as "user=...&points=...&method=...&", inserted as given and with a trailing
     * ampersand. For example, user "u1", points "500" and method "Paytm" become
     * "user=u1&points=500&method=Paytm&".
     */
    public String adddata(String user, String points, String method) {

        String wdat = "user=" + user + "&points=" + points + "&method=" + method + "&";
        return sendHttpRequest(wdat);
    }

    /**
     * Blocking network call, so it must run off the main thread. setDoOutput(true) makes
     * HttpURLConnection send a POST. The body goes through println, so a line break follows the
     * data. Response lines are joined with no separator. A caught exception leaves result empty,
     * which then becomes NET_FAILED.
     */
    public String sendHttpRequest(String data) {
        String result = new String();

        String urlLink = "https://server.example/ma/withdraw.php";
        HttpURLConnection urlConnection = null;
        // Setup HTTP POST to send our data.
        try {
            URL url = new URL(urlLink);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            PrintWriter pout = new PrintWriter(urlConnection.getOutputStream());
            pout.println(data);
            pout.close();

            BufferedReader bin = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line;
            while ((line = bin.readLine()) != null) result = result.concat(line);
            bin.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the connection is released whether or not reading
            // finished.
            if (urlConnection != null) urlConnection.disconnect();
        }
        // An empty body cannot be told apart from a failed request, since both return "0".
        if (result.length() == 0) result = NET_FAILED;
        return result;
    }

    /**
     * Follows the same request and reply handling as sendHttpRequest. The user goes into the query
     * string and is also written as the POST body. It returns the raw reply text, or "0" when that
     * text is empty.
     */
    public String getPoint(String user) {
        String result = new String();

        String urlLink = "https://server.example/ma/getpoint.php?user=" + user;
        HttpURLConnection urlConnection = null;
        // Setup HTTP POST to send our data.
        try {
            URL url = new URL(urlLink);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            PrintWriter pout = new PrintWriter(urlConnection.getOutputStream());
            pout.println(user);
            pout.close();

            BufferedReader bin = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line;
            while ((line = bin.readLine()) != null) result = result.concat(line);
            bin.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
        if (result.length() == 0) result = NET_FAILED;
        return result;
    }

    /**
     * Takes a View, the form a layout's onClick attribute calls, and closes this screen.
     */
    public void homeP(View v) {
        finish();
    }


    /**
     * Looks up the view with id webview, configures it and loads the given URL. Any exception,
     * such as the one thrown when findViewById returns null, is caught and ignored, so nothing
     * loads and no error shows.
     */
    public void getweb(String url) {
        try {
            WebView webView = (WebView) findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSavePassword(true);
            webView.getSettings().setSaveFormData(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            // Starts at 50 percent zoom, together with the wide viewport and overview mode set
            // above.
            webView.setInitialScale(50);

            String model = Build.MODEL; //device model
            String relVersion = Build.VERSION.RELEASE; //os device version
            // The user agent includes the device model and Android release read from Build.
            String userAgent =
                    "AppSite.example App V1.0.1 Beta (Android "
                            + relVersion + "; en-us; " + model +
                            ") AppSite Android Browser";
            webView.getSettings().setUserAgentString(userAgent);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            webView.getSettings().setDomStorageEnabled(true);
            webView.requestFocus();
            webView.requestFocusFromTouch();
            webView.loadUrl(url);

        } catch (Exception e) {

        }
    }

}

/*
 * Shows and saves the user's payout details, either a wallet number or bank account fields, chosen
 * with a two-item spinner that switches which rows are visible. When the screen opens, GetContacts
 * reads the mobile number stored in the "MyPref" preferences, fetches the saved details over HTTP
 * and fills the fields through setBankDetails on the UI thread. The save button checks the visible
 * fields, then a background thread posts a URL-encoded form through adddata or adddata2. A Handler
 * brings each result back to the UI thread, where it dismisses the shared pDialog and shows the
 * outcome. Replies equal to NET_FAILED or WEB_ERR are errors, and any other reply is treated as
 * success.
 */
package com.alvomex.sattazon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bank extends AppCompatActivity {

    /**
     * Shared by the loader and both save paths; each path assigns a new dialog here, and the
     * callbacks dismiss whichever one is current.
     */
    private ProgressDialog pDialog;
    SharedPreferences pref;
    /**
     * Created on the UI thread, so runnables posted to it from the save threads run on the UI
     * thread.
     */
    private Handler handler = new Handler();
    Spinner spin2;
    EditText acname,acno,bankname,ifsc,paytmno;
    String spin2txt;
    /**
     * Holds the spinner label read on each save click, which picks the form to validate and send.
     */
    String spin3txt;

    /**
     * Reply body the update scripts return when the server did not store the details.
     */
    private static final String WEB_ERR = "2";
    /**
     * Returned by the HTTP helpers themselves when nothing was read, which covers both network
     * errors and an empty reply.
     */
    private static final String NET_FAILED = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank);
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        // "no" is the fallback when no mobile number is stored, and it is then sent as the user
        // value.
        final String mobile = pref.getString("mob", "no");

        //START SPINNER 2
        spin2 = (Spinner) findViewById(R.id.payments1);

        // These labels are also the case keys in the selection switch and the save check, so
        // renaming one means changing those too.
        List<String> list2 = new ArrayList<String>();
        list2.add("Paytm");
        list2.add("Bank Account");


        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, list2);

        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin2.setAdapter(dataAdapter2);

        spin2txt = String.valueOf(spin2.getSelectedItem());

        spin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {

                // li3 to li6 with separators vi3 to vi6 form the bank-account section, and li2
                // with vi2 the wallet number; each case shows one set and hides the other.
                LinearLayout li3 = (LinearLayout) findViewById(R.id.li3);
                LinearLayout li4 = (LinearLayout) findViewById(R.id.li4);
                LinearLayout li5 = (LinearLayout) findViewById(R.id.li5);
                LinearLayout li6 = (LinearLayout) findViewById(R.id.li6);
                View vi3 =  findViewById(R.id.vi3);
                View vi4 =  findViewById(R.id.vi4);
                View vi5 =  findViewById(R.id.vi5);
                View vi6 =  findViewById(R.id.vi6);

                LinearLayout li2 = (LinearLayout) findViewById(R.id.li2);
                View vi2 =  findViewById(R.id.vi2);

                String item = arg0.getItemAtPosition(position).toString();

                // The switch is on the label text; a label that matches no case leaves the
                // visibility as it was.
                switch (item) {
                    case "Paytm":
                        li3.setVisibility(View.GONE);
                        li4.setVisibility(View.GONE);
                        li5.setVisibility(View.GONE);
                        li6.setVisibility(View.GONE);
                        vi3.setVisibility(View.GONE);
                        vi4.setVisibility(View.GONE);
                        vi5.setVisibility(View.GONE);
                        vi6.setVisibility(View.GONE);
                        li2.setVisibility(View.VISIBLE);
                        vi2.setVisibility(View.VISIBLE);

                        break;
                    case "Bank Account":
                        li3.setVisibility(View.VISIBLE);
                        li4.setVisibility(View.VISIBLE);
                        li5.setVisibility(View.VISIBLE);
                        li6.setVisibility(View.VISIBLE);
                        vi3.setVisibility(View.VISIBLE);
                        vi4.setVisibility(View.VISIBLE);
                        vi5.setVisibility(View.VISIBLE);
                        vi6.setVisibility(View.VISIBLE);
                        li2.setVisibility(View.GONE);
                        vi2.setVisibility(View.GONE);
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

//END SPINNER 2

        new GetContacts().execute();

        acname = (EditText)findViewById(R.id.acname);
        bankname = (EditText)findViewById(R.id.bankname);
        acno = (EditText)findViewById(R.id.acno);
        ifsc = (EditText)findViewById(R.id.ifsc);
        paytmno = (EditText)findViewById(R.id.paytmno1);


        // Each touch listener makes its field focusable on touch and returns false, so the
        // EditText still handles the touch itself.
        acname.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }

        });

        bankname.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }

        });

        acno.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }

        });

        ifsc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }

        });

        paytmno.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });


        Button addbank = (Button)findViewById(R.id.addbank);
        addbank.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Read at click time, so the value follows the current selection.
                spin3txt = String.valueOf(spin2.getSelectedItem());


                if(spin3txt == "Bank Account") {

                    // Fields are checked in order, and only the first empty one is reported.
                    if (acname.length() <= 0) {
                        Toast.makeText(getApplicationContext(), "Enter Your Full Name.",  Toast.LENGTH_LONG).show();
                    } else if (bankname.length() <= 0) {
                        Toast.makeText(getApplicationContext(), "Enter Your Bank Name.",  Toast.LENGTH_LONG).show();
                    } else if (acno.length() <= 0) {
                        Toast.makeText(getApplicationContext(), "Enter Your Account Number.",  Toast.LENGTH_LONG).show();
                    } else if (ifsc.length() <= 0) {
                        Toast.makeText(getApplicationContext(), "Enter Bank Ifsc Code",  Toast.LENGTH_LONG).show();

                    } else {
                        pDialog = new ProgressDialog(Bank .this);
                        pDialog.setMessage("Please Wait, Saving Bank Details...");
                        pDialog.setCancelable(false);
                        pDialog.show();
                        // The request blocks on HttpURLConnection, so it runs off the UI thread;
                        // each outcome goes back through handler because dialogs must be touched
                        // on the UI thread.
                        Thread saveThread = new Thread() {
                            public void run() {
                                final String result = adddata(mobile,acname.getText().toString(),bankname.getText().toString(),acno.getText().toString(),ifsc.getText().toString());
                                // A null or NET_FAILED result means no reply, WEB_ERR means the
                                // server refused, and anything else counts as success.
                                if (result != null && !result.equals(NET_FAILED)) {
                                    if (result.equals(WEB_ERR))
                                    {
                                        handler.post(new Runnable() {
                                            public void run() {
                                                if (pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Bank.this);
                                                alertDialog.setMessage("Error: Bank Details Not Updated.");
                                                alertDialog.setPositiveButton("OK", null);
                                                alertDialog.show();
                                            }
                                        });

                                    } else {
                                        handler.post(new Runnable() {
                                            public void run() {
                                                if (pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Bank.this);
                                                alertDialog.setMessage("Bank Details Successfully Updated.");
                                                alertDialog.setPositiveButton("OK", null);
                                                alertDialog.show();
                                            }
                                        });
                                    }
                                } else {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            if (pDialog.isShowing()) {
                                                pDialog.dismiss();
                                            }
                                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Bank.this);
                                            alertDialog.setMessage("No Internet Connection, Please Try Again Later");
                                            alertDialog.setPositiveButton("OK", null);
                                            alertDialog.show();
                                        }
                                    });
                                }
                            }
                        };
                        saveThread.start();
                    }
                }
                else {
                    if (paytmno.length() <= 0) {
                        Toast.makeText(getApplicationContext(), "Enter Your Paytm Number.",  Toast.LENGTH_LONG).show();
                    } else if (paytmno.length() <10) {
                        Toast.makeText(getApplicationContext(), "Enter Valid Paytm Number.",  Toast.LENGTH_LONG).show();
                    } else {
                        pDialog = new ProgressDialog(Bank .this);
                        pDialog.setMessage("Please Wait, Saving Paytm Number...");
                        pDialog.setCancelable(false);
                        pDialog.show();
                        Thread saveThread = new Thread() {
                            public void run() {
                                final String result = adddata2(mobile,paytmno.getText().toString());
                                if (result != null && !result.equals(NET_FAILED)) {
                                    if (result.equals(WEB_ERR))
                                    {
                                        handler.post(new Runnable() {
                                            public void run() {
                                                if (pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Bank.this);
                                                alertDialog.setMessage("Error: Paytm Number Not Updated.");
                                                alertDialog.setPositiveButton("OK", null);
                                                alertDialog.show();
                                            }
                                        });

                                    } else {
                                        handler.post(new Runnable() {
                                            public void run() {
                                                if (pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Bank.this);
                                                alertDialog.setMessage("Paytm Number Successfully Updated.");
                                                alertDialog.setPositiveButton("OK", null);
                                                alertDialog.show();
                                            }
                                        });
                                    }
                                } else {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            if (pDialog.isShowing()) {
                                                pDialog.dismiss();
                                            }
                                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Bank.this);
                                            alertDialog.setMessage("No Internet Connection, Please Try Again Later");
                                            alertDialog.setPositiveButton("OK", null);
                                            alertDialog.show();
                                        }
                                    });
                                }
                            }
                        };
                        saveThread.start();
                    }

                }

            }
        });
    }



    /**
     * Called from GetContacts' background thread, so it moves to the UI thread before setting any
     * view; the final parameters let the runnable capture the values.
     */
    private void setBankDetails(final String acNameValue,final String acNoValue,final String bankNameValue,final String ifscValue,final String paytmValue)
    {
        runOnUiThread(new Runnable() {
            public void run() {
                ((EditText) findViewById(R.id.acname)).setText(acNameValue);
                ((EditText) findViewById(R.id.acno)).setText(acNoValue);
                ((EditText) findViewById(R.id.bankname)).setText(bankNameValue);
                ((EditText) findViewById(R.id.ifsc)).setText(ifscValue);
                ((EditText) findViewById(R.id.paytmno1)).setText(paytmValue);
            }
        });

    }

    // URL-encodes a form value so that characters like '&' or '=' cannot alter the request
    private static String encode(String value) {
        // Every Java platform must support UTF-8, so the fallback that returns the raw value does
        // not run in practice.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * The parameters arrive as (user, acname, bankname, acno, ifsc) but go into the body in a
     * different order; for example acname "A & B" becomes "acname=A+%26+B", and the body ends with
     * '&'.
     */
    public String adddata(String user, String acname,String bankname,String acno,String ifsc) {
        String request;
        request = "user=" + encode(user) + "&acname=" + encode(acname)+ "&acno="+encode(acno)+ "&bankname="+encode(bankname)+ "&ifsc="+encode(ifsc)+ "&";
        return this.sendHttpRequest(request);
    }

    /**
     * Same body format as adddata, with only the user and the wallet number.
     */
    public String adddata2(String user, String paytm) {
        String request;
        request = "user=" + encode(user) + "&paytm=" + encode(paytm)+ "&";
        return this.sendHttpRequest2(request);
    }


    /**
     * setDoOutput(true) makes HttpURLConnection send a POST; the reply lines are joined and
     * returned. Errors are only printed, so any failure leaves the response empty, and it then
     * becomes NET_FAILED.
     */
    public String sendHttpRequest(String request) {
        String response = new String();
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL( "https://bankapp.example/ma/updatebank.php").openConnection();
            connection.setDoOutput(true);
            PrintWriter out = new PrintWriter(connection.getOutputStream());
            // println adds a line separator after the form body.
            out.println(request);
            out.close();
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
// read the response string
            String res;
            // Lines are joined with no separator, so a reply of "2" followed by a newline reads as
            // "2", which the WEB_ERR comparison depends on.
            while ((res= in.readLine()) != null) {
                response = response.concat(res);
            }
            in.close();
        } catch (MalformedURLException e) {

            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on error, so the connection is released either way.
            if (connection != null) connection.disconnect();
        }
        if (response.length() == 0) {
            response = NET_FAILED;
        }
        return response;
    }

    /**
     * Works like sendHttpRequest but posts to the wallet-number update script.
     */
    public String sendHttpRequest2(String request) {
        String response = new String();
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL( "https://bankapp.example/ma/updatepytm.php").openConnection();
            connection.setDoOutput(true);
            PrintWriter out = new PrintWriter(connection.getOutputStream());
            out.println(request);
            out.close();
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
// read the response string
            String res;
            while ((res= in.readLine()) != null) {
                response = response.concat(res);
            }
            in.close();
        } catch (MalformedURLException e) {

            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) connection.disconnect();
        }
        if (response.length() == 0) {
            response = NET_FAILED;
        }
        return response;
    }

    /**
     * Fetches saved details with the encoded user in the query string, and also writes the raw
     * user to the body, which makes this a POST; returns the joined reply, or NET_FAILED if
     * nothing was read.
     */
    public String getData(String user) {
        String response = new String();
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL( "https://bankapp.example/ma/bankdetails.php?user="+encode(user)).openConnection();
            connection.setDoOutput(true);
            PrintWriter out = new PrintWriter(connection.getOutputStream());
            out.println(user);
            out.close();
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
// read the response string
            String res;
            while ((res= in.readLine()) != null) {
                response = response.concat(res);
            }
            in.close();
        } catch (MalformedURLException e) {

            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) connection.disconnect();
        }
        if (response.length() == 0) {
            response = NET_FAILED;
        }
        return response;

    }

    /**
     * Public with a single View parameter, so it can serve as a click handler; it closes the
     * screen.
     */
    public void homeP(View v) {
        finish();
    }

    /**
     * Loads saved details when the screen opens: the dialog appears in onPreExecute, the network
     * call and JSON parsing run in doInBackground, and the dialog is dismissed in onPostExecute.
     */
    private class GetContacts extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(Bank.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Read again here instead of using onCreate's local variable, which this class cannot
            // reach.
            final String mobile = pref.getString("mob", "no");
            // Making a request to url and getting response

            String jsonStr = getData(mobile);

            Log.d("Response: ", "> " + jsonStr);

            // A NET_FAILED reply of "0" is not a JSON object, so new JSONObject throws
            // JSONException and the fields stay empty.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray contacts = jsonObj.getJSONArray("bankdetails");

                    // Only the first entry of the bankdetails array is used. An empty array or any
                    // missing key throws before setBankDetails, so the fields are filled all
                    // together or not at all.
                    JSONObject c = contacts.getJSONObject(0);
                    String accname = c.getString("acname");
                    String accno = c.getString("acno");
                    String bankname = c.getString("bankname");
                    String ifsc = c.getString("ifsc");
                    String paytm = c.getString("paytm");

                      setBankDetails(accname,accno,bankname,ifsc,paytm);

                } catch (final JSONException e) {
                    // The exception is only printed; the user sees empty fields and no message.
                    e.printStackTrace();

                }
            } else {

                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground whether parsing succeeded or not, so the
            // loading dialog always closes.
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
        }
    }


}

/*
 * Results screen that fetches a list of results from the server and shows them as a table.
 * onCreate checks for a stored mobile number and starts GetContacts. Its background step POSTs to
 * the result endpoint through getData and parses the "result" array. Each entry becomes a map in
 * contactList, keyed by the KEY_* constants. onPostExecute then hides the progress layout and adds
 * one striped TableRow per entry, with the columns name, time and combined total. contactList is
 * written only on the background thread and read only after it finishes, on the UI thread. getweb
 * separately configures a WebView and loads a given URL in it.
 */
package com.alvomex.sattazon;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ShareActionProvider;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Result extends AppCompatActivity {
    private static String url = "http://files.example/androapp/filelist.php";
    /**
     * These strings are both the JSON field names of each result entry and the keys of the maps
     * stored in contactList.
     */
    static final String KEY_NAME = "name";
    static final String KEY_ANK1 = "ank1";
    static final String KEY_TOTAL = "total";
    static final String KEY_TOTAL2 = "total2";
    static final String KEY_ANK2 = "ank2";
    static final String KEY_TIME = "resulttime";

    String data = "";
    int current_page;
    JSONArray users = null;
    ArrayList<HashMap<String, String>> contactList;
    TableLayout tl;
    TableRow tr;
    TextView label;
    SharedPreferences pref;
    private ShareActionProvider mShareActionProvider;

    private Intent i;
    private int year;
    private int month;
    private int day;
    private Calendar calendar;
    private DatePicker datePicker;
    private TextView dateView;
    private ProgressDialog pDialog;
    private ListView lv;
    HistoryAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result);

        pref = getSharedPreferences("MyPref", MODE_PRIVATE);

        String sess = pref.getString("mob", "no");

        if (sess == "no") {

            // Without a stored mobile number the user is sent to MainActivity. finish() does not
            // return from onCreate, so the steps below still run.
            Intent i = new Intent(Result.this, MainActivity.class);
            startActivity(i);
            finish();
        }

        // The list must exist before the task starts, because doInBackground appends to it.
        contactList = new ArrayList<HashMap<String, String>>();

        // execute runs doInBackground off the UI thread, then onPostExecute on the UI thread.
        new GetContacts().execute();


    }

    /**
     * Turns on JavaScript, DOM storage and file and content access, then fits the page to the
     * screen at a 50 percent initial scale. It sets a user agent built from the device model and
     * Android release, then focuses the view and loads the URL. Any exception here is swallowed,
     * leaving the view as far as it got.
     */
    public void getweb(String url) {
        try {
            WebView webview = (WebView) findViewById(R.id.webview);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setSavePassword(true);
            webview.getSettings().setSaveFormData(true);
            webview.getSettings().setAllowFileAccess(true);
            webview.getSettings().setAllowContentAccess(true);
            webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webview.getSettings().setUseWideViewPort(true);
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.setInitialScale(50);

            String model = Build.MODEL;
            String vers = Build.VERSION.RELEASE;

            // Example: release "9" on model "M1" gives "Portal App V1.0.1 Beta (Android 9; en-us;
            // M1) PortalApp Android Browser".
            String ua_custom = "Portal App V1.0.1 Beta (Android " + vers + "; en-us; " + model + ") PortalApp Android Browser";

            webview.getSettings().setUserAgentString(ua_custom);
            webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            webview.getSettings().setDomStorageEnabled(true);

            webview.requestFocus();
            webview.requestFocusFromTouch();
            webview.loadUrl(url);
        } catch (Exception ex) {
        }
    }

    /**
     * Closes this screen and returns to the activity below it.
     */
    public void homeV(View v) {
        finish();
    }


    /**
     * Sends a POST and joins all reply lines into one string. It returns "0" when the reply is
     * empty or the request failed.
     */
    public String getData() {
        String response = new String();

        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL("https://api.example/ma/result.php");
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoOutput(true);
            PrintWriter out = new PrintWriter(httpURLConnection.getOutputStream());
            // response is still empty at this point, so the body is only a line separator.
            out.println(response);
            out.close();

            BufferedReader in = new BufferedReader(new InputStreamReader(
                    httpURLConnection.getInputStream()));

            String decodedString;

            while ((decodedString = in.readLine()) != null) {
                response = response.concat(decodedString);
            }

            in.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null) httpURLConnection.disconnect();
        }

        if (response.length() == 0) {
            response = "0";
        }

        return response;
    }

    private class GetContacts extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String jsonStr = getData();
            Log.d("Response: ", "> " + jsonStr);

            if (jsonStr != null) {
                try {
                    // A failed fetch gives "0", which is not a JSON object, so this throws. The
                    // catch below leaves contactList empty and the table shows no rows.
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray results = jsonObj.getJSONArray("result");

                    // looping through All Contacts
                    for (int i = 0; i < results.length(); i++) {
                        // getString throws if any of the six fields is missing, which ends the
                        // loop. Entries added before it stay in the list.
                        JSONObject c = results.getJSONObject(i);

                        String name = c.getString(KEY_NAME);
                        String ank1 = c.getString(KEY_ANK1);
                        String total = c.getString(KEY_TOTAL);
                        String total2 = c.getString(KEY_TOTAL2);
                        String ank2 = c.getString(KEY_ANK2);
                        String time = c.getString(KEY_TIME);

                        // tmp hash map for single contact
                        HashMap<String, String> contact = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        contact.put(KEY_NAME, name);
                        contact.put(KEY_ANK1, ank1);
                        contact.put(KEY_TOTAL, total);
                        contact.put(KEY_TOTAL2, total2);
                        contact.put(KEY_ANK2, ank2);
                        contact.put(KEY_TIME, time);

                        // adding contact to contact list
                        contactList.add(contact);
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // This runs on the UI thread, so the views can be changed here.
            tl = (TableLayout) findViewById(R.id.tbl1);
            LinearLayout progresll = (LinearLayout) findViewById(R.id.mlis5);
            progresll.setVisibility(View.GONE);

            tl.setVisibility(View.VISIBLE);

            for (int i = 0; i < contactList.size(); i++) {

                TableRow tr = new TableRow(Result.this);
                tr.setGravity(Gravity.CENTER);

                // Rows 0, 2, 4 get #E8F1F4 and rows 1, 3, 5 get white, giving alternating stripes.
                if (i % 2 == 1) {
                    tr.setBackgroundColor(Color.parseColor("#FFFFFF"));
                } else {
                    tr.setBackgroundColor(Color.parseColor("#E8F1F4"));
                }

                TextView label_name = new TextView(Result.this);
                TextView label_total = new TextView(Result.this);
                TextView label_time = new TextView(Result.this);

                label_total.setGravity(Gravity.RIGHT);
                label_time.setGravity(Gravity.CENTER);
                tr.setLayoutParams(new TableRow.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT));

                // Each label has weight 1, so spare row width is split evenly among the three
                // columns.
                label_name.setLayoutParams(new TableRow.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT, 1f));
                label_total.setLayoutParams(new TableRow.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT, 1f));
                label_time.setLayoutParams(new TableRow.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT, 1f));

                label_name.setText(contactList.get(i).get(KEY_NAME));
                // This joins the two strings rather than adding numbers: total "12" and total2 "3"
                // display as "123".
                label_total.setText(contactList.get(i).get(KEY_TOTAL) + contactList.get(i).get(KEY_TOTAL2));
                label_time.setText(contactList.get(i).get(KEY_TIME));

                label_name.setPadding(13, 20, 13, 20);
                label_total.setPadding(13, 20, 60, 20);
                label_time.setPadding(13, 20, 60, 20);

                label_name.setTextSize(16);
                label_total.setTextSize(16);
                label_time.setTextSize(16);

                // The add order sets the column order on screen: name, then time, then total.
                tr.addView(label_name);
                tr.addView(label_time);
                tr.addView(label_total);

                tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT));

            }
        }
    }
}

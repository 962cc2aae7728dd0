/*
 * Shows a paged list of account history entries for the mobile number saved under "mob" in the
 * "MyPref" shared preferences, fetched as JSON from a remote endpoint. GetContacts loads page 1
 * with no date filter, GetContacts2 loads page 1 filtered by the date shown in dateView, and
 * GetMoreContacts fetches the next page when the list is scrolled to its end. All three tasks
 * share contactList, current_page, totalf and the adapter; the first-page tasks reset current_page
 * to 1 and clear the list, while the paging task increments it and appends. Each JSON entry
 * becomes a HashMap keyed by the KEY_ constants, which HistoryAdapter reads to fill rows, and
 * getData does the blocking HTTP call from each task's background step.
 */
package com.alvomex.sattazon;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ShareActionProvider;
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

public class History extends AppCompatActivity  implements AbsListView.OnScrollListener {

    /**
     * The KEY_ constants serve twice: as the field names read from each JSON history entry and as
     * the map keys HistoryAdapter reads back, so renaming one changes both sides.
     */
    static final String KEY_MARKET = "market";
    static final String KEY_ID = "id";
    static final String KEY_PR = "particular";
    static final String KEY_CRDR = "crdr";
    static final String KEY_POINT = "point";
    static final String KEY_BAL = "balance";
    static final String KEY_DATE = "datetime";
    static final String KEY_DIGIT = "digit";
    /**
     * Backing list shared with every HistoryAdapter built here; the first-page tasks clear and
     * refill it, and GetMoreContacts appends to it.
     */
    ArrayList<HashMap<String, String>> contactList;
    SharedPreferences pref;
    View footerView;
    /**
     * Page number sent to the server; set to 1 by each first-page load and incremented by each
     * GetMoreContacts.
     */
    int current_page;
    private ProgressDialog pDialog;
    private static String url = "http://media.example/androapp/filelist.php";

    // contacts JSONArray
    JSONArray users = null;

    private ListView lv;

    HistoryAdapter adapter;
    private TextView dateView;
    private DatePicker datePicker;
    private Calendar calendar;
    private int year, month, day;
    private Button showal;
    private ShareActionProvider mShareActionProvider;
    private Intent i;
    /**
     * Total entry count from the server's "totalf" field, set only by first-page loads and
     * compared with contactList.size() to decide whether another page exists.
     */
    private int totalf;
    int currentFirstVisibleItem = 0;
    int currentVisibleItemCount = 0;
    int totalItemCount = 0;
    int currentScrollState = 0;
    /** Flag keeps track of data loading */
    boolean loadingMore = false;
    Long startIndex = 0L;
    Long offset = 10L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);

        // With no stored mobile number the default "no" is returned, which sends the user to
        // MainActivity and closes this screen.
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        String mobilenow=pref.getString("mob", "no");
        if(mobilenow=="no"){
            Intent myintent = new Intent(History.this, MainActivity.class);
            startActivity(myintent);
            finish();
        }

        showal = (Button) findViewById(R.id.showall);
        dateView = (TextView) findViewById(R.id.showdate);
        // Today's date is captured once here and becomes the initial selection of the date picker.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        contactList = new ArrayList<HashMap<String, String>>();
        // The task is started before lv is assigned below; this still works because onPostExecute
        // runs on the main thread only after onCreate has returned and lv is set.
        new GetContacts().execute();

        lv = (ListView) findViewById(R.id.historylist99);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        lv.setOnScrollListener(this);

        LayoutInflater mInflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = mInflater.inflate(R.layout.base_list, null, false);

    }
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Only records the positions; the end-of-list check runs when scrolling stops, in
        // onScrollStateChanged.
        this.currentFirstVisibleItem = firstVisibleItem;
        this.currentVisibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.currentScrollState = scrollState;
        this.isScrollCompleted();
    }

    private void isScrollCompleted() {
        // The list is at its end when the last visible index reaches totalItemCount, e.g. first
        // visible 4 plus 6 visible equals 10 items, and the check waits for SCROLL_STATE_IDLE so a
        // fling triggers it at most once when it stops.
        if (this.currentVisibleItemCount > 0 && this.currentScrollState == SCROLL_STATE_IDLE
                && this.totalItemCount == (currentFirstVisibleItem + currentVisibleItemCount) ) {


            // load the next page once the end of the list is reached
            if (!loadingMore && totalf>contactList.size()) {
                loadingMore = true;
                new GetMoreContacts(History.this).execute();
            }
        }
    }

    public void datePick(View view){
        // The id 999 is matched in onCreateDialog, which builds the date picker.
        showDialog(999);
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {

            // Opens on the date captured in onCreate; the selection arrives in myDateListener.
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth,
                              int selectedDay) {
            // DatePickerDialog reports months from 0, so 1 is added: choosing the third month
            // gives selectedMonth 2 and showDate receives 3.
            showDate(selectedYear, selectedMonth + 1, selectedDay);
        }
    };

    private void showDate(int year, int month, int day) {
        String month2 = checkDigit(month);
        String day2 = checkDigit(day);
        // The formatted text, e.g. year, "03" and "05" joined by slashes, is the date filter that
        // GetContacts2 and GetMoreContacts read back from dateView.
        dateView.setText(new StringBuilder().append(year).append("/").append(month2)
                .append("/").append(day2));
        showal.setVisibility(View.VISIBLE);
        // The filtered reload runs only after the text is set, because GetContacts2 reads the date
        // from dateView.
        new GetContacts2().execute();
    }

    public String checkDigit(int number) {
        // Pads single-digit values to two characters: 7 becomes "07", while 12 stays "12".
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    /**
     * Configures the WebView with id webview, sets a custom user agent built from the device model
     * and Android release, and loads the given address; any exception is caught and ignored,
     * leaving the view as it was.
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
            String dev_mod = Build.MODEL;
            String dev_ver = Build.VERSION.RELEASE;
            String a = "media.example App V1.0.1 Beta (Android " + dev_ver + "; en-us; " + dev_mod + ") MediaApp Android Browser";
            webview.getSettings().setUserAgentString(a);
            webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            webview.getSettings().setDomStorageEnabled(true);
            webview.requestFocus();
            webview.requestFocusFromTouch();
            webview.loadUrl(url);
        } catch (Exception e) {
        }
    }

    public void homeV(View v) {
        // Closing the activity returns to whatever screen started it.
        this.finish();
    }

    public void showAll(View v) {
        // The "Showing All" text is what GetMoreContacts treats as "no date filter" on later
        // pages.
        dateView.setText("Showing All");
        showal.setVisibility(View.GONE);
        new GetContacts().execute();
    }


    /**
     * Reloads page 1 using the date currently shown in dateView as the filter, replacing the list
     * contents.
     */
    private class GetContacts2 extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // mlis2 is the loading panel, mlis3 holds the list and mlis4 is the empty-result
            // panel; only the loading panel stays visible while the request runs.
            LinearLayout load = (LinearLayout) findViewById(R.id.mlis2);
            LinearLayout list = (LinearLayout) findViewById(R.id.mlis3);
            LinearLayout empty = (LinearLayout) findViewById(R.id.mlis4);
            load.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            empty.setVisibility(View.GONE);

        }


        @Override
        protected Void doInBackground(Void... arg0) {
            String date = "";
            if (dateView.getText().toString() != "") {
                date = dateView.getText().toString();
            } else {
                date = null;
            }

            pref = getSharedPreferences("MyPref", MODE_PRIVATE);
            String mob=pref.getString("mob", "no");
            // A new filter starts paging over, so GetMoreContacts will ask for page 2 next.
            current_page=1;

            // Making a request to url and getting response
            String jsonStr = getData(date, mob,current_page);

            Log.d("Response: ", "> " + jsonStr);

            if (jsonStr != null) {
                try {
                    // The old rows are cleared only when a response arrived, so a failed request
                    // keeps the previous rows.
                    contactList.clear();
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // totalf is refreshed here so the scroll check uses the total for the current
                    // filter.
                    totalf = jsonObj.getInt("totalf");
                    // Getting JSON Array node
                    JSONArray users = jsonObj.getJSONArray("history");
                    // looping through all nodes
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject c = users.getJSONObject(i);

                        // getString throws JSONException when a key is absent, which ends the
                        // loop; rows added before that entry are kept.
                        String id = c.getString(KEY_ID);
                        String pr = c.getString(KEY_PR);
                        String crdr = c.getString(KEY_CRDR);
                        String point = c.getString(KEY_POINT);
                        String bal = c.getString(KEY_BAL);
                        String datetime = c.getString(KEY_DATE);
                        String digit = c.getString(KEY_DIGIT);
                        String market = c.getString(KEY_MARKET);

                        // tmp hashmap for single node
                        HashMap<String, String> contact = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        contact.put(KEY_ID, id);
                        contact.put(KEY_PR, pr);
                        contact.put(KEY_CRDR, crdr);
                        contact.put(KEY_POINT, point);
                        contact.put(KEY_DATE, datetime);
                        contact.put(KEY_BAL, bal);
                        contact.put(KEY_DIGIT, digit);
                        contact.put(KEY_MARKET, market);

                        // adding contact to contact list
                        contactList.add(contact);
                    }
                } catch (JSONException e) {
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

            int s = contactList.size();


            LinearLayout load = (LinearLayout) findViewById(R.id.mlis2);
            LinearLayout list = (LinearLayout) findViewById(R.id.mlis3);
            LinearLayout empty = (LinearLayout) findViewById(R.id.mlis4);

            // An empty result shows the empty panel, otherwise the list panel; the loading panel
            // is hidden either way.
            if (s == 0) {
                load.setVisibility(View.GONE);
                list.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
            } else {
                load.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);

            }
            // A new adapter wraps the same contactList, so the list view shows the freshly parsed
            // rows.
            adapter = new HistoryAdapter(History.this, contactList);
            lv.setAdapter(adapter);
        }

    }

    /**
     * Loads page 1 with an empty date filter, i.e. all entries, and replaces the list contents;
     * started from onCreate and from showAll.
     */
    private class GetContacts extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            LinearLayout load = (LinearLayout) findViewById(R.id.mlis2);
            LinearLayout list = (LinearLayout) findViewById(R.id.mlis3);
            LinearLayout empty = (LinearLayout) findViewById(R.id.mlis4);
            load.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            empty.setVisibility(View.GONE);

        }


        @Override
        protected Void doInBackground(Void... arg0) {


            pref = getSharedPreferences("MyPref", MODE_PRIVATE);
            String mob=pref.getString("mob", "no");
            current_page=1;

            // Making a request to url and getting response
            String jsonStr = getData("",mob,current_page);

            Log.d("Response: ", "> " + jsonStr);

            if (jsonStr != null) {
                try {
                    contactList.clear();
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // The total comes from the unfiltered response, which the scroll check
                    // compares against the loaded row count.
                    totalf = jsonObj.getInt("totalf");

                    // Getting JSON Array node
                    JSONArray users = jsonObj.getJSONArray("history");
                    // looping through all nodes
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject c = users.getJSONObject(i);

                        String id = c.getString(KEY_ID);
                        String pr = c.getString(KEY_PR);
                        String crdr = c.getString(KEY_CRDR);
                        String point = c.getString(KEY_POINT);
                        String bal = c.getString(KEY_BAL);
                        String date = c.getString(KEY_DATE);
                        String digit = c.getString(KEY_DIGIT);
                        String market = c.getString(KEY_MARKET);

                        // tmp hashmap for single node
                        HashMap<String, String> contact = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        contact.put(KEY_ID, id);
                        contact.put(KEY_PR, pr);
                        contact.put(KEY_CRDR, crdr);
                        contact.put(KEY_POINT, point);
                        contact.put(KEY_DATE, date);
                        contact.put(KEY_BAL, bal);
                        contact.put(KEY_DIGIT, digit);
                        contact.put(KEY_MARKET, market);

                        // adding contact to contact list
                        contactList.add(contact);
                    }
                } catch (JSONException e) {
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
            int s = contactList.size();

            LinearLayout load = (LinearLayout) findViewById(R.id.mlis2);
            LinearLayout list = (LinearLayout) findViewById(R.id.mlis3);
            LinearLayout empty = (LinearLayout) findViewById(R.id.mlis4);
            if (s == 0) {
                load.setVisibility(View.GONE);
                list.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
            } else {
                load.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
            }

            // Getting adapter by passing xml data ArrayList
             adapter = new HistoryAdapter(History.this, contactList);
            lv.setAdapter(adapter);

        }

    }


    /**
     * Fetches the next page for the current filter and appends it to contactList, showing a footer
     * row while the request runs.
     */
    private class GetMoreContacts extends AsyncTask<Void, Void, Void> {

        private Activity activity;
        private View footer;
        private ArrayList<HashMap<String, String>> pageList = new ArrayList<HashMap<String, String>>();

        private GetMoreContacts(Activity activity) {
            this.activity = activity;
            // Set here as well as by the caller, so the flag is on as soon as the task exists.
            loadingMore = true;

            footer = activity.getLayoutInflater().inflate(
                    R.layout.base_list, null);
        }

        @Override
        protected void onPreExecute() {
            // The footer is added before the adapter is set again below, so the list shows it
            // under the last row during the fetch.
            lv.addFooterView(footer);
            footer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
            int pos = lv.getFirstVisiblePosition();
            adapter = new HistoryAdapter(History.this, contactList);
            lv.setAdapter(adapter);
            // Setting a new adapter moves the list back to the top, so the saved first visible
            // position is restored, moved one row down.
            lv.setSelectionFromTop(pos + 1, 0);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            String date = "";
            // "Showing All" maps to an empty filter; any other text, such as a picked date, is
            // sent as is.
            if (dateView.getText().toString().equals("Showing All")) {
                date = "";
            } else {
                date = dateView.getText().toString();
            }

            pref = getSharedPreferences("MyPref", MODE_PRIVATE);
            String mob=pref.getString("mob", "no");
            // Each call moves one page forward, e.g. after the first-page load it asks for page 2.
            current_page++;

            // Making a request to url and getting response
            String jsonStr = getData(date, mob,current_page);

            Log.d("Response: ", "> " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray users = jsonObj.getJSONArray("history");
                    // looping through all nodes
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject c = users.getJSONObject(i);

                        String id = c.getString(KEY_ID);
                        String pr = c.getString(KEY_PR);
                        String crdr = c.getString(KEY_CRDR);
                        String point = c.getString(KEY_POINT);
                        String bal = c.getString(KEY_BAL);
                        String datetime = c.getString(KEY_DATE);
                        String digit = c.getString(KEY_DIGIT);
                        String market = c.getString(KEY_MARKET);

                        // tmp hashmap for single node
                        HashMap<String, String> contact = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        contact.put(KEY_ID, id);
                        contact.put(KEY_PR, pr);
                        contact.put(KEY_CRDR, crdr);
                        contact.put(KEY_POINT, point);
                        contact.put(KEY_DATE, datetime);
                        contact.put(KEY_BAL, bal);
                        contact.put(KEY_DIGIT, digit);
                        contact.put(KEY_MARKET, market);

                        // adding contact to contact list
                        pageList.add(contact);
                    }
                } catch (JSONException e) {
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

            LinearLayout load = (LinearLayout) findViewById(R.id.mlis2);
            load.setVisibility(View.GONE);

            // New rows are appended after the existing ones; totalf is not reread, so the scroll
            // check keeps comparing against the first-page total.
            contactList.addAll(pageList);
            if (footer != null) {
                    lv.removeFooterView(footer);
            }
            // Clearing the flag lets the next end-of-list scroll fetch another page.
            loadingMore = false;
        }

    }


    /**
     * Sends user, date and page as query parameters, e.g. date "" and page 2 give
     * "...?user=X&date=&page=2", and because setDoOutput(true) makes this a POST, the user value
     * is also written as the body.
     */
    public String getData(String date,String user,int page) {
        String result = new String();
        HttpURLConnection connection = null;
        try {
            Log.d("historyUrl", "https://app.example/ma/history.php?user=" + user + "&date=" + date +"&page="+page);
            URL url1 = new URL("https://app.example/ma/history.php?user=" + user + "&date=" + date +"&page="+page);
            connection = (HttpURLConnection) url1.openConnection();
            connection.setDoOutput(true);
            PrintWriter out = new PrintWriter(connection.getOutputStream());
            out.println(user);
            out.close();
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
        // Lines are joined with no separator, which does not affect JSON parsing.
        while( (line = in.readLine()) != null)
            result = result.concat(line);

        in.close();
        } catch (MalformedURLException e) {

            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The connection is released in finally, whether reading succeeded or threw.
            if (connection != null) connection.disconnect();
        }
        // An empty body, including after a caught error, becomes "0", so callers never receive
        // null or an empty string.
        if(result.length() == 0)
            result = "0";
        return result;
    }
}

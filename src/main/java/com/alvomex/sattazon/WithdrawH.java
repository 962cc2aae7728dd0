/*
 * Shows a user's withdrawal history as a paged list loaded from a remote JSON endpoint, with an
 * optional single-day filter. onCreate and showAll start GetContacts for an unfiltered page 1, and
 * picking a date starts GetContacts2 for page 1 of that day. Scrolling to the end while the list
 * is idle starts GetMoreContacts, which appends the next page. All three tasks call getData and
 * turn each "history" entry into a HashMap for WithdrawAdapter. They share contactList,
 * current_page, totalf and loadingMore, and dateView's text doubles as the date filter sent to the
 * server.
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

/**
 * Implements OnScrollListener so the list's scroll callbacks can drive paging through
 * isScrollCompleted.
 */
public class WithdrawH extends AppCompatActivity implements AbsListView.OnScrollListener {
    private static String url = "http://media.example/androapp/filelist.php";
    private TextView dateView;
    private DatePicker datePicker;
    private Calendar calendar;
    private int year, month, day;
    SharedPreferences pref;
    ArrayList<HashMap<String, String>> contactList;
    private ProgressDialog pDialog;
    private ListView lv;
    private Intent intent;
    private ShareActionProvider mShareActionProvider;
    private Button showal;
    /**
     * Total number of entries the server reports in "totalf", set on each page-1 load; paging
     * stops once contactList holds that many.
     */
    private int totalf;
    WithdrawAdapter adapter;

    /**
     * These constants are both the JSON field names read from each history entry and the map keys
     * of each entry handed to WithdrawAdapter.
     */
    static final String KEY_ID = "id";
    static final String KEY_DATE = "date";
    static final String KEY_STATUS = "status";
    static final String KEY_POINT = "amount";
    static final String KEY_STATUS2 = "status2";
    /**
     * Only a map key: the JSON field read for it is "method", not "pmethod".
     */
    static final String KEY_METHOD = "pmethod";
    static final String KEY_PDATE = "pdate";

    JSONArray users = null;
    /**
     * One-based page number sent to the server; page-1 loads reset it to 1 and GetMoreContacts
     * increments it before each request.
     */
    int current_page;
    /**
     * Snapshot of the last onScroll call, read later by isScrollCompleted.
     */
    int currentFirstVisibleItem = 0;
    int currentVisibleItemCount = 0;
    int totalItemCount = 0;
    int currentScrollState = 0;
    /**
     * Keeps a second GetMoreContacts from starting while one is in flight; set before the task
     * starts and cleared in its onPostExecute.
     */
    boolean loadingMore = false;
    View footerView;
    Long startIndex =0L;
    Long offset = 10L;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdrawh);
        // The user's mobile is stored under "mob" in "MyPref"; the default "no" marks a missing
        // login.
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        String mobile = pref.getString("mob", "no");
        if(mobile=="no"){
            Intent gohome = new Intent(WithdrawH.this, MainActivity.class);
            startActivity(gohome);
            // finish() does not end onCreate, so the setup below still runs before the activity
            // closes.
            finish();
        }
        showal = (Button) findViewById(R.id.showall2);
        dateView = (TextView) findViewById(R.id.showdate);
        calendar = Calendar.getInstance();
        // Today's date seeds the picker dialog; Calendar.MONTH is zero-based.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        contactList = new ArrayList<HashMap<String, String>>();
        // The task's onPostExecute runs on the main thread after onCreate returns, so lv is
        // already assigned when the adapter is set.
        new GetContacts().execute();
        lv = (ListView) findViewById(R.id.historylist91);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        lv.setOnScrollListener(this);
        footerView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.base_list,
                null, false);
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only records positions; the paging decision waits until the scroll state changes.
        this.currentFirstVisibleItem = firstVisibleItem;
        this.currentVisibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.currentScrollState = scrollState;
        // Checking on state changes means paging is considered only once the user lets the list
        // settle.
        this.isScrollCompleted();
    }

    /**
     * Loads the next page when the list has stopped at its end and more entries remain
     */
    private void isScrollCompleted() {
        // Example: totalItemCount 10, first visible 4, visible count 6, so 4 + 6 = 10 reaches the
        // end; with totalf 25 and 10 loaded, page 2 is requested. totalItemCount counts ListView
        // header and footer views too.
        if (this.currentVisibleItemCount > 0 && this.currentScrollState == SCROLL_STATE_IDLE) {
            if (this.totalItemCount == (this.currentFirstVisibleItem + this.currentVisibleItemCount) && !loadingMore && totalf > contactList.size()) {
                loadingMore = true;
                new GetMoreContacts(WithdrawH.this).execute();
            }
        }
    }

    /**
     * Takes a View so it can act as a click handler; showDialog(999) makes the Activity call
     * onCreateDialog once and reuse that managed dialog afterwards.
     */
    public void datePick(View view) {
        showDialog(999);
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {
            // Any id other than 999 yields null, so no dialog is shown.
            return new DatePickerDialog(this, myDateListener, year, month,day);
        }
        return null;
    }
    private DatePickerDialog.OnDateSetListener myDateListener= new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
            // DatePicker months are zero-based, so March arrives as 2 and is displayed as 03.
            showDate(selectedYear, selectedMonth+1, selectedDay);
        }
    };

    /**
     * Writes the day as year/MM/dd into dateView; that text is what GetContacts2 and
     * GetMoreContacts send as the date filter, so its format must match what the server expects.
     */
    private void showDate(int year, int month, int day) {
        String montha = checkDigit(month);
        String daya = checkDigit(day);
        dateView.setText(new StringBuilder().append(year).append("/").append(montha).append("/").append(daya));
        showal.setVisibility(View.VISIBLE);
        new GetContacts2().execute();
    }
    public  String checkDigit(int number) {
        // Zero-pads one-digit values: 7 becomes "07", while 12 stays "12".
        return number <=9 ? "0"+number : String.valueOf(number);
    }

    /**
     * Configures the layout's WebView, including JavaScript, DOM storage and file access, then
     * loads the given url.
     */
    public void getweb(final String url) {
        try
        {
            WebView webview = (WebView) findViewById(R.id.webview);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setSavePassword(true);
            webview.getSettings().setSaveFormData(true);
            webview.getSettings().setAllowFileAccess(true);
            webview.getSettings().setAllowContentAccess(true);
            webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webview.getSettings().setUseWideViewPort(true);
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.setInitialScale(50);
            String model = Build.MODEL;
            String version = Build.VERSION.RELEASE;
            // Custom user agent built from the device model and Android release string.
            webview.getSettings().setUserAgentString("media.example App V1.0.1 Beta (Android "+ version +"; en-us; "+ model +") MediaApp Android Browser");
            webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            webview.getSettings().setDomStorageEnabled(true);
            webview.requestFocus();
            webview.requestFocusFromTouch();
            webview.loadUrl(url);
        }
        catch (Exception e)
        {}
    }

    public void homeV(View view) {
        finish();
    }

    public void showAll(View view) {
        // "Showing All" is a sentinel that GetMoreContacts maps back to an empty date, so later
        // pages stay unfiltered.
        dateView.setText("Showing All");
        showal.setVisibility(View.GONE);
        new GetContacts().execute();
    }

    /**
     * Fetches the page after current_page with the current date filter and appends its entries to
     * contactList, showing a footer row while it loads.
     */
    private class GetMoreContacts extends AsyncTask<Void, Void, Void> {
        private View footer;
        private ArrayList<HashMap<String, String>> pageList = new ArrayList<HashMap<String, String>>();
        private Activity activity;

        private GetMoreContacts(Activity activity) {
            this.activity=activity;
            // Also sets the flag here, so constructing the task alone blocks further paging until
            // onPostExecute clears it.
            loadingMore = true;
            LayoutInflater inflater=activity.getLayoutInflater();

            footer=inflater.inflate(R.layout.base_list, null);
        }
        @Override
        protected void onPreExecute() {
            lv.addFooterView(footer);

            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { }
            });

            // setAdapter resets the scroll position, so the first visible index is saved and
            // restored one row lower; a list at row 4 reopens with row 5 at the top.
            int index = lv.getFirstVisiblePosition();
            adapter = new WithdrawAdapter(WithdrawH.this, contactList);
            lv.setAdapter(adapter);
            lv.setSelectionFromTop(index+1, 0);

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String date;
            // Maps the "Showing All" sentinel to an empty date; any other text is sent as is.
            if(dateView.getText().toString().equals("Showing All")){
                date = "";
            }
            else{
                date = dateView.getText().toString();
            }
            pref = getSharedPreferences("MyPref", MODE_PRIVATE);
            String mobile = pref.getString("mob", "no");
            // Advanced on the background thread before the request, so the counter moves forward
            // whether or not the page arrives.
            current_page+=1;
            String jsonStr = getData(date, mobile, current_page);
            Log.d("Response: ", "> " + jsonStr);
            if (jsonStr != null) {
                try {
                    // getData returns "0" when it reads nothing, and new JSONObject("0") throws,
                    // so a failed request ends here with an empty pageList.
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array nodes
                    JSONArray history = jsonObj.getJSONArray("history");
                    for (int i = 0; i < history.length(); i++) {
                        JSONObject c = history.getJSONObject(i);
                        // getString throws on a missing field, which stops the loop; entries
                        // parsed before it remain in pageList.
                        String id = c.getString(KEY_ID);
                        String method = c.getString("method");
                        String status = c.getString(KEY_STATUS);
                        String point = c.getString(KEY_POINT);
                        String status2 = c.getString(KEY_STATUS2);
                        String dat = c.getString(KEY_DATE);
                        String pdate = c.getString(KEY_PDATE);
                        HashMap<String, String> contact = new HashMap<String, String>();

                        contact.put(KEY_ID, id);
                        contact.put(KEY_METHOD, method);
                        contact.put(KEY_STATUS, status);
                        contact.put(KEY_POINT, point);
                        contact.put(KEY_DATE, dat);
                        contact.put(KEY_STATUS2, status2);
                        contact.put(KEY_PDATE, pdate);
                        // adding contact to contact list
                        pageList.add(contact);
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
            LinearLayout load = (LinearLayout) findViewById(R.id.mlis2);
            load.setVisibility(View.GONE);

            // Entries are appended on the main thread, so contactList is never changed from the
            // background thread on this path.
            contactList.addAll(pageList);
            if(footer!=null){
                lv.removeFooterView(footer);
            }

            // Clearing the flag lets the next idle scroll to the end request another page.
            loadingMore = false;
        }

    }
    /**
     * Reloads page 1 for the day shown in dateView, replacing contactList and resetting totalf.
     */
    private class GetContacts2 extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LinearLayout load = (LinearLayout) findViewById(R.id.mlis2);
            LinearLayout list = (LinearLayout) findViewById(R.id.mlis3);
            LinearLayout empty = (LinearLayout) findViewById(R.id.mlis4);
            // Shows only the loading panel until onPostExecute decides between the list and the
            // empty panel.
            load.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            empty.setVisibility(View.GONE);
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            String date;
            if(dateView.getText().toString() != ""){
                // Runs after showDate, so dateView normally holds the year/MM/dd text chosen in
                // the picker.
                date = dateView.getText().toString();
            }
            else
            {
                date = null;
            }
            pref = getSharedPreferences("MyPref", MODE_PRIVATE);
            String mobile = pref.getString("mob", "no");
            current_page = 1;
            String jsonStr = getData(date, mobile, current_page);
            Log.d("Response: ", "> " + jsonStr);
            if (jsonStr != null) {
                try {
                    // The list is cleared before parsing, so a malformed response leaves it empty
                    // and the empty panel is shown.
                    contactList.clear();
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Read before "history"; if it is missing, the JSONException skips every
                    // entry.
                    totalf = jsonObj.getInt("totalf");
                    // Getting JSON Array nodes
                    JSONArray history = jsonObj.getJSONArray("history");
                    for (int i = 0; i < history.length(); i++) {
                        JSONObject c = history.getJSONObject(i);
                        String id = c.getString(KEY_ID);
                        String method = c.getString("method");
                        String status = c.getString(KEY_STATUS);
                        String point = c.getString(KEY_POINT);
                        String status2 = c.getString(KEY_STATUS2);
                        String dat = c.getString(KEY_DATE);
                        String pdate = c.getString(KEY_PDATE);
                        HashMap<String, String> contact = new HashMap<String, String>();

                        contact.put(KEY_ID, id);
                        contact.put(KEY_METHOD, method);
                        contact.put(KEY_STATUS, status);
                        contact.put(KEY_POINT, point);
                        contact.put(KEY_DATE, dat);
                        contact.put(KEY_STATUS2, status2);
                        contact.put(KEY_PDATE, pdate);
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
            int s = contactList.size();
            LinearLayout load = (LinearLayout) findViewById(R.id.mlis2);
            LinearLayout list = (LinearLayout) findViewById(R.id.mlis3);
            LinearLayout empty = (LinearLayout) findViewById(R.id.mlis4);
            // No entries shows the empty panel; otherwise the list panel is shown, and the loading
            // panel is hidden in both cases.
            if(s == 0 )
            {
                load.setVisibility(View.GONE);
                list.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
            }
            else
            {
                load.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
            }
            // Updating parsed JSON data into ListView
            adapter = new WithdrawAdapter(WithdrawH.this, contactList);
            lv.setAdapter(adapter);

        }
    }
    /**
     * Same flow as GetContacts2, but always sends an empty date, whatever dateView shows.
     */
    private class GetContacts extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LinearLayout load = (LinearLayout) findViewById(R.id.mlis2);
            LinearLayout list = (LinearLayout) findViewById(R.id.mlis3);
            LinearLayout empty = (LinearLayout) findViewById(R.id.mlis4);
            load.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            empty.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String date;
            // An empty string puts "date=" in the query, which requests entries from every day.
            date = "";
            pref = getSharedPreferences("MyPref", MODE_PRIVATE);
            String mobile = pref.getString("mob", "no");
            // Resetting to 1 means a later GetMoreContacts asks for page 2.
            current_page = 1;
            String jsonStr = getData(date, mobile, current_page);
            Log.d("Response: ", "> " + jsonStr);
             if (jsonStr != null) {
                try {
                    contactList.clear();
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // totalf is refreshed on every unfiltered reload, which bounds paging in
                    // isScrollCompleted.
                    totalf = jsonObj.getInt("totalf");
                    // Getting JSON Array nodes
                    JSONArray history = jsonObj.getJSONArray("history");
                    for (int i = 0; i < history.length(); i++) {
                        JSONObject c = history.getJSONObject(i);
                        String id = c.getString(KEY_ID);
                        String method = c.getString("method");
                        String status = c.getString(KEY_STATUS);
                        String point = c.getString(KEY_POINT);
                        String status2 = c.getString(KEY_STATUS2);
                        String dat = c.getString(KEY_DATE);
                        String pdate = c.getString(KEY_PDATE);
                        HashMap<String, String> contact = new HashMap<String, String>();

                        contact.put(KEY_ID, id);
                        contact.put(KEY_METHOD, method);
                        contact.put(KEY_STATUS, status);
                        contact.put(KEY_POINT, point);
                        contact.put(KEY_DATE, dat);
                        contact.put(KEY_STATUS2, status2);
                        contact.put(KEY_PDATE, pdate);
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
            int s = contactList.size();
            LinearLayout load = (LinearLayout) findViewById(R.id.mlis2);
            LinearLayout list = (LinearLayout) findViewById(R.id.mlis3);
            LinearLayout empty = (LinearLayout) findViewById(R.id.mlis4);
            // Zero entries, including after a parse failure, shows the empty panel.
            if(s == 0 )
            {
                load.setVisibility(View.GONE);
                list.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
            }
            else
            {
                load.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
            }
            // Updating parsed JSON data into ListView
            adapter = new WithdrawAdapter(WithdrawH.this, contactList);
            lv.setAdapter(adapter);

        }
    }
    /**
     * Builds the request by plain concatenation without URL encoding: user "u1", date "" and page
     * 2 give the query user=u1&date=&page=2, and a null date becomes the text "null".
     * setDoOutput(true) makes HttpURLConnection send a POST whose body is the user followed by a
     * line break.
     */
    public String getData(String date,String user,int cupage){
        String newData = new String();

        String link="https://api.example/ma/withhistory.php?user="+user+"&date="+date+"&page="+cupage;

        HttpURLConnection con = null;
        try {

            URL url = new URL(link);
            con = (HttpURLConnection) url.openConnection();

            con.setDoOutput(true);
            PrintWriter out = new PrintWriter(con.getOutputStream());

            out.println(user);

            out.close();
            BufferedReader in = new BufferedReader(new InputStreamReader(
                            con.getInputStream()));
            String line = null;
            while ((line = in.readLine()) != null) {
                // Lines are joined without separators, which is harmless for single-line JSON.
                newData += line;
            }
            in.close();

        } catch (MalformedURLException e) {
            // On any exception the method still returns whatever was read before the failure.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, so the connection is always released.
            if (con != null) con.disconnect();
        }

        if(newData.length()==0){
            // Callers never get null or an empty string; "0" then fails JSON parsing in the tasks.
            newData = "0";
        }

        return newData;
    }
}

/*
 * Home screen for a logged-in user. onCreate sends anyone whose stored "mob" is "no" back to
 * MainActivity, subscribes to the "all" topic, and posts any stored "recent_token" through
 * tokenUpdate on a worker thread. On each onResume with a mobile or Wi-Fi connection, a worker
 * thread refreshes "point" and "wmob" through getData and getWhatsAppNo; showP and contactUs later
 * read those cached values. The View and MenuItem handlers mostly open other screens, logOut
 * clears the login keys, and three helpers build notifications on their own channels.
 */
package com.alvomex.sattazon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MainMenu extends AppCompatActivity {
    private String data;
    SharedPreferences pref;
    ProgressDialog pDialog;
    /**
     * Held in a field so that the balance popup's button listeners can dismiss it.
     */
    Dialog dialog;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainmenu);
        // Reads the same "MyPref" store that MainActivity writes at login.
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        final String mobile = pref.getString("mob", "no");
        // The default "no" is also the value logOut writes, so a fresh install and a logged-out
        // user are both redirected.
        if (mobile.equals("no")) {
            startActivity(new Intent(MainMenu.this, MainActivity.class));
            finish();
            // Needed because finish() does not stop onCreate; without it the token update below
            // would still run.
            return;
        }
        FirebaseMessaging.getInstance().subscribeToTopic("all");
        final String recent_token = pref.getString("recent_token", "");
        // Trimming means a token made only of whitespace is treated as absent.
        if(recent_token.trim().length() > 0){
            Log.d("MainMenu", "recent_token present");
            // The upload blocks, so it runs on its own thread; its reply is ignored.
            new Thread() {
                public void run() {
                    tokenUpdate(mobile, recent_token);
                }
            }.start();
        }
    }
    /**
     * Configures the view with id webview (JavaScript, DOM storage, file and content access, wide
     * viewport, 50 percent initial zoom, and a custom user agent built from the Android release
     * and device model), then loads url. Any exception is swallowed, so a missing view simply
     * leaves nothing loaded.
     */
    public void getweb(String url) {
        try {
            WebView webview = (WebView) this.findViewById(R.id.webview);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setSavePassword(true);
            webview.getSettings().setSaveFormData(true);
            webview.getSettings().setAllowFileAccess(true);
            webview.getSettings().setAllowContentAccess(true);
            webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webview.getSettings().setUseWideViewPort(true);
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.setInitialScale(50);
            String phoneModel = Build.MODEL;
            String androidversion = Build.VERSION.RELEASE;
            webview.getSettings().setUserAgentString("webapp.example App V1.0.1 Beta (Android " + androidversion + "; en-us; " + phoneModel + ") WebApp Android Browser");
            webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            webview.getSettings().setDomStorageEnabled(true);
            webview.requestFocus();
            webview.requestFocusFromTouch();
            webview.loadUrl(url);
        } catch (Exception ig) {}
    }
    /**
     * Asks the balance endpoint for user's points, sending the number in both the query string and
     * the POST body. Lines are joined without breaks, and "0" is returned on failure or an empty
     * reply, so onResume stores "0" as the balance when the request fails.
     */
    public String getData(String user) {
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
    /**
     * Same request pattern against the contact-number endpoint; a failure yields "0", which
     * onResume stores as "wmob" and contactUs later puts into the chat link.
     */
    public String getWhatsAppNo(String user) {
        String result = new String();
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://gameserver.example/ma/getwmob.php?user=" + user);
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
    /**
     * Returning true makes the inflated menu visible.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }
    /**
     * Takes a MenuItem so it can be bound as a menu item's click handler.
     */
    public void ItemAbout(MenuItem item) {
        startActivity(new Intent(MainMenu.this, About.class));
    }
    /**
     * Shows the same non-dismissable confirmation as onBackPressed before finishing.
     */
    public void ItemExit(MenuItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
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
     * Shows the cached "point" and "mob" values, not a fresh fetch, so the balance is as of the
     * last onResume refresh or the login, with "0" if none was stored. Because the popup is not
     * cancelable, only the close button or the add-funds button closes it, and the latter
     * dismisses it before opening AddFundsActivity.
     */
    public void showP(MenuItem item) {
        final String point = pref.getString("point", "0");
        final String user = pref.getString("mob","no");
        dialog = new Dialog(MainMenu.this, R.style.Theme_AppCompat_Dialog);
        dialog.setContentView(R.layout.point);
        dialog.setCancelable(false);
        TextView userna = (TextView) dialog.findViewById(R.id.usern);
        userna.setText("User Id: " + user);
        TextView pointshow = (TextView) dialog.findViewById(R.id.pointshow);
        pointshow.setText(point);
        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.cancelPoint);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button addpoint = (Button) dialog.findViewById(R.id.addMoney2);
        addpoint.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(MainMenu.this, AddFundsActivity.class);
                startActivity(i);
            }
        });
        dialog.show();
    }
    public void cPass(View view) {
        startActivity(new Intent(MainMenu.this, ChangePass.class));
    }
    public void contactUs(View view){
        // Falls back to "no" when onResume has not yet stored a number.
        String toNumber = pref.getString("wmob","no");
        String url = "https://api.whatsapp.com/send?phone=" + toNumber;
        try {
            PackageManager pm = getPackageManager();
            // getPackageInfo throws NameNotFoundException when the WhatsApp package is absent, so
            // the link is opened only if the app is installed; otherwise the toast is shown.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "Whatsapp app not installed in your phone", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    public void addMoney(View view) {
        startActivity(new Intent(MainMenu.this,AddFundsActivity.class));
    }
    public void singleP(View view) {
        startActivity(new Intent(MainMenu.this, Single.class));
    }
    /**
     * Writes "no" to exactly the two keys MainActivity checks, so the next launch shows the login
     * form, while "point" and "wmob" stay stored. commit is synchronous, so the new MainActivity
     * already reads the cleared values.
     */
    public void logOut(View view) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("mob", "no");
        editor.putString("cotp", "no");
        editor.commit();
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("leadId", "");
        startActivity(intent);
    }
    /**
     * Posts a single notification with id 0 on channel "CH_ID", so it replaces an earlier one with
     * the same id; tapping it reopens MainActivity.
     */
    private void sendMyNotification(String message) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire only once; CLEAR_TOP removes activities above
        // an existing MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        // Sound taken from a bundled raw resource, addressed by its id
        Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131623936");
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "CH_ID")
                .setSmallIcon(R.drawable.ic_satta)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent);
        Log.d("soundUri", "1 : " + soundUri);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(soundUri != null) {
                Log.d("soundUri", "2 : " + soundUri);
                // From Android O on, sound and vibration come from the channel, so the custom
                // sound is attached to the channel here, and the builder's setSound only takes
                // effect on older versions.
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
                AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build();
                String CHANNEL_ID = "CH_ID";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Testing_Audio", importance);
                notificationChannel.setSound(soundUri, audioAttributes);
                // Once a channel exists, Android keeps its original sound, so changing soundUri
                // later does not alter an already-created "CH_ID" channel.
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        notificationManager.notify(0, notificationBuilder.build());
    }
    /**
     * Builds a notification that stays after being tapped (auto-cancel off) and uses id 0, the
     * same id as sendMyNotification, so each replaces the other. A channel id is attached only on
     * O and later, where channel "10001" is created first.
     */
    public void createNotification(String mTitle, String aMessage) {
        final int NOTIFY_ID = 0;
        String id = "10001";
        String name = "NOTIFICATION_CHANNEL_NAME";
        Intent intent;
        PendingIntent pendingIntent;
        NotificationCompat.Builder builder;
        NotificationManager notificationManager;
        intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT reuses any matching pending intent and replaces its extras.
        pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_satta);
        builder.setContentTitle(mTitle).setContentText(aMessage).setAutoCancel(false).setSound(Settings.System.DEFAULT_NOTIFICATION_URI).setContentIntent(pendingIntent);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // Values alternate wait and vibrate times in milliseconds, starting with a wait: 100
            // ms off, 200 on, 300 off, and so on, for 2800 ms in total.
            notificationChannel.setVibrationPattern(new long[] { 100, 200, 300, 400, 500, 400, 300, 200, 400 });
            builder.setChannelId(id);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(NOTIFY_ID, builder.build());
    }
    /**
     * Unlike the other two helpers, this one uses the caller's context, notification id and tap
     * intent. The intent is wrapped by TaskStackBuilder, and BigTextStyle shows the full summary
     * when the notification is expanded. Channel "channel-01" is created before the notification
     * is posted on O and later.
     */
    public void showNotification(Context context, int aId, String aTitle, String aSummary, Intent aIntent) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel("channel-01", "Channel Name", NotificationManager.IMPORTANCE_HIGH));
        }
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "channel-01")
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setContentTitle(aTitle)
                .setContentText(aSummary)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(aSummary))
                .setSound(soundUri)
                .setAutoCancel(true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(aIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager.notify(aId, mBuilder.build());
    }
    public void historyV(View v) {
        startActivity(new Intent(MainMenu.this, History.class));
    }
    public void jodiV(View v) {
        startActivity(new Intent(MainMenu.this, Jodi.class));
    }
    public void withV(View v) {
        startActivity(new Intent(MainMenu.this, Withdraw.class));
    }
    /**
     * Passes a "title" and a "url" extra to WebviewActivity.
     */
    public void recordChart(View v) {
        Intent i = new Intent(MainMenu.this, WebviewActivity.class);
        i.putExtra("title", "Record Chart");
        i.putExtra("url", "https://gameserver.example/app-chart.php");
        startActivity(i);
    }
    public void guessingForum(View v) {
        Intent i = new Intent(MainMenu.this, WebviewActivity.class);
        i.putExtra("title", "Guessing Forum");
        i.putExtra("url", "https://gameserver.example");
        startActivity(i);
    }
    public void resV(View v) {
        startActivity(new Intent(MainMenu.this, Result.class));
    }
    /**
     * Tries the mobile network first, then Wi-Fi, and returns true only if one of them is
     * CONNECTED. Any other network type gives false, and so does any exception.
     */
    public boolean isNetworkOnline() {
        boolean status = false;
        try {
            ConnectivityManager cn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nf = cn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (nf != null && nf.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                nf = cn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (nf != null && nf.getState() == NetworkInfo.State.CONNECTED) {
                    status = true;
                } else {
                    status = false;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return status;
    }
    /**
     * Runs every time the screen comes to the front, including on return from AddFundsActivity, so
     * showP sees a refreshed balance. When offline, nothing is fetched and the previously cached
     * values stay.
     */
    protected void onResume() {
        super.onResume();
        if (isNetworkOnline()) {
            new Thread() {
                public void run() {
                    String user = pref.getString("mob", "no");
                    // Both requests run in turn on this one worker thread; each yields "0" on
                    // failure, and that value is then stored.
                    String res = getData(user);
                    String res1 = getWhatsAppNo(user);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("point", res);
                    editor.putString("wmob", res1);
                    // commit blocks while it writes, which is acceptable here because this runs on
                    // the worker thread.
                    editor.commit();
                }
            }.start();
        }
    }
    /**
     * Same confirmation as ItemExit; Yes finishes the screen and No only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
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
     * Joins the values into u=…&t=…& and posts them through sendHttpReq; onCreate ignores the
     * returned reply.
     */
    public String tokenUpdate(String n, String tok) {
        String req = "u=" + n + "&t=" + tok + "&";
        return sendHttpReq(req);
    }
    /**
     * Same blocking POST-and-read pattern as the other requests, aimed at the token-update
     * endpoint. Errors are printed and swallowed, and an empty result becomes "0".
     */
    public String sendHttpReq(String data) {
        String result = new String();
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://gameserver.example/ma/tokenupdate.php");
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
            if (conn != null) conn.disconnect();
        }
        if (result.length() == 0) {
            result = "0";
        }
        return result;
    }
}

/*
 * Static helpers shared by the screens: a connectivity check, lenient integer parsing, the stored
 * mobile lookup, form encoding, and a blocking POST that returns the whole reply as one string.
 * sendHttpRequest does network I/O on the calling thread, so ChangePass and Single call it from a
 * new thread.
 */
package com.alvomex.sattazon.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Util {
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False both when there is no active network and when one exists but is not connected.
        return info != null && info.isConnected();
    }

    // 0 when the text is not a whole number
    public static int parseIntegerValue(String value) {
        try {
            // Trims first, so " 42 " gives 42, while "4.5" or "" gives 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getMobileNo(Context context) {
        return context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("mob", "no");
    }

    // Form-encodes a request value, so that '&', '=' or '+' in it reach the server as typed
    public static String encode(String value) {
        try {
            // String.valueOf turns a null into the text "null" before it is encoded.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    // Posts one form line, as the other screens do; "0" when nothing came back
    public static String sendHttpRequest(String link, String data) {
        String result = "";
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(link).openConnection();
            conn.setDoOutput(true);
            PrintWriter out = new PrintWriter(conn.getOutputStream());
            out.println(data);
            out.close();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String s;
            while ((s = in.readLine()) != null) {
                // Lines are joined with no separator, so a reply of two lines "a" and "b" comes
                // back as "ab".
                result = result.concat(s);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        // An IOException leaves the result empty, as an empty body does, and both become "0",
        // which callers show as no connection.
        return result.length() == 0 ? "0" : result;
    }
}

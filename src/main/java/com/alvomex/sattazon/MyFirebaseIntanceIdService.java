/*
 * Each token refresh starts a background thread that reads the current Firebase instance ID token
 * and saves it in the "MyPref" preferences under "recent_token". The thread then reads the stored
 * mobile number "mob" and sends it with the token to the token update endpoint. tokenUpdate builds
 * the form body, and sendHttpReq POSTs it. sendHttpReq returns the reply lines joined together, or
 * "0" when nothing was read.
 */
package com.alvomex.sattazon;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MyFirebaseIntanceIdService extends FirebaseInstanceIdService {
    private static final String REG_TOKEN = "REG_TOKEN";
    SharedPreferences pref;

    @Override
    public void onTokenRefresh() {
        // The token lookup and the HTTP request both block, so they run on their own thread
        // instead of inside the callback.
        Thread tokenThread = new Thread() {
            public void run() {
                String recent_token = FirebaseInstanceId.getInstance().getToken();

                Log.d("recent_token",recent_token+"");

                pref = getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("recent_token", recent_token);
                editor.commit();

                // When no mobile number has been stored, the literal "no" is sent as the user
                // value.
                String mob = pref.getString("mob", "no");

                tokenUpdate(mob,recent_token);

                Log.d(REG_TOKEN, recent_token);

            }
        };
        tokenThread.start();
    }
    public String tokenUpdate(String mob,String recent_token) {
        // Example: mob "9876543210" and token "abc" give the body "u=9876543210&t=abc&".
        final String request = "u=" + mob + "&t=" +recent_token + "&";

        return sendHttpReq(request);
    }
    public String sendHttpReq(String v) {
        String response = new String();

        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL("https://api.example/ma/tokenupdate.php");
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // Enabling output makes HttpURLConnection send the body as a POST.
            httpURLConnection.setDoOutput(true);
            PrintWriter out = new PrintWriter(httpURLConnection.getOutputStream());
            // println appends a line separator after the body.
            out.println(v);
            out.close();

            BufferedReader in = new BufferedReader(new InputStreamReader(
                    httpURLConnection.getInputStream()));

            String decodedString;

            // readLine strips line breaks, so a multi-line reply comes back as one string with no
            // separators.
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

        // A failed connection leaves response empty as well, so both an empty reply and an I/O
        // error return "0".
        if (response.length() == 0) {
            response = "0";
        }
        return response;
    }
}

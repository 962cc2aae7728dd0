/*
 * Registers a new account. The sign-up button checks for a name, a 10-character mobile starting
 * with 6 to 9, and a non-empty password, then calls createUser. createUser shows a blocking
 * progress dialog and, on a worker thread, sends the form values, the Firebase token and any OTP
 * to the registration endpoint. A JSON reply with "status" true saves the login in preferences and
 * opens MainMenu. Otherwise the server's "msg" is toasted, and when "otp_status" is true
 * ConfirmOtp is opened for a result, whose code is kept in otp for a second createUser call.
 * handler is created with the activity on the main thread, so Runnables posted to it from the
 * worker run on the UI thread.
 */
package com.alvomex.sattazon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUp extends AppCompatActivity {
    private static final String MOBILE_EXIST = "5";
    private static final String EMAIL_EXIST = "6";
    private Handler handler = new Handler();
    private static final String USERSU = "1";
    private static final String WEBE = "4";
    /**
     * Matches the "0" that sendHttpRequest returns for an empty reply or a failed request, so it
     * marks a network failure.
     */
    private static final String NET_FAILED = "0";
    EditText name, email, mobile, pwd;
    private ProgressDialog pDialog;
    SharedPreferences pref;
    /**
     * Empty until ConfirmOtp returns a code. Every registration request sends it as the otp
     * parameter.
     */
    String otp="";
    /**
     * Request code used to recognise the ConfirmOtp result in onActivityResult.
     */
    int REQUEST_OTP_VERIFY = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);

        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        name = (EditText) findViewById(R.id.name);
        email = (EditText) findViewById(R.id.email);
        mobile = (EditText) findViewById(R.id.mobile);
        pwd = (EditText) findViewById(R.id.password);

        Button signup = (Button) findViewById(R.id.signup);

        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EditText.length() counts the characters currently entered. Email is not checked
                // and may be empty.
                if (name.length() <= 0) {
                    Toast.makeText(getApplicationContext(), "Enter Your Full Name.", Toast.LENGTH_LONG).show();
                } else if (mobile.length() <= 0) {
                    Toast.makeText(getApplicationContext(), "Enter Your Mobile No.", Toast.LENGTH_LONG).show();
                } else if ((mobile.length() < 10) || (mobile.length() > 10)) {
                    Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile No.", Toast.LENGTH_LONG).show();
                } else if (pwd.length() <= 0) {
                    Toast.makeText(getApplicationContext(), "Enter Your Password.", Toast.LENGTH_LONG).show();
                } else {
                    // After the length check, the first digit must be 6, 7, 8 or 9. For example,
                    // "5123456789" is rejected.
                    if (!isValidMobile(mobile.getText().toString())) {
                        Toast.makeText(getApplicationContext(), "Please Enter Valid Mobile No.", Toast.LENGTH_LONG).show();
                    } else {
                        createUser();
                    }
                }
            }
        });

        // Each field becomes focusable when touched. Returning false lets the normal touch
        // handling, such as cursor placement and the keyboard, still happen.
        name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });
        email.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });
        mobile.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });
        pwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });
    }

    /**
     * Only the first character is checked; the rest of the string is not examined here.
     */
    private Boolean isValidMobile(String phone) {
        if (phone.startsWith("9") || phone.startsWith("8") || phone.startsWith("7") || phone.startsWith("6")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the OTP screen resubmits; any other result leaves the form
        // waiting.
        if (requestCode == REQUEST_OTP_VERIFY) {
            if (resultCode == RESULT_OK) {
                otp = data.getStringExtra("otp");
                Log.d("result" ,"result : otp received");
                // Resubmits the same form values, now with the received OTP.
                createUser();
            }
        }
    }

    public void createUser() {
        // Each call builds a new non-cancelable dialog, so the user can't use the form until it is
        // dismissed.
        pDialog = new ProgressDialog(SignUp.this);
        pDialog.setMessage("Please Wait, Creating Your Account...");
        pDialog.setCancelable(false);
        pDialog.show();

        Thread signupThread = new Thread() {
            String result = new String();

            public void run() {
                String recent_token = FirebaseInstanceId.getInstance().getToken();

                result = regUser(mobile.getText().toString(), pwd.getText().toString(), name.getText().toString(), email.getText().toString(), recent_token,otp);

                // The dismissal and the alert touch the UI, so they are posted to the main thread
                // through handler.
                if (result == null || result.equals(NET_FAILED)) {
                    handler.post(new Runnable() {
                        public void run() {
                            if (pDialog.isShowing())
                                pDialog.dismiss();

                            AlertDialog.Builder altBx = new AlertDialog.Builder(SignUp.this);
                            altBx.setMessage("No Internet Connection, Please Try Again Later");
                            altBx.setPositiveButton("OK", null);
                            altBx.show();
                        }
                    });
                } else {
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                    JSONObject jsonObjectRes = null;
                    try {
                        // A reply that is not JSON throws here. The dialog is already dismissed,
                        // and no message is shown.
                        jsonObjectRes = new JSONObject(result);
                        Log.d("jsonObjectRes", jsonObjectRes.toString() + "");

                        // optBoolean gives false when the key is missing or not a boolean, so a
                        // reply without "status" counts as a failure.
                        Boolean status = jsonObjectRes.optBoolean("status");
                        Boolean otpNeed = jsonObjectRes.optBoolean("otp_status");
                        final String msg = jsonObjectRes.optString("msg");
                        // On success the "cotp" and "acvt" flags become "yes", the mobile number
                        // is stored as "mob" and goes to MainMenu as the "sess" extra.
                        if(status) {
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("mob", mobile.getText().toString());
                            editor.putString("cotp", "yes");
                            editor.putString("acvt", "yes");
                            editor.commit();
                            Intent i = new Intent(SignUp.this, MainMenu.class);
                            i.putExtra("sess", mobile.getText().toString());
                            startActivity(i);
                            finish();
                        }
                        else{
                            // The toast and the activity start need the main thread, so they are
                            // posted through handler.
                            handler.post(new Runnable() {
                                public void run() {
                                    Toast.makeText(SignUp.this, msg, Toast.LENGTH_LONG).show();
                                    // ConfirmOtp's result comes back to onActivityResult under
                                    // REQUEST_OTP_VERIFY, which then calls createUser again.
                                    if (otpNeed) {
                                        startActivityForResult(new Intent(SignUp.this, ConfirmOtp.class), REQUEST_OTP_VERIFY);
                                    }
                                }
                            });


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        };
        signupThread.start();
    }

    /**
     * Example: mobile "9876543210" and pass "a&b" start the body as
     * "mobile=9876543210&pass=a%26b&name=". The body always ends with "&".
     */
    public String regUser(String mobile, String pass, String name, String email,String dev_id,String otp) {
        final String request = "mobile=" + encode(mobile) + "&pass=" + encode(pass) + "&name=" + encode(name) + "&email=" + encode(email)+"&dev_id="+encode(dev_id)+"&otp="+encode(otp)+"&";

        return sendHttpRequest(request);
    }

    // Form-encodes a request value so characters like '&' or '+' reach the server intact
    private static String encode(String value) {
        try {
            // UTF-8 is always supported, so the fallback is not expected to run. String.valueOf
            // turns a null value, such as a missing token, into the text "null". Spaces become
            // "+".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * POSTs the body and joins the reply lines. It returns "0" for an empty reply or any failure,
     * which createUser shows as no internet connection.
     */
    public String sendHttpRequest(String v) {
        String response = new String();

        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL("https://api.example/ma/reg_new.php");
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoOutput(true);
            PrintWriter out = new PrintWriter(httpURLConnection.getOutputStream());
            out.println(v);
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
}

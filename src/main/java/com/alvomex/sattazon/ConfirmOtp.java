/*
 * Collects the one-time code, returns it to the calling activity through setResult, then closes.
 * An empty field only shows a toast and keeps the screen open.
 */
package com.alvomex.sattazon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Asks for the OTP sent by SMS and hands it back to SignUp as the "otp" extra.
 */
public class ConfirmOtp extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_otp);
        final EditText otp = (EditText) findViewById(R.id.otp);
        Button verify = (Button) findViewById(R.id.verify);
        verify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (otp.length() <= 0) {
                    Toast.makeText(getApplicationContext(), "Enter The OTP.", Toast.LENGTH_LONG).show();
                } else {
                    Intent i = new Intent();
                    i.putExtra("otp", otp.getText().toString());
                    // RESULT_OK with the "otp" extra is the caller's only sign that a code was
                    // entered. Leaving with back gives the default cancelled result and no data.
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        });
    }
}

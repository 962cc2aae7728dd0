package com.alvomex.sattazon;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alvomex.sattazon.Utils.Util;
import com.alvomex.sattazon.models.response.ResGetSettings;
import com.alvomex.sattazon.models.response.ResPaymentRequest;
import com.alvomex.sattazon.rest.ApiClient;
import com.alvomex.sattazon.rest.ApiInterface;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddFundsActivity extends AppCompatActivity {
    /**
     * Set from the input on each submit click and read later in upiPaymentDataOperation, so the
     * amount reported to the server is the one typed at the last click.
     */
    String amount;
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult's
     * switch.
     */
    final int UPI_PAYMENT=0;
    /**
     * Empty until getSettings succeeds, then whatever the settings body holds, which may be null;
     * the click handler checks both cases.
     */
    String upi_id="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_funds);
        Toolbar myToolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final EditText etAmount=findViewById(R.id.etAmount);

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amount=etAmount.getText().toString();
                // Connectivity is checked before any validation, so no amount message appears
                // while offline.
                if(Util.isConnected(AddFundsActivity.this)) {
                    if(amount.trim().length()==0){
                        Toast.makeText(AddFundsActivity.this, "Please enter Amount!", Toast.LENGTH_LONG).show();
                    }else if(Util.parseIntegerValue(amount)<50){
                        Toast.makeText(AddFundsActivity.this, "Please enter minimu 50 Rs.", Toast.LENGTH_LONG).show();
                    }else {
                        // upi_id is still empty if the settings call failed or has not returned
                        // yet, so that case ends in the admin message rather than a payment.
                        if (upi_id!=null) {
                            if(upi_id.trim().length()>0) {
                                payUsingUpi(amount, upi_id, "App User", "Fund Request");
                            }else{
                                showToast("Soething went wrong. Please contact Admin!");
                            }
                        }else{
                            Toast.makeText(AddFundsActivity.this, "Soething went wrong. Please contact Admin!", Toast.LENGTH_LONG).show();
                        }
                    }
                }else{
                    Toast.makeText(AddFundsActivity.this, "No Internet Connection!!", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The non-cancelable progress dialog shown by getSettings stays on screen until the reply
        // arrives.
        getSettings();
    }
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
    private void getSettings() {
        // Dismissed in both callbacks, so it closes on a reply and on a failure.
        final ProgressDialog loading = ProgressDialog.show(this, "", "Please wait...", false, false);
        //Creating an object of our api interface
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        //defining the call
        Call<ResGetSettings> call = api.getSettings();
        //calling the api
        call.enqueue(new Callback<ResGetSettings>() {

            @Override
            public void onResponse(Call<ResGetSettings> call, Response<ResGetSettings> response) {
                //if there is a response
                loading.dismiss();

                Log.d("res" ,response.code()+" , "+response.message());
                // A non-2xx reply leaves upi_id unchanged; only the logged code records it.
                if (!response.isSuccessful())
                {

                } else {
                    // The id is taken only when the body's status flag is true.
                    if (response.body().getStatus()) {
                          upi_id=response.body().getUpi_id();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResGetSettings> call, Throwable t) {
                //if error occurs
                loading.dismiss();

                Log.e("CallApi", t.toString());


            }
        });
    }
    /**
     * Sends the stored mobile number, the amount and the UPI reference to the server; the screen
     * closes only when the reply's status is true, otherwise it stays open with the server's
     * message shown.
     */
    private void submitPaymentRequest(String amount,String txnId) {


        final ProgressDialog loading = ProgressDialog.show(this, "", "Please wait...", false, false);
        //Creating an object of our api interface
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        //defining the call
        Call<ResPaymentRequest> call = api.addPaymentRequest(Util.getMobileNo(this), amount,txnId);
        //calling the api
        call.enqueue(new Callback<ResPaymentRequest>() {

            @Override
            public void onResponse(Call<ResPaymentRequest> call, Response<ResPaymentRequest> response) {
                //if there is a response
                loading.dismiss();

                Log.d("res" ,response.code()+" , "+response.message());
                if (!response.isSuccessful())
                {

                } else {

                    // The server's message is shown for both outcomes, before the status decides
                    // whether to finish.
                    Toast.makeText(AddFundsActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                        if (response.body().getStatus()) {
                            finish();
                        }
                }
            }

            @Override
            public void onFailure(Call<ResPaymentRequest> call, Throwable t) {
                //if error occurs
                loading.dismiss();

                Log.e("CallApi", t.toString());


            }
        });

    }
    //on below line we are creating a function to make payment via UPI.
    void payUsingUpi(  String amount, String upiId, String name, String note) {
        //on below line we are creating a uri
        Uri uri = Uri.parse("upi://pay").buildUpon()
                .appendQueryParameter("pa", upiId)
                .appendQueryParameter("pn", name)
                .appendQueryParameter("tn", note)
                .appendQueryParameter("am", amount)
                .appendQueryParameter("cu", "INR")
                .appendQueryParameter("mc", "")
                .appendQueryParameter("tr", "25584584")
                .build();


        // The link carries the payee id, payee name, note, amount and currency as query
        // parameters, and appendQueryParameter encodes each value.
        Intent upiPayIntent = new Intent(Intent.ACTION_VIEW);
        upiPayIntent.setData(uri);
        // will always show a dialog to user to choose an app
        Intent chooser = Intent.createChooser(upiPayIntent, "Pay with");
        // check if intent resolves
        if (null != chooser.resolveActivity(getPackageManager())) {
            // The payment app's reply comes back to onActivityResult under UPI_PAYMENT.
            startActivityForResult(chooser, UPI_PAYMENT);
        } else {
            Toast.makeText(AddFundsActivity.this, "No UPI app found, please install one to continue", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case UPI_PAYMENT:
                // RESULT_OK or result code 11 counts as a returned reply; any other code, such as
                // a back press, goes down the "nothing" path.
                if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                    if (data != null) {
                        // If the "response" extra is missing, trxt is null and
                        // upiPaymentDataOperation replaces it with "discard".
                        String trxt = data.getStringExtra("response");
                        Log.d("UPI", "onActivityResult: " + trxt);
                        ArrayList<String> dataList = new ArrayList<>();
                        dataList.add(trxt);
                        upiPaymentDataOperation(dataList);
                    } else {
                        Log.d("UPI", "onActivityResult: " + "Return data is null");
                        ArrayList<String> dataList = new ArrayList<>();
                        // "nothing" contains no '=', so parsing treats it as a cancellation.
                        dataList.add("nothing");
                        upiPaymentDataOperation(dataList);
                    }
                } else {
                    //when user simply back without payment
                    Log.d("UPI", "onActivityResult: " + "Return data is null");
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing");
                    upiPaymentDataOperation(dataList);
                }
                break;
        }
    }
    /**
     * Parses a reply such as "txnId=1&Status=SUCCESS&ApprovalRefNo=77" by splitting on '&' and
     * then on '=', comparing keys without regard to case; this example gives status "success" and
     * reference "77". A success status wins over the cancel marker because it is tested first.
     */
    private void upiPaymentDataOperation(ArrayList<String> data) {
        if (Util.isConnected(this)) {
            // Only the first element is read; every caller in onActivityResult passes a one-item
            // list.
            String str = data.get(0);
            Log.d("UPIPAY", "upiPaymentDataOperation: "+str);
            String paymentCancel = "";
            if(str == null) str = "discard";
            String status = "";
            String approvalRefNo = "";
            // For example, "nothing" splits into one piece with no '=', so paymentCancel is set
            // and status stays empty.
            String response[] = str.split("&");
            for (int i = 0; i < response.length; i++) {
                String equalStr[] = response[i].split("=");
                if(equalStr.length >= 2) {
                    if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                        status = equalStr[1].toLowerCase();
                    }
                    else if (equalStr[0].toLowerCase().equals("ApprovalRefNo".toLowerCase()) || equalStr[0].toLowerCase().equals("txnRef".toLowerCase())) {
                        // If both ApprovalRefNo and txnRef appear, the one later in the string
                        // wins.
                        approvalRefNo = equalStr[1];
                    }
                }
                else {
                    paymentCancel = "Payment cancelled by user.";
                }
            }

            if (status.equals("success")) {
                //Code to handle successful transaction here.
                Toast.makeText(AddFundsActivity.this, "Transaction successful.", Toast.LENGTH_SHORT).show();
                Log.d("UPI", "responseStr: "+approvalRefNo);
                // Reports the amount field from the last click, not a value from the reply; the
                // reference is sent empty if the reply had none.
                submitPaymentRequest(amount,approvalRefNo);
            }
            else if("Payment cancelled by user.".equals(paymentCancel)) {
                Toast.makeText(AddFundsActivity.this, "Payment cancelled by user.", Toast.LENGTH_SHORT).show();
            }
            else {
                // Reached when a status other than success came back and every piece had '=', for
                // example "Status=FAILURE".
                Toast.makeText(AddFundsActivity.this, "Transaction failed.Please try again", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(AddFundsActivity.this, "Internet connection is not available. Please check and try again", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the toolbar's up arrow, goes back.
        onBackPressed();
        return true;
    }
}

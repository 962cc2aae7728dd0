/*
 * Declares two endpoints relative to the client's base URL: a GET for the settings and a
 * form-encoded POST that sends the mobile, amount and transaction id as fields.
 */
package com.alvomex.sattazon.rest;

import com.alvomex.sattazon.models.response.ResGetSettings;
import com.alvomex.sattazon.models.response.ResPaymentRequest;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ApiInterface {
    @GET("settings.php")
    Call<ResGetSettings> getSettings();

    @FormUrlEncoded
    @POST("add_payment_request.php")
    Call<ResPaymentRequest> addPaymentRequest(@Field("mobile") String mobile, @Field("amount") String amount, @Field("txn_id") String txnId);
}

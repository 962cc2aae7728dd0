/*
 * Builds one shared Retrofit instance with the base URL and a Gson converter the first time it is
 * requested, and returns that same instance on later calls.
 */
package com.alvomex.sattazon.rest;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    public static final String BASE_URL = "https://api.example/ma/";
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        if (retrofit == null) {
            // Bound to the main looper, so each callback is posted to the main thread, whichever
            // thread enqueued the call.
            final Handler handler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // callbacks run on the main thread, where they show toasts and close the screen
                    .callbackExecutor(new Executor() {
                        public void execute(Runnable r) {
                            handler.post(r);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}

/*
 * Shows a web page in an AdvancedWebView below a toolbar with an up arrow. The page title and URL
 * come from the "title" and "url" intent extras. The activity passes its resume, pause and destroy
 * callbacks on to the view, so the view pauses and releases its resources together with the
 * activity.
 */
package com.alvomex.sattazon;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ProgressBar;

import im.delight.android.webview.AdvancedWebView;

public class WebviewActivity extends AppCompatActivity {
    AdvancedWebView webview;
    ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webview = (AdvancedWebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Both extras are read as Serializable and cast to String; a missing extra gives null.
        String title = (String) getIntent().getSerializableExtra("title");
        String url = (String) getIntent().getSerializableExtra("url");

        getSupportActionBar().setTitle(title);

        webview.loadUrl(url);

    }

    @Override
    protected void onResume() {
        super.onResume();
        webview.onResume();
    }

    @Override
    protected void onPause() {
        // The view is paused before the activity's own pause handling runs.
        webview.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The view is destroyed before the activity finishes tearing down.
        webview.destroy();
        super.onDestroy();
    }
}

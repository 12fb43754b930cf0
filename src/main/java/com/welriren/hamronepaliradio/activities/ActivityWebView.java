package com.welriren.hamronepaliradio.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.welriren.hamronepaliradio.R;

/**
 * Shows the page whose address MainActivity passes as the "extra" string, e.g.
 * file:///android_asset/rashifal.html.
 */
public class ActivityWebView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        WebView webView = findViewById(R.id.webView);
        // The address is loaded exactly as passed. No WebView settings are changed here, so the
        // defaults apply.
        webView.loadUrl(getIntent().getStringExtra("extra"));
    }
}

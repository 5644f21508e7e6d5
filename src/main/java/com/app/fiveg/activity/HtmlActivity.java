/*
 * Fills the screen with a WebView that loads one bundled HTML page.
 */
package com.app.fiveg.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows the page named by the int extra "value" from the app's assets: 1001 privacy policy,
 * 1002 disclaimer, 1003 terms, 1005 FAQ.
 */
public class HtmlActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // Without the extra, the default 1005 loads the FAQ page. Any other number loads
        // "<number>.html", whether or not that asset exists.
        webView.loadUrl("file:///android_asset/" + getIntent().getIntExtra("value", 1005) + ".html");
    }
}

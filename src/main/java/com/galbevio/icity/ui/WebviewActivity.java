/*
 * Reuses the license screen's layout for any page; JavaScript is on, the toolbar's back icon
 * closes the screen, and the URL is loaded once in onCreate.
 */
package com.galbevio.icity.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galbevio.icity.R;

/**
 * Shows the page of the URL_FLAG extra in a web view; links stay inside it, and the title shows
 * the page title.
 */
public class WebviewActivity extends GalbevioActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eula_user_license_activity);
        // Final so the chrome client below can write the page title into it.
        final TextView titleText = (TextView) findViewById(R.id.navigation_title);
        WebView webView = (WebView) findViewById(R.id.main_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links clicked in the page load in this view rather than going
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleText.setText(title);
            }
        });
        // The toolbar comes from the parent activity and may be null, in which case no back icon
        // is set.
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.icon_fallback_white);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        String url = getIntent().getStringExtra("URL_FLAG");
        // Without the extra the web view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}

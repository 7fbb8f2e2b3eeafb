/*
 * Fills the screen with a WebView that renders the HTML text of a string resource.
 */
package com.lorvelio.sender.filetransfer.sharefile.splashdata.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.lorvelio.sender.filetransfer.sharefile.R;

import app.ui.activities.HostWindow;

/**
 * Shows the privacy policy in a WebView.
 */
public class WebActivity extends HostWindow {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        WebView webView = new WebView(this);
        setContentView(webView);
        // A null base URL makes the page load as about:blank, and the history URL is left null
        // too.
        webView.loadDataWithBaseURL(null, getString(R.string.privacy_policy_text), "text/html", "UTF-8", null);
    }
}

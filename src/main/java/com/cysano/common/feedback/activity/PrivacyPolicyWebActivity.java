package com.cysano.common.feedback.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page at the address it was opened with, such as the user agreement or the privacy
 * policy.
 */
public class PrivacyPolicyWebActivity extends Activity {

    private static final String EXTRA_URL = "url";

    public static void present(Context context, String url) {
        Intent intent = new Intent(context, PrivacyPolicyWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}

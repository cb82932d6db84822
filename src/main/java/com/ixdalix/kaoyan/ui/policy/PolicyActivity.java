/*
 * Displays one of three bundled HTML policy pages in a WebView, picking both the title and the
 * asset from the "extra_policy_type" intent extra. onCreate sets the title, wires the back button,
 * then configures and loads the WebView kept in a field, and onDestroy destroys that view.
 */
package com.ixdalix.kaoyan.ui.policy;

import app.animation.ClickListener;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalix.kaoyan.R;

import base.BaseActivity;

public final class PolicyActivity extends BaseActivity {

    public static final int DEFAULT_FLAG = 0;

    public WebView webView;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_policy);

        String type = getIntent().getStringExtra("extra_policy_type");
        // A missing extra falls back to the privacy type, and any unrecognised value also ends in
        // the privacy branches below.
        if (type == null) type = "type_privacy";

        String titleText;
        if (type.equals("type_user")) {
            titleText = getString(R.string.user_protocol_title);
        } else if (type.equals("type_paid")) {
            titleText = "\u4ed8\u8d39\u534f\u8bae";
        } else {
            titleText = getString(R.string.privacy_protocol_title);
        }
        kotlin.jvm.internal.Intrinsics.checkNotNull(titleText);

        ((TextView) findViewById(R.id.tv_policy_title)).setText(titleText);

        ((ImageView) findViewById(R.id.iv_policy_back)).setOnClickListener(new ClickListener(17, this));

        WebView wv = (WebView) findViewById(R.id.wv_policy);
        this.webView = wv;
        if (wv != null) {
            // A plain WebViewClient keeps links opening inside this WebView instead of handing
            // them to an outside browser.
            wv.setWebViewClient(new WebViewClient());
        }

        WebView wv2 = this.webView;
        if (wv2 != null) {
            WebSettings settings = wv2.getSettings();
            if (settings != null) {
                // Scripts and DOM storage stay off, so the pages must render as static HTML.
                settings.setJavaScriptEnabled(false);
                settings.setDomStorageEnabled(false);
                settings.setAllowFileAccess(true);
                settings.setAllowContentAccess(true);
            }
        }

        String assetUrl;
        // These are the same checks as for the title, so title and page always match, e.g.
        // "type_paid" gives payment_policy.html.
        if (type.equals("type_user")) {
            assetUrl = "file:///android_asset/user_policy.html";
        } else if (type.equals("type_paid")) {
            assetUrl = "file:///android_asset/payment_policy.html";
        } else {
            assetUrl = "file:///android_asset/privacy_policy.html";
        }

        WebView wv3 = this.webView;
        if (wv3 != null) {
            wv3.loadUrl(assetUrl);
        }
    }

    @Override
    public final void onDestroy() {
        WebView wv = this.webView;
        if (wv != null) {
            wv.destroy();
        }
        // Cleared after destroy so no later code touches the destroyed view.
        this.webView = null;
        super.onDestroy();
    }
}

/*
 * Splash screen that either moves on after a short delay or first asks for privacy consent. It
 * reads the "privacy_accepted" flag from the session store's preferences; when it is set, a
 * SplashRunnable runs on the main looper 1200 ms later. Otherwise an agreement dialog is shown
 * with a CetMenuAction and an accept PrivacyAction as its handlers, and no delayed step is posted
 * here.
 */
package com.ixdalix.kaoyan.ui.tongping;

import E2.SplashRunnable;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ixdalix.kaoyan.R;

import base.BaseActivity;

import app.session.SessionStoreHolder;

import app.cet.async.CetMenuAction;

import p3.PrivacyAction;

public final class TongpingSplashActivity extends BaseActivity {

    public static final int defaultFlag = 0;

    @Override
    public final View wrapView(View view) {
        // The view is returned unchanged rather than passed to the base implementation.
        return view;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);

        SharedPreferences prefs = (SharedPreferences) SessionStoreHolder.getInstance(this).preferences.getValue();
        if (prefs.getBoolean("privacy_accepted", false)) {
            // The return keeps a user who has already accepted from also seeing the dialog.
            new Handler(Looper.getMainLooper()).postDelayed(new SplashRunnable(17, this), 1200L);
            return;
        }

        // The same accept instance is passed twice: wrapped inside the CetMenuAction and as the
        // dialog's last handler.
        final PrivacyAction accept = new PrivacyAction(this, 1);
        // The message keeps two %s placeholders; it is not formatted here and goes to
        // showAgreementDialog as is.
        String message = "\u6b22\u8fce\u4f7f\u7528\u56db\u516d\u7ea7\u667a\u5b66\uff01\u5728\u4f7f\u7528\u524d\uff0c\u8bf7\u60a8\u4ed4\u7ec6\u9605\u8bfb\u5e76\u5145\u5206\u7406\u89e3%s\u548c%s\u3002\n\n" +
                "1. \u4e3a\u63d0\u4f9b\u767b\u5f55\u3001\u5b66\u4e60\u8bb0\u5f55\u4e91\u540c\u6b65\u3001\u4f1a\u5458\u4e0e\u652f\u4ed8\u7b49\u670d\u52a1\uff0c\u6211\u4eec\u4f1a\u5728\u60a8\u4f7f\u7528\u76f8\u5e94\u529f\u80fd\u65f6\u5904\u7406\u5fc5\u8981\u7684\u4e2a\u4eba\u4fe1\u606f\uff1b\n" +
                "2. \u4e00\u952e\u767b\u5f55\u9700\u7ecf\u8fd0\u8425\u5546\u8ba4\u8bc1\u672c\u673a\u53f7\u7801\uff0c\u7edf\u8ba1\u670d\u52a1\u7528\u4e8e\u4e86\u89e3 App \u8fd0\u884c\u60c5\u51b5\uff0c\u8be6\u89c1\u653f\u7b56\u4e2d\u7684\u7b2c\u4e09\u65b9 SDK \u8bf4\u660e\uff1b\n" +
                "3. \u672a\u7ecf\u60a8\u540c\u610f\uff0c\u6211\u4eec\u4e0d\u4f1a\u5411\u7b2c\u4e09\u65b9\u63d0\u4f9b\u60a8\u7684\u4e2a\u4eba\u4fe1\u606f\uff0c\u60a8\u53ef\u4ee5\u968f\u65f6\u67e5\u770b\u3001\u66f4\u6b63\u3001\u5220\u9664\u4e2a\u4eba\u4fe1\u606f\u6216\u6ce8\u9500\u8d26\u53f7\u3002\n\n" +
                "\u70b9\u51fb\u300c\u540c\u610f\u300d\u5373\u8868\u793a\u60a8\u5df2\u9605\u8bfb\u5e76\u540c\u610f\u4e0a\u8ff0\u534f\u8bae\u3002";
        com.bumptech.glide.UiHelper.showAgreementDialog(this, message, "\u4e0d\u540c\u610f", "\u540c\u610f",
                new CetMenuAction(this, 10, accept), accept);
    }
}

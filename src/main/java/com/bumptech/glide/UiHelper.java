package com.bumptech.glide;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixdalix.kaoyan.ui.policy.PolicyActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.functions.Function0;

/**
 * App helpers: the agreement dialog, the VIP expiry text and the avatar URL cleanup. Its instance
 * members are the base of transition.ViewUtilsBase: the transition alpha and visibility of a view.
 */
public class UiHelper {

    /**
     * Shows a dialog that can only be left through its two buttons. The two %s of messageTemplate
     * become the links 《用户协议》 and 《隐私政策》, which open PolicyActivity.
     */
    public static void showAgreementDialog(Activity activity, String messageTemplate, String negativeText, String positiveText,
            Function0 onNegative, Function0 onPositive) {
        String userTerms = "《用户协议》";
        String privacyPolicy = "《隐私政策》";
        String message = String.format(messageTemplate, userTerms, privacyPolicy);
        SpannableString text = new SpannableString(message);
        int userStart = message.indexOf(userTerms);
        if (userStart >= 0) {
            text.setSpan(policyLink(activity, "type_user"), userStart, userStart + userTerms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int privacyStart = message.indexOf(privacyPolicy);
        if (privacyStart >= 0) {
            text.setSpan(policyLink(activity, "type_privacy"), privacyStart, privacyStart + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(text)
                .setCancelable(false)
                .setNegativeButton(negativeText, (dialogInterface, which) -> onNegative.invoke())
                .setPositiveButton(positiveText, (dialogInterface, which) -> onPositive.invoke())
                .show();
        TextView messageView = dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private static ClickableSpan policyLink(Activity activity, String policyType) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                activity.startActivity(new Intent(activity, PolicyActivity.class).putExtra("extra_policy_type", policyType));
            }
        };
    }

    /** The VIP expiry line: the cached expiry (epoch milliseconds) as a date. */
    public static String vipExpiryText(String expiry) {
        if (expiry == null) {
            return "";
        }
        try {
            long millis = Long.parseLong(expiry.trim());
            return "有效期至 " + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
        } catch (NumberFormatException e) {
            return expiry;
        }
    }

    /** The avatar URL to load: trimmed, and null when blank so that no request is made. */
    public static String avatarUrlOrNull(String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        return url.trim();
    }

    /** Sets the transition alpha, falling back to the alpha where the call is missing. */
    public void setTransitionAlpha(View view, float alpha) {
        try {
            view.setTransitionAlpha(alpha);
        } catch (NoSuchMethodError e) {
            view.setAlpha(alpha);
        }
    }

    /** Sets the transition visibility, falling back to the visibility where the call is missing. */
    public void setTransitionVisibility(View view, int visibility) {
        try {
            view.setTransitionVisibility(visibility);
        } catch (NoSuchMethodError e) {
            view.setVisibility(visibility);
        }
    }

    /** The transition alpha, or the alpha where the call is missing. */
    public float getTransitionAlpha(View view) {
        try {
            return view.getTransitionAlpha();
        } catch (NoSuchMethodError e) {
            return view.getAlpha();
        }
    }
}

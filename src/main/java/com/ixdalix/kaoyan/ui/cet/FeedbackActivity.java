/*
 * Builds a feedback form in code: a row of seven type tabs, a multi-line message field and a
 * phone-type contact field inside one card, followed by a submit button. The type labels go into
 * types in the order the tab row shows them. The tab row starts on index 0, which matches the
 * default of typeIndex. The back control and the submit button both use FeedbackClickListener,
 * with different second arguments.
 */
package com.ixdalix.kaoyan.ui.cet;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import kotlin.collections.ArraysKt;

import androidx.core.view.WindowInsetsControllerCompat;


import java.util.List;

import app.cet.async.FeedbackClickListener;
import app.cet.async.SettingCallback;
import app.cet.async.ThemeViews;

/**
 * 意见反馈页：可选反馈类型，填写留言与联系方式后提交。
 */
public final class FeedbackActivity extends BaseActivity {

    public EditText contentInput;
    public EditText contactInput;
    public boolean submitted;
    public int typeIndex;
    /**
     * Seven labels, fixed once in onCreate and passed to the tab row in this order.
     */
    public List types;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427365);

        View root = findViewById(2131231197);
        root.setBackground(ThemeViews.createGradientBackground());

        // 浅色状态栏与导航栏
        Window window = getWindow();
        // Light appearance gives dark status and navigation bar icons, for use over the light
        // background set on root.
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, root);
        controller.setAppearanceLightStatusBars(true);
        controller.setAppearanceLightNavigationBars(true);

        ((TextView) findViewById(2131231381)).setText(getString(2131820627));

        findViewById(2131230839).setOnClickListener(new FeedbackClickListener(this, 0));

        LinearLayout body = (LinearLayout) findViewById(2131230877);

        types = ArraysKt.toList(new String[]{
            getString(2131820628), getString(2131820637), getString(2131820632), getString(2131820636),
            getString(2131820633), getString(2131820629), getString(2131820634)
        });

        ViewGroup form = ThemeViews.createCardLayoutDefault(this, 0, 6);

        String typeLabel = getString(2131820631);
        form.addView(ThemeViews.createDefaultText(ThemeViews.INSTANCE, this, typeLabel, 14.0F, ThemeViews.currentTheme.textColor, 0, 32));

        form.addView(ThemeViews.createTabRow(this, types, 0, 8, new SettingCallback(2, this)));

        String contentLabel = getString(2131820622);
        form.addView(ThemeViews.createText(this, contentLabel, 14.0F, ThemeViews.currentTheme.textColor, true, 16));

        // The message field wraps onto several lines and shows at least four; its background is
        // made transparent so it blends with the card.
        contentInput = new EditText(this);
        contentInput.setHint(getString(2131820621));
        contentInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        contentInput.setMinLines(4);
        contentInput.setGravity(8388659);
        contentInput.setBackgroundColor(Color.TRANSPARENT);
        // Full width and natural height, with the same 6 dp gap above that the contact field uses.
        LinearLayout.LayoutParams cl = new LinearLayout.LayoutParams(-1, -2);
        cl.topMargin = ThemeViews.dp(this, 6);
        contentInput.setLayoutParams(cl);
        form.addView(contentInput);

        String contactLabel = getString(2131820620);
        form.addView(ThemeViews.createText(this, contactLabel, 14.0F, ThemeViews.currentTheme.textColor, true, 16));

        contactInput = new EditText(this);
        contactInput.setHint(getString(2131820619));
        // The phone input class brings up a phone keypad, so the contact is expected as a number
        // rather than free text.
        contactInput.setInputType(InputType.TYPE_CLASS_PHONE);
        contactInput.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams el = new LinearLayout.LayoutParams(-1, -2);
        el.topMargin = ThemeViews.dp(this, 6);
        contactInput.setLayoutParams(el);
        form.addView(contactInput);

        body.addView(form);

        String submitText = getString(2131820624);
        View submit = ThemeViews.createButton(this, 12, submitText);
        // Added to body rather than to the card, so the button sits below the form.
        submit.setOnClickListener(new FeedbackClickListener(this, 1));
        body.addView(submit);
    }

}

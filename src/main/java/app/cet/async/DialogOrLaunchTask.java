/*
 * Runs one of two fragment actions as a Kotlin Function0 chosen by kind. Kind 0 builds a rounded
 * contact dialog entirely in code: an icon badge, a title, a body message, a card showing an email
 * address with a copy icon, and a row with a cancel chip and an action button. It then shows the
 * dialog at 84% of screen width. Any other kind launches UpdateCheckTask on the fragment view's
 * lifecycle scope using the main dispatcher. Both branches call requireContext, which throws if
 * the fragment is not attached.
 */
package app.cet.async;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import androidx.lifecycle.LifecycleCoroutineScope;

import com.ixdalix.kaoyan.R;

import G2.CopyEmailClickListener;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import kotlinx.coroutines.Dispatchers;

import app.update.UpdateCheckTask;

import kotlin.Unit;

public final class DialogOrLaunchTask implements Function0 {
    public final int kind;
    public final MineFragment fragment;

    public DialogOrLaunchTask(MineFragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        MineFragment fragment = this.fragment;
        switch (kind) {
            case 0: {
                Context ctx = fragment.requireContext();
                // A single Dialog instance is shared with the close and action listeners built
                // below, so either of them can dismiss it.
                Dialog dialog = new Dialog(ctx);
                LinearLayout self = new LinearLayout(ctx);
                self.setOrientation(LinearLayout.VERTICAL);
                self.setGravity(Gravity.CENTER_HORIZONTAL);
                ThemeViews theme = ThemeViews.INSTANCE;
                // The root is a vertical LinearLayout with its children centered horizontally. Its
                // background has a 24 dp corner radius, the same radius used for the close chip.
                self.setBackground(ThemeViews.createRoundedDrawable(ThemeViews.currentTheme.surface, ThemeViews.dp(ctx, 24)));
                int padX = ThemeViews.dp(ctx, 24);
                int padTop = ThemeViews.dp(ctx, 28);
                int padRight = ThemeViews.dp(ctx, 24);
                int padBottom = ThemeViews.dp(ctx, 20);
                // Padding is 24 dp left, 28 dp top, 24 dp right and 20 dp bottom. padX and
                // padRight hold equal values.
                self.setPadding(padX, padTop, padRight, padBottom);

                FrameLayout frame = new FrameLayout(ctx);
                ColorPalette palette = ThemeViews.currentTheme;
                frame.setBackground(ThemeViews.createDiagonalOval(palette.accent, palette.accentDark));
                float elevation = (float) ThemeViews.dp(ctx, 4);
                frame.setElevation(elevation);
                // The badge is 60 by 60 dp and holds a 32 by 32 dp icon. Gravity 17 is
                // Gravity.CENTER, which centers the icon in the frame and the title text below.
                frame.setLayoutParams(new LinearLayout.LayoutParams(ThemeViews.dp(ctx, 60), ThemeViews.dp(ctx, 60)));

                Integer tint = ThemeViews.currentTheme.iconTint;
                View icon = ThemeViews.createIcon(ctx, R.drawable.ic_vip, 32, tint);
                FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(ThemeViews.dp(ctx, 32), ThemeViews.dp(ctx, 32), 17);
                icon.setLayoutParams(iconParams);
                frame.addView(icon);
                self.addView(frame);

                String title = fragment.getString(R.string.cet_dialog_title_vip_custom);
                Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                TextView titleView = ThemeViews.createText(ctx, title, 18.0f, ThemeViews.currentTheme.textPrimary, true, 14);
                titleView.setGravity(17);
                self.addView(titleView);
                String bodyText = "\u4f1a\u5458\u5f00\u901a\u3001\u5b66\u4e60\u4f7f\u7528\u4e2d\u9047\u5230\u95ee\u9898\uff0c\n\u6b22\u8fce\u53d1\u90ae\u4ef6\u8054\u7cfb\u6211\u4eec";
                TextView bodyView = ThemeViews.createDefaultText(theme, ctx, bodyText, 13.0f, ThemeViews.currentTheme.textSecondary, 6, 16);
                bodyView.setGravity(17);
                // Adds a fixed extra 3 dp between body lines, with a multiplier of 1.0.
                bodyView.setLineSpacing((float) ThemeViews.dp(ctx, 3), 1.0f);
                self.addView(bodyView);

                LinearLayout cardRow = new LinearLayout(ctx);
                cardRow.setOrientation(LinearLayout.HORIZONTAL);
                // Gravity 16 is Gravity.CENTER_VERTICAL, which aligns the mail icon, the text
                // column and the copy icon on one line.
                cardRow.setGravity(16);
                cardRow.setBackground(ThemeViews.createRoundedDrawable(ThemeViews.currentTheme.cardFill, ThemeViews.dp(ctx, 14)));
                int cardPad = ThemeViews.dp(ctx, 14);
                int cardPadTop = ThemeViews.dp(ctx, 12);
                int cardPadRight = ThemeViews.dp(ctx, 12);
                int cardPadBottom = ThemeViews.dp(ctx, 12);
                cardRow.setPadding(cardPad, cardPadTop, cardPadRight, cardPadBottom);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The card spans the full width,
                // wraps its height, and sits 18 dp below the body.
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
                cardParams.topMargin = ThemeViews.dp(ctx, 18);
                cardRow.setLayoutParams(cardParams);

                Integer accent = ThemeViews.currentTheme.accent;
                View mailIcon = ThemeViews.createIcon(ctx, R.drawable.ic_mail, 20, accent);
                cardRow.addView(mailIcon);

                LinearLayout cardText = new LinearLayout(ctx);
                cardText.setOrientation(LinearLayout.VERTICAL);
                // Width 0 with weight 1.0 makes the text column fill all the space left between
                // the mail icon and the copy icon.
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                textParams.leftMargin = ThemeViews.dp(ctx, 10);
                cardText.setLayoutParams(textParams);

                String label = fragment.getString(R.string.cet_feedback_email_hint);
                Intrinsics.checkNotNullExpressionValue(label, "getString(...)");
                TextView labelView = ThemeViews.createDefaultText(theme, ctx, label, 11.0f, ThemeViews.currentTheme.textSecondary, 0, 48);
                cardText.addView(labelView);

                TextView emailView = ThemeViews.createText(ctx, "support@mail.example", 15.0f, ThemeViews.currentTheme.textPrimary, true, 2);
                // The address is selectable; tapping the row instead runs the CopyEmailClickListener set
                // below.
                emailView.setTextIsSelectable(true);
                cardText.addView(emailView);
                cardRow.addView(cardText);

                Integer secondary = ThemeViews.currentTheme.textSecondary;
                View copyIcon = ThemeViews.createIcon(ctx, R.drawable.ic_copy, 18, secondary);
                cardRow.addView(copyIcon);

                CopyEmailClickListener copyListener = new CopyEmailClickListener(11, ctx);
                cardRow.setOnClickListener(copyListener);
                self.addView(cardRow);

                LinearLayout buttonRow = new LinearLayout(ctx);
                buttonRow.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(-1, -2);
                buttonRowParams.topMargin = ThemeViews.dp(ctx, 20);
                buttonRow.setLayoutParams(buttonRowParams);

                String closeText = fragment.getString(R.string.cancel);
                Intrinsics.checkNotNullExpressionValue(closeText, "getString(...)");
                TextView closeButton = ThemeViews.createChip(ctx, 0, closeText);
                // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the chip text is 15 sp. The chip's 13
                // dp top and bottom padding set its height.
                closeButton.setTextSize(2, 15.0f);
                closeButton.setPadding(0, ThemeViews.dp(ctx, 13), 0, ThemeViews.dp(ctx, 13));
                closeButton.setBackground(ThemeViews.createRoundedDrawable(ThemeViews.currentTheme.stroke, ThemeViews.dp(ctx, 24)));
                // The close chip and the action button each have width 0 and weight 1.0, so they
                // split the row evenly, apart from the 12 dp left margin on the action button.
                LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                closeButton.setLayoutParams(closeParams);

                // Kind 0 here has no special meaning, because DialogDismissListener dismisses for
                // every kind.
                DialogDismissListener closeListener = new DialogDismissListener(dialog, 0);
                closeButton.setOnClickListener(closeListener);
                buttonRow.addView(closeButton);

                String actionLabel = fragment.getString(R.string.cet_vip_custom_action);
                Intrinsics.checkNotNullExpressionValue(actionLabel, "getString(...)");
                View actionButton = ThemeViews.createButton(ctx, 0, actionLabel);
                LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                actionParams.leftMargin = ThemeViews.dp(ctx, 12);
                actionButton.setLayoutParams(actionParams);

                TargetArgumentClickListener copyAction = new TargetArgumentClickListener(dialog, 6, ctx);
                actionButton.setOnClickListener(copyAction);
                buttonRow.addView(actionButton);

                self.addView(buttonRow);
                dialog.setContentView(self);

                Window window = dialog.getWindow();
                if (window != null) {
                    // Color 0 is fully transparent, so the dialog's own window background is
                    // hidden and only the rounded root drawable shows.
                    ColorDrawable transparent = new ColorDrawable(0);
                    window.setBackgroundDrawable(transparent);
                }
                dialog.show();

                Window finalWindow = dialog.getWindow();
                if (finalWindow != null) {
                    float screenWidth = (float) ctx.getResources().getDisplayMetrics().widthPixels;
                    // The width is set after show(). On a 1080 px wide screen, 1080 * 0.84 =
                    // 907.2, which is cut to 907 px. The -2 keeps the height at WRAP_CONTENT.
                    int dialogWidth = (int) (screenWidth * 0.84f);
                    finalWindow.setLayout(dialogWidth, -2);
                }
                return Unit.INSTANCE;
            }
            default: {
                // getViewLifecycleOwner throws if the fragment has no view, so this branch must
                // run while that view exists. The launched coroutine is cancelled when the view
                // lifecycle is destroyed.
                LifecycleOwner owner = fragment.getViewLifecycleOwner();
                Context ctx = fragment.requireContext();
                LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(owner);
                // UpdateCheckTask is built with true, the context and null, and serves as the
                // coroutine block passed to launch.
                UpdateCheckTask action = new UpdateCheckTask(true, ctx, null);
                BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, action);
                return Unit.INSTANCE;
            }
        }
    }
}

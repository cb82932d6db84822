/*
 * Turns a tap on an account row into one of three things: a screen start, an activity call, or a
 * dialog. The two confirmation dialogs leave the confirmed work to DialogAction and run it only
 * when the positive button is pressed. The change-password dialog is built in code from themed
 * views, and its fields go to ReceiverArgumentExtraClickListener for submission.
 */
package account;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixdalix.kaoyan.ui.cet.VipActivity;
import com.ixdalix.kaoyan.ui.me.AccountInfoActivity;
import com.ixdalix.kaoyan.ui.me.ChangeAvatarActivity;

import app.account.task.DialogAction;
import app.cet.async.ReceiverArgumentExtraClickListener;
import app.cet.async.DialogShowListener;
import app.cet.async.ThemeViews;

/**
 * Click handler of the account screen's rows, chosen by kind: 0 the back arrow (finish), 1 the
 * avatar row (ChangeAvatarActivity for a result, through avatarLauncher), 2 the VIP row
 * (VipActivity), 3 change password (a dialog with the new password twice, submitted by
 * ReceiverArgumentExtraClickListener's default kind), 4 log out and 5 delete the account (each after a
 * confirmation, through DialogAction).
 */
public final class RowClickListener implements View.OnClickListener {
    // ReceiverArgumentExtraClickListener reads the change-password inputs in its default branch.
    private static final int KIND_UPDATE_PASSWORD = 7;

    public final AccountInfoActivity activity;
    public final int kind;

    public RowClickListener(AccountInfoActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        AccountInfoActivity activity = this.activity;
        // Kinds above 4 all reach the delete-account default.
        switch (kind) {
            case 0:
                activity.finish();
                return;
            case 1:
                // The current avatar goes along, so the next screen shows it at once; the new one
                // comes back as the result's extra_avatar_url.
                activity.avatarLauncher.launch(new Intent(activity, ChangeAvatarActivity.class)
                        .putExtra("extra_avatar_url", activity.avatarUrl));
                return;
            case 2:
                activity.startActivity(new Intent(activity, VipActivity.class));
                return;
            case 3:
                showPasswordDialog(activity);
                return;
            // Both confirmation dialogs pass a null negative listener, so 取消 only dismisses; just
            // the positive button reaches DialogAction, here with kind 0.
            case 4:
                new AlertDialog.Builder(activity)
                        .setTitle("退出登录")
                        .setMessage("确定退出当前账号吗？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("退出登录", new DialogAction(activity, 0))
                        .create().show();
                return;
            // DialogAction gets kind 1 here, and nothing is deleted until the user confirms.
            default:
                new AlertDialog.Builder(activity)
                        .setTitle("注销账户")
                        .setMessage("注销后当前账号将无法再登录，会员权益与学习记录不可恢复。确定注销吗？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确认注销", new DialogAction(activity, 1))
                        .create().show();
        }
    }

    /**
     * Builds the dialog content in code: a vertical layout holding a title, two password fields
     * and a submit button, added in that order so they stack top to bottom.
     */
    private static void showPasswordDialog(AccountInfoActivity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The same dp(20) value pads the sides and bottom, while the top gets dp(4).
        int pad = ThemeViews.dp(activity, 20);
        layout.setPadding(pad, ThemeViews.dp(activity, 4), pad, pad);
        // The layout draws its own rounded background in the current theme's surface colour, with
        // dp(16) passed as the corner value.
        layout.setBackground(ThemeViews.createRoundedDrawable(ThemeViews.currentTheme.surface, ThemeViews.dp(activity, 16)));
        layout.addView(ThemeViews.createTitle(activity, "修改密码"));
        EditText password = passwordField(activity, "请输入新密码（4-16位）");
        EditText confirm = passwordField(activity, "请再次输入新密码");
        layout.addView(password);
        layout.addView(confirm);
        TextView submit = ThemeViews.createButton(activity, 20, "确认修改");
        layout.addView(submit);

        Dialog dialog = new Dialog(activity);
        dialog.setContentView(layout);
        // getWindow can return null, hence the check.
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the layout's rounded corners show instead of
            // the window's own background.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The default mode sizes the dialog to 90% of the screen width.
        dialog.setOnShowListener(new DialogShowListener(dialog, activity, 2));
        // The handler gets the fields rather than their text, so it reads what was typed at the
        // moment of the press; the dialog goes along with them.
        submit.setOnClickListener(new ReceiverArgumentExtraClickListener(new N.ChangePasswordInputs(password, confirm), activity, dialog, KIND_UPDATE_PASSWORD));
        dialog.show();
    }

    /**
     * Makes one single-line password input that spans the layout's width, with a dp(10) top margin
     * to separate it from the view above.
     */
    private static EditText passwordField(AccountInfoActivity activity, String hint) {
        EditText field = new EditText(activity);
        field.setHint(hint);
        field.setSingleLine(true);
        util.PasswordFieldSetup.setupPasswordInput(field);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = ThemeViews.dp(activity, 10);
        field.setLayoutParams(params);
        return field;
    }
}

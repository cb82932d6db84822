/*
 * Turns an action code into one step on the About screen. Codes 0, 1 and 2 open PolicyActivity on
 * the user, privacy or paid policy. Any other code asks for confirmation before privacy-policy
 * consent is withdrawn. Every branch returns Unit.INSTANCE.
 */
package app.cet.async;

import android.content.Intent;
import androidx.appcompat.app.AlertDialog;

import app.account.task.DialogAction;

import com.ixdalix.kaoyan.ui.cet.AboutActivity;
import com.ixdalix.kaoyan.ui.policy.PolicyActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AboutActionProvider implements Function0 {
    public final int actionType;
    public final AboutActivity activity;

    public AboutActionProvider(AboutActivity activity, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        AboutActivity activity = this.activity;
        // The code goes to PolicyActivity through the extra_policy_type extra. A code outside 0 to
        // 2, for example 3, falls to the default branch and opens the withdrawal dialog.
        switch (actionType) {
            case 0:
                activity.startActivity(new Intent(activity, PolicyActivity.class).putExtra("extra_policy_type", "type_user"));
                return Unit.INSTANCE;
            case 1:
                activity.startActivity(new Intent(activity, PolicyActivity.class).putExtra("extra_policy_type", "type_privacy"));
                return Unit.INSTANCE;
            case 2:
                activity.startActivity(new Intent(activity, PolicyActivity.class).putExtra("extra_policy_type", "type_paid"));
                return Unit.INSTANCE;
            default:
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setTitle("撤回隐私政策同意");
                dialogBuilder.setMessage("撤回后将退出四六级智学，下次打开需重新阅读并同意隐私政策才能继续使用。已登录账号和云端学习记录不会被删除；如需删除个人信息，请在账号信息中注销账号。");
                // A null listener means the negative button only closes the dialog.
                dialogBuilder.setNegativeButton("取消", null);
                // The positive button's work is done by a DialogAction built with code 2.
                DialogAction action = new DialogAction(activity, 2);
                dialogBuilder.setPositiveButton("撤回并退出", action);
                dialogBuilder.create().show();
                return Unit.INSTANCE;
        }
    }
}

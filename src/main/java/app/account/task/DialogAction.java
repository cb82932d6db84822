/*
 * Runs the confirmed action of a confirmation dialog, chosen by kind and applied to target, which
 * must have the type its branch casts to. Logout completes at once. Deletion shows the loading
 * state and does its work in a coroutine. Any other kind clears a preference and closes the app's
 * activities.
 */
package app.account.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import com.ixdalix.kaoyan.ui.me.AccountInfoActivity;

import app.session.SessionStoreHolder;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * The confirm button of a confirmation dialog, chosen by kind: 0 logs out of the account screen, 1
 * deletes the account (LogoutTask, which hides the loading card and closes the screen on success),
 * 2 withdraws the privacy consent (About screen): privacy_accepted is cleared, so the next start asks
 * again, and the app is left.
 */
public final class DialogAction implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public DialogAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                AccountInfoActivity activity = (AccountInfoActivity) target;
                // The logout call comes before finish, so it still runs on a live activity.
                activity.logout();
                Toast.makeText(activity, "已退出登录", Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            }
            case 1: {
                AccountInfoActivity activity = (AccountInfoActivity) target;
                activity.showLoading();
                // The coroutine belongs to the activity's lifecycleScope, so it is cancelled if
                // the activity is destroyed; it starts on the main dispatcher.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), Dispatchers.getMain(), CoroutineStart.DEFAULT,
                        (scope, cont) -> new LogoutTask(activity).invoke(cont));
                return;
            }
            // Any kind other than 0 and 1 lands here, and target then only needs to be an
            // Activity.
            default: {
                Activity activity = (Activity) target;
                SharedPreferences prefs = (SharedPreferences) SessionStoreHolder.getInstance(activity).preferences.getValue();
                // Written at once: the app is left right after.
                prefs.edit().remove("privacy_accepted").commit();
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity.
                activity.finishAffinity();
            }
        }
    }
}

/*
 * Stops and forgets the login activity's running countdown timer whenever the dialog it is
 * attached to is dismissed, however that dismissal happens.
 */
package app.login.coroutine;

import android.content.DialogInterface;
import android.os.CountDownTimer;

import com.ixdalix.kaoyan.ui.login.LoginActivity;

public final class LoginDismissListener implements DialogInterface.OnDismissListener {
    public final LoginActivity activity;

    public LoginDismissListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        LoginActivity loginActivity = this.activity;
        CountDownTimer countDownTimer = loginActivity.countdown;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The field is cleared even when it was already null, so later code sees no countdown
        // after any dismiss.
        loginActivity.countdown = null;
    }
}

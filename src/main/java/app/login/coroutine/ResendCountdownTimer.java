/*
 * A 60-second countdown ticking once a second. It shows the remaining seconds on the login
 * screen's send-code button, and when time runs out it re-enables the button and restores its
 * label.
 */
package app.login.coroutine;

import android.os.CountDownTimer;

import binding.LoginBinding;

import com.ixdalix.kaoyan.R;
import com.ixdalix.kaoyan.ui.login.LoginActivity;

public final class ResendCountdownTimer extends CountDownTimer {
    public final LoginActivity activity;

    public ResendCountdownTimer(LoginActivity loginActivity) {
        super(60000, 1000);
        this.activity = loginActivity;
    }

    @Override
    public final void onFinish() {
        // This class only re-enables the button. It never disables it, so that has to happen
        // wherever the timer is started.
        LoginActivity loginActivity = this.activity;
        ((LoginBinding) loginActivity.getBinding()).sendCodeButton.setEnabled(true);
        ((LoginBinding) loginActivity.getBinding()).sendCodeButton.setText(loginActivity.getString(R.string.login_send_code));
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Integer division floors, so 59,800 ms remaining shows 59s.
        long seconds = millisUntilFinished / 1000;
        LoginActivity loginActivity = this.activity;
        ((LoginBinding) loginActivity.getBinding()).sendCodeButton.setText(seconds + "s");
    }
}

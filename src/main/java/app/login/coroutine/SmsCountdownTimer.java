/*
 * The same 60-second, one-second countdown as the resend timer, but it drives the send-code button
 * held in a dialog binding. The activity is used only to load the send-code label string on
 * finish.
 */
package app.login.coroutine;

import android.os.CountDownTimer;
import android.widget.TextView;

import dialogs.DialogBinding;

import com.ixdalix.kaoyan.R;
import com.ixdalix.kaoyan.ui.login.LoginActivity;

public final class SmsCountdownTimer extends CountDownTimer {
    public final DialogBinding binding;
    public final LoginActivity activity;

    public SmsCountdownTimer(DialogBinding binding, LoginActivity loginActivity) {
        super(60000, 1000);
        this.binding = binding;
        this.activity = loginActivity;
    }

    @Override
    public final void onFinish() {
        this.binding.sendCodeButton.setEnabled(true);
        this.binding.sendCodeButton.setText(this.activity.getString(R.string.login_send_code));
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Integer division floors, so 45,300 ms remaining shows 45s.
        this.binding.sendCodeButton.setText((millisUntilFinished / 1000) + "s");
    }
}

/*
 * Reacts to a compound button's checked-state change in one of two ways, picked by the mode given
 * to the constructor. Mode 0 treats the target as the login activity and dims or restores its
 * login button. Any other mode casts the target to a Chip and relays the event to whatever
 * listener is held in forward, which is assigned after construction.
 */
package app.login.coroutine;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;
import com.ixdalix.kaoyan.ui.login.LoginActivity;

import binding.LoginBinding;

public final class LoginCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final KeyEvent.Callback target;
    /** Listener that other modes forward to (Chip keeps its own listener private). */
    public CompoundButton.OnCheckedChangeListener forward;

    public LoginCheckedListener(KeyEvent.Callback callback, int i) {
        this.mode = i;
        this.target = callback;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        KeyEvent.Callback callback = this.target;
        switch (this.mode) {
            case 0:
                ((LoginActivity) callback).getBinding().loginButton.setAlpha(z ? 1.0f : 0.6f);
                return;
            default:
                // Throws ClassCastException if a non-zero mode was built with a target that is not
                // a Chip.
                Chip chip = (Chip) callback;
                // Other modes forward the event to the forward listener when it is non-null.
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = forward;
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(compoundButton, z);
                }
                return;
        }
    }
}

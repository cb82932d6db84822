package views;

import android.widget.EditText;

/**
 * The new-password field of the reset-password dialog (LoginClickListener mode 4): set up like the
 * login screen's password field, masked with the show/hide eye.
 */
public final class CompareUtil {
    private CompareUtil() {
    }

    public static void placeCursor(EditText editText) {
        util.CompareUtil.setupPasswordInput(editText);
    }
}

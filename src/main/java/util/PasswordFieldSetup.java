/*
 * Applies three steps in order: a masked text input type, the hidden state through
 * setPasswordVisible, then a 22 dp end icon. The icon is skipped if the drawable cannot be loaded,
 * but the touch listener is installed either way.
 */
package util;

import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.ixdalix.kaoyan.util.TouchHandler;

import kotlin.jvm.internal.Ref;

/**
 * Password fields of the login screens and the new-password field of the reset-password dialog
 * (LoginClickListener mode 4): masked text with an eye at the end that shows or hides it
 * (TouchHandler kind 0 toggles it through b0.PasswordVisibility.setPasswordVisible).
 */
public final class PasswordFieldSetup {
    private PasswordFieldSetup() {
    }

    public static void setupPasswordInput(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        b0.PasswordVisibility.setPasswordVisible(editText, false);
        Drawable eye = ContextCompat.getDrawable(editText.getContext(), android.R.drawable.ic_menu_view);
        if (eye != null) {
            // setCompoundDrawablesRelative draws with the bounds already set on the drawable, so
            // they are set first. At density 3.0, 22 dp becomes a 66 px square.
            int size = (int) (22 * editText.getResources().getDisplayMetrics().density);
            eye.setBounds(0, 0, size, size);
            // Relative placement puts the icon at the end, which is the left side in right-to-left
            // layouts.
            editText.setCompoundDrawablesRelative(null, null, eye, null);
        }
        // The field starts masked, so the toggle's state starts at "hidden".
        editText.setOnTouchListener(new TouchHandler(editText, new Ref.BooleanRef(), 0));
    }
}

/*
 * Toggles a password field between masked and plain text without moving the cursor.
 */
package b0;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

/**
 * Shows or hides the text of a password field.
 */
public final class PasswordVisibility {

    /** Shows the password when visible is true and masks it otherwise, keeping the cursor where it was. */
    public static void setPasswordVisible(EditText editText, boolean visible) {
        int selection = editText.getSelectionEnd();
        editText.setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // getSelectionEnd is -1 when the field has no selection, and then the cursor stays where
        // the transformation change left it.
        if (selection >= 0) {
            editText.setSelection(selection);
        }
    }
}

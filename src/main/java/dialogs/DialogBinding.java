/*
 * Bundles the views of one inflated dialog: three EditTexts first, then the dismiss ImageView and
 * the send-code and submit TextViews, with getRoot returning the outer LinearLayout. The
 * constructor stores each argument unchecked. The three inputs share a type, so their order at the
 * call site alone decides which field receives which view.
 */
package dialogs;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/**
 * View binding of the reset-password dialog (layout dialog_user_guide), built in
 * LoginClickListener mode 4. currentPhoneInput holds the phone number (prefilled from the login
 * screen), codeInput the SMS code and phoneInput the new password.
 */
public final class DialogBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final EditText codeInput;
    public final EditText currentPhoneInput;
    public final EditText phoneInput;
    public final ImageView rightDismiss;
    public final TextView sendCodeButton;
    public final TextView submit;

    public DialogBinding(LinearLayout rootView, EditText codeInput, EditText currentPhoneInput, EditText phoneInput,
            ImageView rightDismiss, TextView sendCodeButton, TextView submit) {
        this.rootView = rootView;
        this.codeInput = codeInput;
        this.currentPhoneInput = currentPhoneInput;
        this.phoneInput = phoneInput;
        this.rightDismiss = rightDismiss;
        this.sendCodeButton = sendCodeButton;
        this.submit = submit;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}

/*
 * Holds references to the two password fields of the change-password dialog, so the submit handler
 * reads their contents when the button is pressed rather than when the dialog is built.
 */
package N;

import android.widget.EditText;

/**
 * The inputs of the change-password dialog on the account screen: the new password and its
 * confirmation. ReceiverArgumentExtraClickListener's default kind reads them on submit.
 */
public final class ChangePasswordInputs {
    public final EditText newPassword;
    public final EditText confirmation;

    public ChangePasswordInputs(EditText newPassword, EditText confirmation) {
        this.newPassword = newPassword;
        this.confirmation = confirmation;
    }
}

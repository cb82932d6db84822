package binding;

import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of the login screen (layout activity_login). LoginActivity.createBinding looks the
 * views up and builds it.
 */
public final class LoginBinding implements ViewBinding {
    public final NestedScrollView rootView;
    public final AppCompatCheckBox agreementCheckBox;
    public final FrameLayout checkBoxContainer;
    public final EditText codeInput;
    public final EditText phoneInput;
    public final EditText passwordInput;
    public final ImageView backButton;
    public final ConstraintLayout agreementRow;
    public final LinearLayout smsCodeLayout;
    public final TextView agreementText;
    public final TextView forgotPasswordText;
    public final TextView loginButton;
    public final TextView quickLoginButton;
    public final TextView sendCodeButton;
    public final TextView passwordTab;
    public final TextView smsTab;

    public LoginBinding(NestedScrollView rootView, AppCompatCheckBox agreementCheckBox, FrameLayout checkBoxContainer,
            EditText codeInput, EditText phoneInput, EditText passwordInput, ImageView backButton,
            ConstraintLayout agreementRow, LinearLayout smsCodeLayout, TextView agreementText,
            TextView forgotPasswordText, TextView loginButton, TextView quickLoginButton, TextView sendCodeButton,
            TextView passwordTab, TextView smsTab) {
        this.rootView = rootView;
        this.agreementCheckBox = agreementCheckBox;
        this.checkBoxContainer = checkBoxContainer;
        this.codeInput = codeInput;
        this.phoneInput = phoneInput;
        this.passwordInput = passwordInput;
        this.backButton = backButton;
        this.agreementRow = agreementRow;
        this.smsCodeLayout = smsCodeLayout;
        this.agreementText = agreementText;
        this.forgotPasswordText = forgotPasswordText;
        this.loginButton = loginButton;
        this.quickLoginButton = quickLoginButton;
        this.sendCodeButton = sendCodeButton;
        this.passwordTab = passwordTab;
        this.smsTab = smsTab;
    }

    @Override
    public NestedScrollView getRoot() {
        return rootView;
    }
}

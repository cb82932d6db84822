/*
 * Handles every click on the login screen, with the constructor's mode deciding which action runs.
 * The actions are: submit a password or SMS login, request an SMS code, switch login mode, open a
 * guide dialog, start one-tap login, close the activity, or toggle the agreement checkbox. Work
 * that waits on the network is launched as coroutines in the activity's lifecycle scope, so each
 * click returns at once. The listener holds no state of its own; the activity's binding,
 * loginMode, authHelper and countdown carry all shared state.
 */
package app.login.coroutine;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import dialogs.DialogBinding;
import app.dispatch.TaggedDispatcher;
import kotlinx.coroutines.CoroutineStart;
import strings.Util;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.LifecycleCoroutineScope;

import app.cet.async.ReceiverArgumentExtraClickListener;
import app.cet.async.TargetArgumentClickListener;
import app.cet.async.DialogDismissListener;
import app.cet.async.DialogShowListener;

import util.PasswordFieldSetup;

import androidx.viewbinding.ViewBindings;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.ixdalix.kaoyan.R;
import com.ixdalix.kaoyan.ui.login.LoginActivity;
import com.ixdalix.kaoyan.util.ByteFormatter;

import binding.LoginBinding;

public final class LoginClickListener implements View.OnClickListener {
    public final int mode;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity loginActivity, int i) {
        this.mode = i;
        this.activity = loginActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        LoginMode passwordMode = LoginMode.PASSWORD;
        LoginMode smsMode = LoginMode.SMS;
        LoginActivity loginActivity = this.activity;
        switch (this.mode) {
            // Submit runs its checks in order: agreement accepted, then a valid phone, then the
            // credential for the current loginMode. The first check that fails shows a toast and
            // returns.
            case 0: {
                if (!loginActivity.getBinding().agreementCheckBox.isChecked()) {
                    Toast.makeText(loginActivity, loginActivity.getString(R.string.login_agreement_required_toast), 0).show();
                    return;
                }
                String phone = ((LoginBinding) loginActivity.getBinding()).phoneInput.getText().toString();
                if (!LoginActivity.isValidPhone(phone)) {
                    Toast.makeText(loginActivity, loginActivity.getString(R.string.invalid_phone), 0).show();
                    return;
                }
                if (loginActivity.loginMode == passwordMode) {
                    String password = ((LoginBinding) loginActivity.getBinding()).passwordInput.getText().toString();
                    // A password passes only with a length from 4 to 16. Length 3 or 17 falls
                    // through to the format toast.
                    if (4 <= password.length() && password.length() < 17) {
                        LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(loginActivity);
                        // Login runs as a coroutine on the main dispatcher (the request itself runs
                        // on IO), so the click returns at once.
                        BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope1, cont) -> PasswordLoginFlowKt.passwordLoginFlow(loginActivity, phone, password, cont));
                        return;
                    }
                    Toast.makeText(loginActivity, loginActivity.getString(R.string.password_format_invalid), 0).show();
                    return;
                }
                String code = loginActivity.getBinding().codeInput.getText().toString();
                // An SMS code must be 4 to 6 characters long and every character must be a digit.
                // For "12345" the loop walks every index and launches the flow. For "12a4" it
                // stops at index 2 and breaks out to the invalid-format toast.
                if (4 <= code.length() && code.length() < 7) {
                    int i = 0;
                    while (true) {
                        if (i < code.length()) {
                            if (!Character.isDigit(code.charAt(i))) {
                                break;
                            } else {
                                i++;
                            }
                        } else {
                            LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(loginActivity);
                            BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope1, cont) -> SmsLoginFlowKt.smsLoginFlow(loginActivity, phone, code, cont));
                            return;
                        }
                    }
                }
                Toast.makeText(loginActivity, loginActivity.getString(R.string.sms_code_invalid_format), 0).show();
                return;
            }
            case 1: {
                String phone = ((LoginBinding) loginActivity.getBinding()).phoneInput.getText().toString();
                if (!LoginActivity.isValidPhone(phone)) {
                    Toast.makeText(loginActivity, loginActivity.getString(R.string.invalid_phone), 0).show();
                    return;
                } else {
                    // The button is disabled before the send task launches, so repeat taps are
                    // ignored while it stays disabled. This case never re-enables it.
                    if (((LoginBinding) loginActivity.getBinding()).sendCodeButton.isEnabled()) {
                        ((LoginBinding) loginActivity.getBinding()).sendCodeButton.setEnabled(false);
                        LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(loginActivity);
                        BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope1, cont) -> new SendLoginCodeTask(loginActivity, phone).invoke(cont));
                        return;
                    }
                    return;
                }
            }
            case 2: {
                loginActivity.setLoginMode(smsMode);
                return;
            }
            case 3: {
                loginActivity.setLoginMode(passwordMode);
                return;
            }
            case 4: {
                // Binds the guide dialog by hand. missingId is moved to each view's id just before
                // that view is looked up, so if any lookup returns null the exception names the
                // first view that was not found.
                View inflate = loginActivity.getLayoutInflater().inflate(R.layout.dialog_user_guide, (ViewGroup) null, false);
                int missingId = R.id.codeInput;
                EditText codeField = (EditText) ViewBindings.findChildViewById(inflate, R.id.codeInput);
                if (codeField != null) {
                    missingId = R.id.currentPhoneInput;
                    EditText currentPhoneField = (EditText) ViewBindings.findChildViewById(inflate, R.id.currentPhoneInput);
                    if (currentPhoneField != null) {
                        missingId = R.id.phoneInput;
                        EditText phoneField = (EditText) ViewBindings.findChildViewById(inflate, R.id.phoneInput);
                        if (phoneField != null) {
                            missingId = R.id.rightDismiss;
                            ImageView imageView = (ImageView) ViewBindings.findChildViewById(inflate, R.id.rightDismiss);
                            if (imageView != null) {
                                missingId = R.id.sendCode;
                                TextView sendCodeText = (TextView) ViewBindings.findChildViewById(inflate, R.id.sendCode);
                                if (sendCodeText != null) {
                                    missingId = R.id.submit;
                                    TextView submitText = (TextView) ViewBindings.findChildViewById(inflate, R.id.submit);
                                    if (submitText != null) {
                                        // The inflated root is cast to LinearLayout, so the
                                        // layout's root must be one.
                                        LinearLayout layout = (LinearLayout) inflate;
                                        DialogBinding dialogBinding = new DialogBinding(layout, codeField, currentPhoneField, phoneField, imageView, sendCodeText, submitText);
                                        final View dismissButton = imageView;
                                        final View sendButton = sendCodeText;
                                        final DialogBinding guideBinding = dialogBinding;
                                        final View submitButton = submitText;
                                        // Applies the password-input setup to the view bound as
                                        // phoneInput in this dialog.
                                        PasswordFieldSetup.setupPasswordInput(phoneField);
                                        final Dialog dialog = new Dialog(loginActivity);
                                        dialog.setContentView(layout);
                                        Window window = dialog.getWindow();
                                        if (window != null) {
                                            // A color of 0 is fully transparent, so only the
                                            // layout's own background shows and the window's
                                            // default frame does not.
                                            window.setBackgroundDrawable(new ColorDrawable(0));
                                        }
                                        dialog.setOnShowListener(new DialogShowListener(dialog, loginActivity, 1));
                                        // On dismiss this listener cancels and clears the
                                        // activity's countdown, whichever way the dialog closes.
                                        dialog.setOnDismissListener(new LoginDismissListener(loginActivity));
                                        // Fills the dialog's current-phone field with whatever is
                                        // typed in the login screen's phone input.
                                        currentPhoneField.setText(((LoginBinding) loginActivity.getBinding()).phoneInput.getText());
                                        dismissButton.setOnClickListener(new DialogDismissListener(dialog, 1));
                                        sendButton.setOnClickListener(new TargetArgumentClickListener(guideBinding, 13, loginActivity));
                                        submitButton.setOnClickListener(new ReceiverArgumentExtraClickListener(guideBinding, loginActivity, dialog, 6));
                                        dialog.show();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
            }
            case 5: {
                // One-tap login runs only while the quick-login button is enabled and the
                // agreement box is checked.
                if (loginActivity.getBinding().quickLoginButton.isEnabled()) {
                    if (!loginActivity.getBinding().agreementCheckBox.isChecked()) {
                        Toast.makeText(loginActivity, loginActivity.getString(R.string.login_agreement_required_toast), 0).show();
                        return;
                    }
                    // The auth session is created on first use and stored on the activity, so
                    // later taps reuse the same one.
                    AuthSession authSession = loginActivity.authHelper;
                    if (authSession == null) {
                        authSession = new AuthSession(loginActivity);
                        loginActivity.authHelper = authSession;
                    }
                    // When this check reports blocked, the screen switches to SMS mode and shows a
                    // toast, and one-tap login is not tried.
                    if (Util.isBlocked("xLk3pnzvUquqonDtN2YaBAJuKJ6lCrbvgBZD73OBgGkHSyBPO0t3lVj60LwHYSaopYDPeZRekb5zm+BTcathWAMrzXhZ4VST31mPEip28A56OA0JrHdbsEsUvMpqT/seaa40LZrey7fFfx+88erOdEHryQ5N3iZLeOYlBjPqaF/5coBv3qPHnTuSFkusOz+wO4Xo4dYovsXGhzpNfTbqKoVxWjNz6XmVkzOGzx6W0CenwTceWE5rc0vMRhlOkt9AtHFTOmGjiZm9u8AhY7YnL4mwwqfFJcR130wZxQxse4k=")) {
                        loginActivity.setLoginMode(smsMode);
                        Toast.makeText(loginActivity, loginActivity.getString(2131820661), 0).show();
                        return;
                    }
                    // Loading is shown before any route below is taken. Each failure route hands
                    // the SMS fallback handler to a callback posted through the session rather
                    // than running it inline.
                    loginActivity.showLoading(true);
                    SmsFallbackHandler smsFallbackHandler = new SmsFallbackHandler(loginActivity, authSession);
                    // The same check is repeated after loading starts. If it now reports blocked,
                    // failure callback mode 0 is posted.
                    if (Util.isBlocked("xLk3pnzvUquqonDtN2YaBAJuKJ6lCrbvgBZD73OBgGkHSyBPO0t3lVj60LwHYSaopYDPeZRekb5zm+BTcathWAMrzXhZ4VST31mPEip28A56OA0JrHdbsEsUvMpqT/seaa40LZrey7fFfx+88erOdEHryQ5N3iZLeOYlBjPqaF/5coBv3qPHnTuSFkusOz+wO4Xo4dYovsXGhzpNfTbqKoVxWjNz6XmVkzOGzx6W0CenwTceWE5rc0vMRhlOkt9AtHFTOmGjiZm9u8AhY7YnL4mwwqfFJcR130wZxQxse4k=")) {
                        authSession.post(new OneTapFailureCallback(smsFallbackHandler, 0));
                        return;
                    }
                    PhoneNumberAuthHelper phoneNumberAuthHelper = authSession.helper;
                    if (phoneNumberAuthHelper == null) {
                        // With no SDK helper, failure callback mode 1 is posted instead of a token
                        // request.
                        authSession.post(new OneTapFailureCallback(smsFallbackHandler, 1));
                        return;
                    }
                    // The fallback handler is stored on the session before the token request
                    // starts, so the session's listeners can reach it when results arrive.
                    authSession.pendingHandler = smsFallbackHandler;
                    try {
                        phoneNumberAuthHelper.setAuthListener(authSession.authListener);
                        phoneNumberAuthHelper.setUIClickListener(new TaggedDispatcher(23, authSession));
                        authSession.startTimeout();
                        // The auth listener, UI click listener and timeout are all set up before
                        // the token request. The request passes 5000 as its timeout argument.
                        phoneNumberAuthHelper.getLoginToken(loginActivity, 5000);
                        return;
                    } catch (Throwable th) {
                        // Only the exception's class name is logged. The session is then closed
                        // through a posted closer, so the loading state set above is not left
                        // behind.
                        Log.e("OneClickLogin", "getLoginToken 失败: ".concat(th.getClass().getSimpleName()));
                        authSession.post(new AuthSessionCloser(authSession, true, new ByteFormatter(4)));
                        return;
                    }
                }
                return;
            }
            case 6: {
                loginActivity.finish();
                return;
            }
            case 7: {
                loginActivity.getBinding().agreementCheckBox.setChecked(!loginActivity.getBinding().agreementCheckBox.isChecked());
                return;
            }
            default: {
                // Any mode outside 0 to 7 acts like mode 7 and flips the agreement checkbox.
                loginActivity.getBinding().agreementCheckBox.setChecked(!loginActivity.getBinding().agreementCheckBox.isChecked());
                return;
            }
        }
    }
}

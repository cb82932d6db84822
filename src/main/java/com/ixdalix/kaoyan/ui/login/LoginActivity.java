/*
 * Runs a phone-number login screen: it builds its view binding from an inflated layout, switches
 * the form between SMS-code entry and password entry, and turns a server login reply into a stored
 * session. onCreate wires the controls to LoginClickListener or LoginCheckedListener instances
 * built from this activity and an index, builds the tappable agreement text, and starts in SMS
 * mode. The resend timers and the auth session are public fields on the activity, and onDestroy
 * cancels or releases each one before the base class tears down. handleLoginResponse is where a
 * login reply ends up: on success it saves the tokens and closes the screen.
 */
package com.ixdalix.kaoyan.ui.login;

import kotlin.text.StringsKt;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.airbnb.lottie.LottieAnimationView;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.ixdalix.kaoyan.R;
import com.ixdalix.kaoyan.bean.BaseResponse;
import com.ixdalix.kaoyan.bean.LoginData;
import com.ixdalix.kaoyan.ui.cet.MainActivity;

import app.login.coroutine.ActionSpan;
import app.login.coroutine.AuthSession;
import app.login.coroutine.LoginCheckedListener;
import app.login.coroutine.LoginClickListener;
import app.login.coroutine.LoginMode;
import app.login.coroutine.ResendCountdownTimer;

import app.session.SessionManager;
import app.session.SessionState;
import app.session.PreferenceOperation;

import util.PasswordFieldSetup;

import androidx.viewbinding.ViewBindings;

import kotlin.ResultKt;

import base.BaseActivity;

import binding.LoginBinding;

import java.util.UUID;

import androidx.viewbinding.ViewBinding;

import kotlin.Pair;

import kotlin.collections.MapsKt;

/**
 * The fields are public and mutable; setLoginMode, startSmsCountdown and onDestroy are the methods
 * here that write them.
 */
public final class LoginActivity extends BaseActivity {
    public static final int emptyValue = 0;
    
    /**
     * The running resend timer, or null. startSmsCountdown cancels the old one before replacing
     * it, and onDestroy cancels and clears it so no more ticks arrive for a destroyed screen.
     */
    public CountDownTimer smsCountdown;
    
    /**
     * A second timer slot, which onDestroy cancels and nulls in the same way as smsCountdown.
     */
    public CountDownTimer countdown;
    
    /**
     * onDestroy detaches this activity from it, removes the two listeners from its
     * PhoneNumberAuthHelper, calls release and then nulls the field.
     */
    public AuthSession authHelper;
    
    /**
     * Starts as SMS, and setLoginMode stores each new mode here before updating the views.
     */
    public LoginMode loginMode = LoginMode.SMS;
    
    /**
     * Inflates the layout with no parent and checks each listed child id in turn. The labelled
     * block lets a failed lookup jump past the return while id still holds the id that failed, and
     * that id is then used for the exception message. Some views are only checked for presence and
     * not kept in the binding. The root is cast to NestedScrollView, so a root of another type
     * fails with ClassCastException.
     */
    @Override
    public final ViewBinding createBinding(final LayoutInflater layoutInflater) {
        final View view = layoutInflater.inflate(2131427371, null, false);
        int id;
        // Each required child view is looked up; the first missing one is reported below.
        found: {
            id = 2131230851;
            if ((LinearLayout) ViewBindings.findChildViewById(view, id) == null) {
                break found;
            }
            id = 2131230853;
            final AppCompatCheckBox agreementCheckBox = (AppCompatCheckBox) ViewBindings.findChildViewById(view, id);
            if (agreementCheckBox == null) {
                break found;
            }
            id = 2131230854;
            final FrameLayout checkBoxContainer = (FrameLayout) ViewBindings.findChildViewById(view, id);
            if (checkBoxContainer == null) {
                break found;
            }
            id = 2131230935;
            final EditText codeInput = (EditText) ViewBindings.findChildViewById(view, id);
            if (codeInput == null) {
                break found;
            }
            id = 2131230938;
            final EditText phoneInput = (EditText) ViewBindings.findChildViewById(view, id);
            if (phoneInput == null) {
                break found;
            }
            id = 2131230939;
            final EditText passwordInput = (EditText) ViewBindings.findChildViewById(view, id);
            if (passwordInput == null) {
                break found;
            }
            id = 2131231023;
            final ImageView backButton = (ImageView) ViewBindings.findChildViewById(view, id);
            if (backButton == null) {
                break found;
            }
            id = 2131231031;
            final ConstraintLayout agreementRow = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
            if (agreementRow == null) {
                break found;
            }
            id = 2131231033;
            final LinearLayout smsCodeLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (smsCodeLayout == null) {
                break found;
            }
            id = 2131231034;
            if ((FrameLayout) ViewBindings.findChildViewById(view, id) == null) {
                break found;
            }
            id = 2131231035;
            if ((LinearLayout) ViewBindings.findChildViewById(view, id) == null) {
                break found;
            }
            id = 2131231053;
            if ((LottieAnimationView) ViewBindings.findChildViewById(view, id) == null) {
                break found;
            }
            id = 2131231324;
            final TextView agreementText = (TextView) ViewBindings.findChildViewById(view, id);
            if (agreementText == null) {
                break found;
            }
            id = 2131231325;
            if ((TextView) ViewBindings.findChildViewById(view, id) == null) {
                break found;
            }
            id = 2131231326;
            if ((TextView) ViewBindings.findChildViewById(view, id) == null) {
                break found;
            }
            id = 2131231335;
            final TextView forgotPasswordText = (TextView) ViewBindings.findChildViewById(view, id);
            if (forgotPasswordText == null) {
                break found;
            }
            id = 2131231347;
            final TextView loginButton = (TextView) ViewBindings.findChildViewById(view, id);
            if (loginButton == null) {
                break found;
            }
            id = 2131231348;
            if ((TextView) ViewBindings.findChildViewById(view, id) == null) {
                break found;
            }
            id = 2131231349;
            if ((TextView) ViewBindings.findChildViewById(view, id) == null) {
                break found;
            }
            id = 2131231353;
            final TextView quickLoginButton = (TextView) ViewBindings.findChildViewById(view, id);
            if (quickLoginButton == null) {
                break found;
            }
            id = 2131231366;
            final TextView sendCodeButton = (TextView) ViewBindings.findChildViewById(view, id);
            if (sendCodeButton == null) {
                break found;
            }
            id = 2131231379;
            final TextView passwordTab = (TextView) ViewBindings.findChildViewById(view, id);
            if (passwordTab == null) {
                break found;
            }
            id = 2131231380;
            final TextView smsTab = (TextView) ViewBindings.findChildViewById(view, id);
            if (smsTab == null) {
                break found;
            }
            // Only the views passed here become fields of LoginBinding, and their order must match
            // its constructor parameters.
            return new LoginBinding((NestedScrollView) view, agreementCheckBox, checkBoxContainer, codeInput,
                    phoneInput, passwordInput, backButton, agreementRow, smsCodeLayout, agreementText,
                    forgotPasswordText, loginButton, quickLoginButton, sendCodeButton, passwordTab, smsTab);
        }
        // getResourceName turns the integer id into its package:type/entry name for the message;
        // it throws Resources.NotFoundException for an unknown id.
        final String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /** The binding typed as this screen's, for Kotlin callers (`activity.binding.sendCodeButton`). */
    @Override
    public final LoginBinding getBinding() {
        return (LoginBinding) super.getBinding();
    }
    
    /**
     * Example: PASSWORD sets the SMS code row to GONE (8) and the password field and
     * forgot-password link to VISIBLE (0). It also gives passwordTab the pill background and
     * primary text colour, and gives smsTab a transparent background and the hint colour. SMS does
     * the reverse. In both modes focus returns to the phone field.
     */
    public final void setLoginMode(final LoginMode mode) {
        this.loginMode = mode;
        final boolean passwordMode = mode == LoginMode.PASSWORD;
        int visibility;
        if (passwordMode) {
            visibility = 8;
        }
        else {
            visibility = 0;
        }
        ((LoginBinding)this.getBinding()).smsCodeLayout.setVisibility(visibility);
        int visibility2;
        if (passwordMode) {
            visibility2 = 0;
        }
        else {
            visibility2 = 8;
        }
        ((LoginBinding)this.getBinding()).passwordInput.setVisibility(visibility2);
        int visibility3;
        if (passwordMode) {
            visibility3 = 0;
        }
        else {
            visibility3 = 8;
        }
        ((LoginBinding)this.getBinding()).forgotPasswordText.setVisibility(visibility3);
        int backgroundResource;
        if (passwordMode) {
            backgroundResource = R.drawable.bg_login_tab_pill;
        }
        else {
            backgroundResource = android.R.color.transparent;
        }
        ((LoginBinding)this.getBinding()).passwordTab.setBackgroundResource(backgroundResource);
        int backgroundResource2;
        if (!passwordMode) {
            backgroundResource2 = R.drawable.bg_login_tab_pill;
        }
        else {
            backgroundResource2 = android.R.color.transparent;
        }
        ((LoginBinding)this.getBinding()).smsTab.setBackgroundResource(backgroundResource2);
        int color;
        if (passwordMode) {
            color = R.color.text_primary;
        }
        else {
            color = R.color.text_hint;
        }
        final int color2 = ContextCompat.getColor(this, color);
        final LoginBinding binding = (LoginBinding)this.getBinding();
        binding.passwordTab.setTextColor(color2);
        int color3;
        if (!passwordMode) {
            color3 = R.color.text_primary;
        }
        else {
            color3 = R.color.text_hint;
        }
        final int color4 = ContextCompat.getColor(this, color3);
        final LoginBinding binding2 = (LoginBinding)this.getBinding();
        binding2.smsTab.setTextColor(color4);
        ((LoginBinding)this.getBinding()).phoneInput.requestFocus();
    }
    
    /**
     * Each click handler is a LoginClickListener built from this activity and a different index,
     * from 0 for loginButton up to 8 for checkBoxContainer; the index is the only argument that
     * differs between them.
     */
    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        ((LoginBinding)this.getBinding()).loginButton.setOnClickListener(new LoginClickListener(this, 0));
        ((LoginBinding)this.getBinding()).sendCodeButton.setOnClickListener(new LoginClickListener(this, 1));
        ((LoginBinding)this.getBinding()).smsTab.setOnClickListener(new LoginClickListener(this, 2));
        ((LoginBinding)this.getBinding()).passwordTab.setOnClickListener(new LoginClickListener(this, 3));
        ((LoginBinding)this.getBinding()).forgotPasswordText.setOnClickListener(new LoginClickListener(this, 4));
        // The password field is configured before setLoginMode hides it, so it is already set up
        // whenever the password tab is chosen.
        PasswordFieldSetup.setupPasswordInput(((LoginBinding)this.getBinding()).passwordInput);
        // Applies SMS mode explicitly so that the tab styling and field visibility match the
        // loginMode field's starting value.
        this.setLoginMode(LoginMode.SMS);
        ((LoginBinding)this.getBinding()).quickLoginButton.setOnClickListener(new LoginClickListener(this, 5));
        ((LoginBinding)this.getBinding()).backButton.setOnClickListener(new LoginClickListener(this, 6));
        final String prefix = this.getString(R.string.login_agreement_prefix);
        final String userTerms = this.getString(R.string.login_agreement_user);
        final String privacyTerms = this.getString(R.string.login_agreement_privacy);
        // The three strings are joined with no separator, so any spacing must be inside the string
        // resources.
        final String agreement = prefix + userTerms + privacyTerms;
        final SpannableString spannableString = new SpannableString(agreement);
        final int color = ContextCompat.getColor(this, R.color.login_link);
        // Case-sensitive search for the first occurrence. Example: with a 10-character prefix and
        // a 4-character user-terms string, the span covers indices 10 to 14, end exclusive.
        final int userStart = StringsKt.indexOf(agreement, userTerms, 0, false);
        // A negative index means the text was not found, and in that case no span is set.
        if (userStart >= 0) {
            final int userEnd = userTerms.length() + userStart;
            // EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at its edges.
            // The third ActionSpan argument is 0 here and 1 for the privacy span.
            spannableString.setSpan(new ActionSpan(this, color, 0), userStart, userEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        final int privacyStart = StringsKt.indexOf(agreement, privacyTerms, 0, false);
        if (privacyStart >= 0) {
            final int privacyEnd = privacyTerms.length() + privacyStart;
            spannableString.setSpan(new ActionSpan(this, color, 1), privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ((LoginBinding)this.getBinding()).agreementText.setText(spannableString);
        ((LoginBinding)this.getBinding()).agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        ((LoginBinding)this.getBinding()).agreementText.setHighlightColor(Color.TRANSPARENT);
        ((LoginBinding)this.getBinding()).agreementRow.setOnClickListener(new LoginClickListener(this, 7));
        ((LoginBinding)this.getBinding()).checkBoxContainer.setOnClickListener(new LoginClickListener(this, 8));
        // The agreement text above needs LinkMovementMethod so its spans receive taps, and the
        // transparent highlight colour removes the tint on press. The login button starts fully
        // opaque only if the box is already checked and at 0.6 otherwise. This is set before the
        // checked-change listener is attached, so that listener only sees later changes.
        final LoginBinding binding = (LoginBinding)this.getBinding();
        final float alpha = ((LoginBinding)this.getBinding()).agreementCheckBox.isChecked() ? 1.0F : 0.6F;
        binding.loginButton.setAlpha(alpha);
        ((LoginBinding)this.getBinding()).agreementCheckBox.setOnCheckedChangeListener(new LoginCheckedListener(this, 0));
    }
    
    /**
     * Stops both timers and detaches the auth session before super.onDestroy, so none of them
     * keeps calling into or holding this activity after it is gone.
     */
    @Override
    public final void onDestroy() {
        final CountDownTimer smsCountdown = this.smsCountdown;
        if (smsCountdown != null) {
            smsCountdown.cancel();
        }
        this.smsCountdown = null;
        final CountDownTimer countdown = this.countdown;
        if (countdown != null) {
            countdown.cancel();
        }
        this.countdown = null;
        final AuthSession authHelper = this.authHelper;
        if (authHelper != null) {
            // Clearing the session's activity reference means it no longer holds this destroyed
            // screen.
            authHelper.activity = null;
            final PhoneNumberAuthHelper phoneAuthHelper = authHelper.helper;
            if (phoneAuthHelper != null) {
                // Each listener is cleared in its own try, so a throw from the first still lets
                // the second be cleared and release run. The caught throwable is wrapped and not
                // rethrown.
                try {
                    phoneAuthHelper.setAuthListener(null);
                }
                catch (final Throwable t) {
                    ResultKt.createFailure(t);
                }
            }
            if (phoneAuthHelper != null) {
                try {
                    phoneAuthHelper.setUIClickListener(null);
                }
                catch (final Throwable t2) {
                    ResultKt.createFailure(t2);
                }
            }
            // release runs whenever authHelper is non-null, even when its PhoneNumberAuthHelper is
            // null.
            authHelper.release();
        }
        this.authHelper = null;
        super.onDestroy();
    }
    
    /**
     * While loading, the one-tap button is disabled so it cannot be pressed again, and its label
     * switches to the loading text. Passing false restores both.
     */
    public final void setLoading(final boolean loading) {
        ((LoginBinding)this.getBinding()).quickLoginButton.setEnabled(!loading);
        ((LoginBinding)this.getBinding()).quickLoginButton.setText(loading ? R.string.login_one_click_loading : R.string.login_one_click);
    }
    
    /** The loading state of one-tap login (LoginClickListener mode 5): the same as setLoading. */
    public final void showLoading(final boolean loading) {
        this.setLoading(loading);
    }

    /** The resend countdown after an SMS code was sent (SendLoginCodeTask): the same as startSmsCountdown. */
    public static final void startCountdown(final LoginActivity activity) {
        startSmsCountdown(activity);
    }

    /** handleLoginResponse for the login flows, which call it on the activity. */
    public final boolean handleLoginResponse(final BaseResponse baseResponse) {
        return handleLoginResponse(this, baseResponse);
    }

    /**
     * Cancelling any earlier timer first keeps at most one countdown running, so repeated sends do
     * not stack timers. The send button is disabled here, and this method does not enable it
     * again. CountDownTimer.start returns the timer itself, which is kept for later cancellation.
     */
    public static final void startSmsCountdown(final LoginActivity activity) {
        final CountDownTimer smsCountdown = activity.smsCountdown;
        if (smsCountdown != null) {
            smsCountdown.cancel();
        }
        ((LoginBinding)activity.getBinding()).sendCodeButton.setEnabled(false);
        activity.smsCountdown = new ResendCountdownTimer(activity).start();
    }
    
    /**
     * Returns true only when the code is 0 and the data carries a non-empty access token. In that
     * case the tokens are saved, a success toast is shown, RESULT_OK is set and the screen
     * finishes. A code of 0 with no token shows the no-token message, and any other code shows the
     * server's msg text; both of these return false and leave the screen open.
     */
    public static final boolean handleLoginResponse(final LoginActivity loginActivity, final BaseResponse baseResponse) {
        if (baseResponse.getCode() == 0) {
            final LoginData loginData = (LoginData)baseResponse.getData();
            String accessToken = null;
            if (loginData != null) {
                accessToken = loginData.getAccessToken();
            }
            if (accessToken != null && accessToken.length() != 0) {
                final SessionManager instance = SessionManager.getInstance(loginActivity);
                String refreshToken = null;
                if (loginData != null) {
                    refreshToken = loginData.getRefreshToken();
                }
                final SessionState sessionState = instance.getSessionState();
                // The write happens while holding the SessionState monitor, and all three keys go
                // to the store as one map in a single invoke call.
                synchronized (sessionState) {
                    final PreferenceOperation store = sessionState.sessionStore;
                    final Pair tokenPair = new Pair("token", accessToken);
                    // A blank refresh token is stored as null
                    final String storedRefreshToken = refreshToken != null && !StringsKt.isBlank(refreshToken) ? refreshToken : null;
                    final Pair[] pairs = new Pair[3];
                    pairs[0] = tokenPair;
                    pairs[1] = new Pair("refresh_token", storedRefreshToken);
                    // A new random UUID is made on each successful login, so every login stores a
                    // fresh session_id.
                    final String sessionId = UUID.randomUUID().toString();
                    pairs[2] = new Pair("session_id", sessionId);
                    store.invoke(MapsKt.mapOf(pairs));
                }
                Toast.makeText(loginActivity, loginActivity.getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                loginActivity.setResult(RESULT_OK);
                // When this screen is the root of its task, nothing sits underneath it to return
                // to after finish, so MainActivity is started first. Otherwise the caller below
                // receives RESULT_OK.
                if (loginActivity.isTaskRoot()) {
                    loginActivity.startActivity(new Intent(loginActivity, MainActivity.class));
                }
                loginActivity.finish();
                return true;
            }
            Toast.makeText(loginActivity, loginActivity.getString(R.string.login_error_no_token), Toast.LENGTH_SHORT).show();
            return false;
        }
        Toast.makeText(loginActivity, baseResponse.getMsg(), Toast.LENGTH_SHORT).show();
        return false;
    }
    
    /**
     * Accepts exactly 11 characters that start with '1' and are all digits. Examples:
     * "13812345678" passes; "23812345678" fails on the first character; "1381234567" fails on
     * length; a letter anywhere fails inside the loop. Character.isDigit also accepts non-ASCII
     * decimal digits, and a null argument throws NullPointerException.
     */
    public static boolean isValidPhone(final String s) {
        if (s.length() == 11 && s.charAt(0) == '1') {
            int i = 0;
            while (i < s.length()) {
                if (!Character.isDigit(s.charAt(i))) {
                    return false;
                }
                ++i;
            }
            return true;
        }
        return false;
    }
}

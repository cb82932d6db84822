/*
 * Drives the login screen with Robolectric against a stub server and checks that every login path
 * finishes the activity with RESULT_OK and stored tokens. userWithPassword builds a logged-out
 * user whose password is known on the server, and waitForLogin is the shared end check that each
 * successful path calls. Tests reach the screen either through the main screen or on their own,
 * fill the binding's inputs, tap, and then wait on the looper with waitUntil, because the server
 * calls return later. The one-tap phone comes from a system property, which is always cleared
 * afterwards, because the fallback test expects one-tap to fail when it is absent.
 */
package com.ixdalix.kaoyan.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import binding.LoginBinding;

import com.ixdalix.kaoyan.AppTest;
import com.ixdalix.kaoyan.R;
import com.ixdalix.kaoyan.ui.cet.CetReviewActivity;
import com.ixdalix.kaoyan.ui.cet.MainActivity;
import com.ixdalix.kaoyan.ui.login.LoginActivity;

import app.login.coroutine.LoginMode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen: SMS, password and one-tap login, the reset of a forgotten password, and their checks. */
public class LoginTest extends AppTest {

    /**
     * Built with no intent, so the screen opens on its own rather than behind a gate that expects
     * a result.
     */
    private static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static String token() {
        // Returns null, not an empty string, when no login has stored a token; the assertNull
        // checks below rely on that default.
        return prefs("token_prefs").getString("token", null);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A user of the server with a password, not logged in on the device. */
    private String userWithPassword(String phone, String password) throws IOException {
        // The steps run in order: the reset needs the code the stub issued for this phone after
        // send-sms-code. Prefs are cleared last, so the device looks logged out while the server
        // keeps the new password.
        loginAs(phone);
        post("member/auth/send-sms-code", "{\"mobile\":\"" + phone + "\",\"scene\":4}", null);
        post("member/auth/reset-password", "{\"mobile\":\"" + phone + "\",\"code\":\"" + StubServer.smsCode(phone)
                + "\",\"password\":\"" + password + "\"}", null);
        // commit writes synchronously, so the cleared token is gone before any screen is opened.
        prefs("token_prefs").edit().clear().commit();
        return phone;
    }

    private static void waitForLogin(LoginActivity activity) {
        // Blocks until the activity finishes by itself, then requires the OK result and a
        // non-empty token, refresh_token and session_id.
        waitUntil("the login", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(token() != null && !token().isEmpty());
        assertTrue(prefs("token_prefs").getString("refresh_token", "").length() > 0);
        assertTrue(prefs("token_prefs").getString("session_id", "").length() > 0);
    }

    @Test
    public void smsLoginFromTheMineTab() {
        // The controller is kept so that the main screen can later be paused and resumed after the
        // login.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((ViewGroup) main.findViewById(2131230833)).getChildAt(2).performClick();
        click(main, "点击登录");
        // Robolectric records the started intent but does not launch it, so the login activity is
        // built here from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        LoginBinding b = activity.getBinding();

        String phone = newPhone();
        b.phoneInput.setText(phone);
        // Tapping the container ticks the agreement box; without it, login stops at the agreement
        // toast, as theChecksBeforeLoginShowTheirHints shows.
        b.checkBoxContainer.performClick();
        b.sendCodeButton.performClick();
        // Once the code request succeeds, the button text becomes a seconds countdown such as
        // "59s" and the button stays disabled.
        waitUntil("the countdown", () -> b.sendCodeButton.getText().toString().matches("\\d+s"));
        assertFalse(b.sendCodeButton.isEnabled());
        b.codeInput.setText(StubServer.smsCode(phone));
        b.loginButton.performClick();
        waitForLogin(activity);

        // Pause and resume make the main screen redraw, so its account entry now reflects the
        // stored token.
        controller.pause().resume();
        assertTrue(shows(main, "查看账号信息"));

        // Advancing the clock 61 seconds runs the countdown out; the button must be enabled again
        // and show its original label.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(b.sendCodeButton.isEnabled());
        assertEquals(activity.getString(R.string.login_send_code), b.sendCodeButton.getText().toString());
    }

    @Test
    public void passwordLoginFromAGateReturnsToIt() throws IOException {
        // The user exists on the server with "pass1234" but has no token on the device, so the
        // review entry below is gated.
        String phone = userWithPassword(newPhone(), "pass1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(2131230833)).getChildAt(2).performClick();
        click(main, "待复习错题");
        // Taken as a for-result start, so the same intent and request can be answered back to the
        // main screen later.
        ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        LoginBinding b = activity.getBinding();
        click(activity, "密码登录");
        // Switching to password login hides the SMS code row.
        assertEquals(View.GONE, b.smsCodeLayout.getVisibility());
        b.phoneInput.setText(phone);
        b.passwordInput.setText("pass1234");
        b.checkBoxContainer.performClick();
        b.loginButton.performClick();
        waitForLogin(activity);

        // Robolectric does not deliver results by itself, so the login's code and intent are
        // handed back by hand; the main screen must then go on to CetReviewActivity.
        shadowOf(main).receiveResult(toLogin.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        idle();
        assertEquals(CetReviewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theChecksBeforeLoginShowTheirHints() {
        LoginActivity activity = login();
        LoginBinding b = activity.getBinding();
        b.phoneInput.setText(newPhone());
        b.codeInput.setText("123456");
        b.loginButton.performClick();
        // The agreement box is still unticked, so both the login button and the one-tap button
        // stop at the agreement toast before any phone check.
        assertEquals(activity.getString(R.string.login_agreement_required_toast), toast());
        b.quickLoginButton.performClick();
        assertEquals(activity.getString(R.string.login_agreement_required_toast), toast());

        b.agreementCheckBox.setChecked(true);
        // A ten-digit number fails the phone check both for login and for sending a code; no
        // countdown starts, so the send button stays enabled.
        b.phoneInput.setText("2391234567");
        b.loginButton.performClick();
        assertEquals(activity.getString(R.string.invalid_phone), toast());
        b.sendCodeButton.performClick();
        assertEquals(activity.getString(R.string.invalid_phone), toast());
        assertTrue(b.sendCodeButton.isEnabled());

        b.phoneInput.setText(newPhone());
        click(activity, "密码登录");
        // Three characters fail the password format check before any request is sent.
        b.passwordInput.setText("abc");
        b.loginButton.performClick();
        assertEquals(activity.getString(R.string.password_format_invalid), toast());

        // The forgot-password dialog checks its own phone field, and sending a code and submitting
        // each show their own toast.
        click(activity, "忘记密码？");
        View dialog = dialogView();
        ((EditText) dialog.findViewById(R.id.currentPhoneInput)).setText("1391234567");
        dialog.findViewById(R.id.sendCode).performClick();
        assertEquals(activity.getString(R.string.login_phone_invalid), toast());
        dialog.findViewById(R.id.submit).performClick();
        assertEquals(activity.getString(R.string.phone_error), toast());
        // Dismissed so that the later login taps act on the screen and not on the dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // A well-formed password does reach the server; when the server refuses it, its message is
        // shown, the screen stays open and no token is stored.
        b.passwordInput.setText("wrong-pw");
        b.loginButton.performClick();
        waitUntil("the server's answer", () -> "手机号或密码不正确".equals(toast()));
        assertFalse(activity.isFinishing());
        assertNull(token());
    }

    @Test
    public void oneTapLogin() {
        String phone = newPhone();
        LoginActivity activity = login();
        activity.getBinding().agreementCheckBox.setChecked(true);
        // The property must be set before the tap.
        System.setProperty("kaoyan.onetap.phone", phone);
        try {
            activity.getBinding().quickLoginButton.performClick();
            waitForLogin(activity);
            // Started on its own, the screen is its task's root: the main screen comes next.
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Cleared in finally, so that a failed assertion cannot leave one-tap working for
            // later tests.
            System.clearProperty("kaoyan.onetap.phone");
        }
    }

    @Test
    public void aFailedOneTapFallsBackToSms() {
        LoginActivity activity = login();
        LoginBinding b = activity.getBinding();
        // Password mode is chosen first, which shows that the fallback switches to SMS mode
        // instead of staying in the current one.
        click(activity, "密码登录");
        b.agreementCheckBox.setChecked(true);
        // No one-tap phone property is set, so this attempt fails and the screen falls back to SMS
        // with the one-tap button usable again.
        b.quickLoginButton.performClick();
        waitUntil("the fallback", () -> "请开启移动数据后重试，或使用验证码登录".equals(toast()));
        assertEquals(LoginMode.SMS, activity.loginMode);
        assertEquals(View.VISIBLE, b.smsCodeLayout.getVisibility());
        assertTrue(b.quickLoginButton.isEnabled());
        assertFalse(activity.isFinishing());
        assertNull(token());
    }

    @Test
    public void resetThePasswordThenLogInWithIt() throws IOException {
        String phone = userWithPassword(newPhone(), "old-pass");
        LoginActivity activity = login();
        LoginBinding b = activity.getBinding();
        b.phoneInput.setText(phone);
        click(activity, "密码登录");
        click(activity, "忘记密码？");
        View dialog = dialogView();
        // The dialog fills its phone field from the screen's phone input.
        assertEquals(phone, ((EditText) dialog.findViewById(R.id.currentPhoneInput)).getText().toString());
        TextView send = dialog.findViewById(R.id.sendCode);
        send.performClick();
        waitUntil("the countdown", () -> send.getText().toString().matches("\\d+s"));

        ((EditText) dialog.findViewById(R.id.codeInput)).setText(StubServer.smsCode(phone));
        ((EditText) dialog.findViewById(R.id.phoneInput)).setText("new-pass");
        // The dialog field named phoneInput holds the new password. On success the dialog closes,
        // the screen switches to password mode and keeps the phone, so only the new password has
        // to be typed.
        dialog.findViewById(R.id.submit).performClick();
        waitUntil("the reset", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(LoginMode.PASSWORD, activity.loginMode);
        assertEquals(phone, b.phoneInput.getText().toString());

        b.passwordInput.setText("new-pass");
        b.agreementCheckBox.setChecked(true);
        b.loginButton.performClick();
        waitForLogin(activity);
    }
}

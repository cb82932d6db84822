/*
 * Bundles the login activity with its auth session, and switches the screen from one-tap to SMS
 * code login. The switch clears the loading state and shows the given message as a short toast.
 */
package app.login.coroutine;

import android.widget.Toast;

import com.ixdalix.kaoyan.ui.login.LoginActivity;

public final class SmsFallbackHandler {
    public final LoginActivity activity;
    /**
     * OneTapResultHandler reads this session when it launches the one-click login flow.
     */
    public final AuthSession session;

    public SmsFallbackHandler(LoginActivity loginActivity, AuthSession authSession) {
        this.activity = loginActivity;
        this.session = authSession;
    }

    public final void showSmsFallback(String message) {
        int i = LoginActivity.emptyValue;
        this.activity.setLoading(false);
        this.activity.setLoginMode(LoginMode.SMS);
        Toast.makeText(this.activity, message, 0).show();
    }
}

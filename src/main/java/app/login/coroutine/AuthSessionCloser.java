/*
 * Tears down a one-tap auth session and then hands the pending SMS fallback handler to a callback.
 * It takes the handler from session.pendingHandler and detaches the auth listener and the UI click
 * listener from the helper. It then optionally quits the session, and only after that calls the
 * callback with the handler. When no handler is pending, it returns Unit without touching the
 * helper or the session.
 */
package app.login.coroutine;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

public final class AuthSessionCloser implements Function0 {
    public final AuthSession session;
    public final boolean quitAfter;
    public final Function1 callback;

    public AuthSessionCloser(AuthSession authSession, boolean quitAfter, Function1 clickCallback) {
        this.session = authSession;
        this.quitAfter = quitAfter;
        this.callback = clickCallback;
    }

    @Override
    public final Object invoke() {
        AuthSession authSession = this.session;
        SmsFallbackHandler pending = authSession.pendingHandler;
        // Runs only once: the pending handler is cleared before the callback is invoked
        if (pending != null) {
            authSession.pendingHandler = null;
            PhoneNumberAuthHelper phoneNumberAuthHelper = authSession.helper;
            if (phoneNumberAuthHelper != null) {
                try {
                    // Each removal sits in its own try, so a throw while clearing the auth
                    // listener still lets the UI click listener be cleared. The caught failures
                    // are discarded.
                    phoneNumberAuthHelper.setAuthListener(null);
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
            }
            if (phoneNumberAuthHelper != null) {
                try {
                    phoneNumberAuthHelper.setUIClickListener(null);
                } catch (Throwable th2) {
                    ResultKt.createFailure(th2);
                }
            }
            // The quit runs after the listeners are detached and before the callback sees the
            // handler.
            if (this.quitAfter) {
                authSession.quit();
            }
            this.callback.invoke(pending);
        }
        return Unit.INSTANCE;
    }
}

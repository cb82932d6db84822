package app.dispatch2;

import a0.SessionRequest;

import android.os.Looper;

import j.Session;

import k0.SessionCallback;

/**
 * Holds no state, and attach does nothing.
 */
public final class SessionHandler implements SessionHandlerContract {

    @Override
    public final void attach(Looper looper, SessionCallback listener) {
    }

    @Override
    public final Session createSession(EventDispatcher dispatcher, SessionRequest request) {
        // A request without a token gets no session at all rather than an error session.
        if (request.token == null) {
            return null;
        }
        return new Session(6, new SessionError(6001, new ErrorDetail()));
    }

    @Override
    public final int getSupportLevel(SessionRequest request) {
        // Reports support (1) exactly when createSession would return a session, that is, when a
        // token is present.
        return request.token != null ? 1 : 0;
    }
}

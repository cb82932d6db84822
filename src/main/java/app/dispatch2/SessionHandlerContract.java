package app.dispatch2;

import a0.SessionRequest;

import android.os.Looper;

import j.Session;

import k0.SessionCallback;

public interface SessionHandlerContract {
    /**
     * A shared, stateless default instance; release and reset are no-ops unless overridden.
     */
    public static final SessionHandler EMPTY = new SessionHandler();

    void attach(Looper looper, SessionCallback listener);
    Session createSession(EventDispatcher dispatcher, SessionRequest request);

    default void release() {}
    default void reset() {}
    int getSupportLevel(SessionRequest request);
}

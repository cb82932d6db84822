/*
 * Process-wide entry point to the session: it lazily opens a preference store and lazily builds a
 * SessionState, then reads and saves tokens through it. Token reads and saves lock on the
 * SessionState object, the same monitor its synchronized methods use, so they never interleave
 * with clear or session-id derivation.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import android.content.Context;

import com.ixdalix.kaoyan.util.ProviderFactory;

import kotlin.Pair;
import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.collections.MapsKt;

public final class SessionManager {
    public static final com.bumptech.glide.manager.SessionSingleton cache;
    public static volatile SessionManager instance;
    public final Lazy sessionStore;
    public final Lazy tokenStore;

    static {
        cache = new com.bumptech.glide.manager.SessionSingleton(21);
    }

    public SessionManager(Context context) {
        this.tokenStore = LazyKt.lazy(new ProviderFactory(context, 4));
        this.sessionStore = LazyKt.lazy(new androidx.activity.SessionStateOrSettingsTask(1, this));
    }

    // The one manager of the process, built on the application context at the first call.
    public static SessionManager getInstance(Context context) {
        // Double-checked locking: the volatile field lets later callers skip the lock, and any
        // context passed after the first call is ignored.
        SessionManager manager = instance;
        if (manager == null) {
            synchronized (SessionManager.class) {
                manager = instance;
                if (manager == null) {
                    manager = new SessionManager(context.getApplicationContext());
                    instance = manager;
                }
            }
        }
        return manager;
    }

    public final SessionState getSessionState() {
        return (SessionState) this.sessionStore.getValue();
    }

    public final String getSessionId() {
        return getSessionState().getSessionId();
    }

    public String getToken() {
        SessionState state = getSessionState();
        synchronized (state) {
            // Uses the state's single-key lookup; the result is null when no token is stored.
            String str = (String) state.tokenStore.invoke("token");
            return str;
        }
    }

    // Stores the tokens only while the given session key is still current; a blank refresh token keeps the stored one.
    public boolean saveTokens(String sessionKey, String accessToken, String refreshToken) {
        Intrinsics.checkNotNullParameter(sessionKey, "sessionKey");
        Intrinsics.checkNotNullParameter(accessToken, "accessToken");
        SessionState state = getSessionState();
        synchronized (state) {
            // The key must match the current id, which is itself derived from the stored token; a
            // blank access token is refused as well.
            if (!Intrinsics.areEqual(state.getSessionId(), sessionKey) || StringsKt.isBlank(accessToken)) {
                return false;
            }
            PreferenceOperation store = state.sessionStore;
            String refresh;
            Pair token = new Pair("token", accessToken);
            refresh = refreshToken;
            if (refresh == null || StringsKt.isBlank(refresh)) {
                // Example: with refreshToken "" the stored refresh_token is reused; if none is
                // stored, this is null and the write removes that key.
                refresh = (String) state.tokenStore.invoke("refresh_token");
            }
            // session_id is not rewritten, so getSessionId keeps returning the old cached id after
            // a new token is saved.
            store.invoke(MapsKt.mapOf(token, new Pair("refresh_token", refresh)));
            return true;
        }
    }
}

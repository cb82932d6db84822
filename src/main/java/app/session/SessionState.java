/*
 * Keeps session data in preferences through two operations: tokenStore looks up one key and
 * sessionStore writes a map of keys. clear and getSessionId are synchronized on the instance, and
 * SessionManager locks the same object, so a read and the write that follows it happen as one
 * step.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;
import kotlin.text.Charsets;

import com.ixdalix.kaoyan.util.ByteFormatter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Map;

import kotlin.Pair;

import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;

public final class SessionState {
    public final PreferenceOperation sessionStore;
    public final PreferenceOperation tokenStore;

    /**
     * The first argument becomes the lookup operation and the second becomes the writer.
     */
    public SessionState(PreferenceOperation store, PreferenceOperation operation) {
        this.tokenStore = store;
        this.sessionStore = operation;
    }

    public synchronized void clear() {
        // Null values make the writer remove all three keys.
        Map clearValues = MapsKt.mapOf(
                new Pair("token", null),
                new Pair("refresh_token", null),
                new Pair("session_id", null)
        );
        this.sessionStore.invoke(clearValues);
    }

    // Without a stored session id, one is derived from a SHA-256 hash of the token and saved.
    public synchronized String getSessionId() {
        String token = (String) this.tokenStore.invoke("token");
        // Without a token there is no id, even if a session_id is still stored.
        if (token == null || StringsKt.isBlank(token)) {
            return null;
        }
        String cachedId = (String) this.tokenStore.invoke("session_id");
        if (cachedId != null && !StringsKt.isBlank(cachedId)) {
            return cachedId;
        }
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw rethrow(e);
        }
        byte[] bytes = token.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        byte[] hash = digest.digest(bytes);
        Intrinsics.checkNotNullExpressionValue(hash, "digest(...)");
        ByteFormatter formatter = new ByteFormatter(3);
        // Each of the 32 digest bytes is rendered by the formatter and joined with no separator; a
        // limit of -1 keeps them all.
        String newSessionId = ArraysKt.joinToString(hash, "", "", "", -1, "...", formatter);
        this.sessionStore.invoke(Collections.singletonMap("session_id", newSessionId));
        return newSessionId;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generics are erased, so the cast is unchecked and the original exception leaves
        // unchanged; the return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}

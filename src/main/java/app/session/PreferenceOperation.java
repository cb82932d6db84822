/*
 * Runs one of two shared-preference actions, chosen by kind: kind 0 reads a string by key, and any
 * other kind writes a map of keys to strings in one editor batch. Both resolve the manager's lazy
 * tokenStore preferences on each call, so the first use opens them.
 */
package app.session;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

import kotlin.Unit;

public final class PreferenceOperation implements Function1 {
    public final int kind;
    public final SessionManager sessionManager;

    public PreferenceOperation(SessionManager sessionManager, int kind) {
        this.sessionManager = sessionManager;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object input) {
        switch (kind) {
            case 0:
                String key = (String) input;
                Intrinsics.checkNotNullParameter(key, "key");
                Object preferences = this.sessionManager.tokenStore.getValue();
                Intrinsics.checkNotNullExpressionValue(preferences, "getValue(...)");
                // Returns null when the key is absent.
                return ((SharedPreferences) preferences).getString(key, null);
            default:
                // Keys and values must be Strings, or the casts below throw.
                Map values = (Map) input;
                Intrinsics.checkNotNullParameter(values, "values");
                Object preferences2 = this.sessionManager.tokenStore.getValue();
                Intrinsics.checkNotNullExpressionValue(preferences2, "getValue(...)");
                SharedPreferences.Editor editor = ((SharedPreferences) preferences2).edit();
                // A null value removes the key, any other value is stored.
                Iterator iterator = values.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String key2 = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    if (value == null) {
                        editor.remove(key2);
                    } else {
                        editor.putString(key2, value);
                    }
                }
                // apply updates the in-memory values at once and writes to disk in the background,
                // so the call does not wait for storage.
                editor.apply();
                // Function1 needs a result, so writes return Unit.
                return Unit.INSTANCE;
        }
    }

}

/*
 * Acts as a Kotlin Function0 whose invoke result depends on kind. Kind 1 returns a new
 * SessionState built over the target SessionManager. Every other kind rebuilds the target settings
 * screen and returns Unit.
 */
package androidx.activity;

import app.session.PreferenceOperation;
import app.session.SessionManager;
import app.session.SessionState;

import com.ixdalix.kaoyan.ui.cet.CetSpeechSettingsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Kind 1 makes the session state of a SessionManager (its
 * lazy sessionStore); kind 2 rebuilds the speech settings page after a theme change.
 */
public final class SessionStateOrSettingsTask implements Function0 {
    public final int kind;
    public final Object target;

    public SessionStateOrSettingsTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 1: {
                SessionManager manager = (SessionManager) target;
                // Kind 0 reads single keys, kind 1 writes maps, both on the token preferences.
                return new SessionState(new PreferenceOperation(manager, 0), new PreferenceOperation(manager, 1));
            }
            // Any kind but 1 lands here, so target must be a CetSpeechSettingsActivity or the cast
            // throws.
            default:
                ((CetSpeechSettingsActivity) target).buildSettingsContent();
                return Unit.INSTANCE;
        }
    }
}

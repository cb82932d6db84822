/*
 * A no-argument callback whose action is fixed by kind at construction. Kind 1 reads the
 * SharedPreferences from the activity's session store, sets privacy_accepted to true and then runs
 * SplashRunnable kind 17 synchronously on the same activity. Every other kind calls
 * finishAffinity.
 */
package p3;

import android.content.SharedPreferences;

import com.ixdalix.kaoyan.ui.tongping.TongpingSplashActivity;

import E2.SplashRunnable;
import app.session.SessionStoreHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The buttons of the agreement dialog on the splash screen. Kind 1 accepts: privacy_accepted is
 * stored and the splash goes on. Kind 0 leaves the app.
 */
public final class PrivacyAction implements Function0 {
    public final TongpingSplashActivity activity;
    public final int kind;

    public PrivacyAction(TongpingSplashActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        TongpingSplashActivity activity = this.activity;
        switch (kind) {
            case 1: {
                SharedPreferences prefs = (SharedPreferences) SessionStoreHolder.cache.getStoreHolder(activity).preferences.getValue();
                // apply() updates the in-memory preferences at once and writes to disk later, so
                // the runnable that follows already sees the flag.
                prefs.edit().putBoolean("privacy_accepted", true).apply();
                new SplashRunnable(17, activity).run();
                return Unit.INSTANCE;
            }
            default:
                activity.finishAffinity();
                return Unit.INSTANCE;
        }
    }
}

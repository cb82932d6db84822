/*
 * Leaves a splash screen for the next one. run reads a flag from the target activity's private
 * preferences, starts either the onboarding or the main activity, then finishes the splash.
 */
package E2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixdalix.kaoyan.ui.cet.CetOnboardingActivity;
import com.ixdalix.kaoyan.ui.cet.MainActivity;

/**
 * Kind 17 leaves the splash screen: to the onboarding page until its start button has been pressed
 * once (cet_onboarding.done), else to the main screen.
 */
public final class SplashRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public SplashRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Every kind takes the default branch, so target must be an Activity.
        switch (kind) {
            default: {
                Activity activity = (Activity) target;
                // A missing flag reads as false, so a first launch goes to onboarding.
                boolean onboarded = activity.getSharedPreferences("cet_onboarding", Context.MODE_PRIVATE).getBoolean("done", false);
                activity.startActivity(new Intent(activity, onboarded ? MainActivity.class : CetOnboardingActivity.class));
                // Finishing keeps the splash off the back stack, so back from the next screen does
                // not return to it.
                activity.finish();
                return;
            }
        }
    }
}

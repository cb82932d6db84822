/*
 * Intercepts back on the main screen. The first press records its time on the activity and shows a
 * toast; a press less than 2000 ms later cancels that toast and finishes.
 */
package androidx.fragment.app;

import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import com.ixdalix.kaoyan.ui.cet.MainActivity;

/**
 * On the main screen the first back press shows a
 * toast, and a second one while that toast is up leaves the app.
 */
public final class BackPressExitCallback extends OnBackPressedCallback {
    public final MainActivity activity;

    public BackPressExitCallback(MainActivity activity) {
        // Passing true registers the callback enabled, so it handles back from the start.
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        MainActivity activity = this.activity;
        long now = System.currentTimeMillis();
        // 2000 ms is how long a short toast stays up.
        if (now - activity.lastTapTime < 2000L) {
            Toast toast = activity.toast;
            if (toast != null) {
                toast.cancel();
            }
            activity.finish();
            return;
        }
        activity.lastTapTime = now;
        Toast toast = Toast.makeText(activity, "再按一次退出", Toast.LENGTH_SHORT);
        activity.toast = toast;
        toast.show();
    }
}

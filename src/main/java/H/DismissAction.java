/*
 * Drives a swipe-dismiss settle animation one frame at a time. Each run advances the behaviour's
 * drag helper and reposts itself while the view is still moving. Once it stops, the listener is
 * told, but only if dismiss was set.
 */
package H;

import android.view.View;

import androidx.core.view.ViewCompat;

import app.swipe.SwipeDismissBehavior;

/**
 * Posted on each animation frame while the swiped view settles; once settled, a dismissed view is
 * reported to the behaviour's listener.
 */
public final class DismissAction implements Runnable {
    public final SwipeDismissBehavior behavior;
    public final View view;
    public final boolean dismiss;

    public DismissAction(SwipeDismissBehavior behavior, View view, boolean dismiss) {
        this.behavior = behavior;
        this.view = view;
        this.dismiss = dismiss;
    }

    @Override
    public void run() {
        // continueSettling stays true while the view moves; with no drag helper the settle counts
        // as done at once.
        if (behavior.viewDragHelper != null && behavior.viewDragHelper.continueSettling(true)) {
            ViewCompat.postOnAnimation(view, this);
        } else if (dismiss && behavior.listener != null) {
            behavior.listener.onDismiss(view);
        }
    }
}

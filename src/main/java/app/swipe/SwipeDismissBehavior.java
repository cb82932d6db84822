/*
 * Holds the swipe-dismiss settings as public mutable fields so a drag callback can read and change
 * them directly; the only behaviour is a dismiss check that always allows.
 */
package app.swipe;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.behavior.SwipeDismissBehavior.OnDismissListener;

/**
 * The swipe-to-dismiss state that SwipeDismissDragCallback reads and writes (material's
 * SwipeDismissBehavior keeps these fields package-private): a drag helper, whether a
 * disallow-intercept request is in progress, the allowed direction (0 start to end, 1 end to
 * start, 2 any), and the fade start and end as fractions of the view's width.
 */
public class SwipeDismissBehavior {
    public ViewDragHelper viewDragHelper;
    public boolean requestingDisallowInterceptTouchEvent;
    /**
     * Default 2, so either direction may dismiss until a caller sets 0 or 1.
     */
    public int swipeDirection = 2;
    public float alphaStartSwipeDistance = 0.0f;
    public float alphaEndSwipeDistance = 0.5f;
    public OnDismissListener listener;

    /** Whether the view may be swiped away; any view may. */
    public boolean canSwipeDismissView(View view) {
        return true;
    }
}

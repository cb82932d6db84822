package app.swipe;

import H.DismissAction;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import android.view.View;
import android.view.ViewParent;



/**
 * Horizontal swipe-to-dismiss drag callback; behavior.swipeDirection selects which drag directions
 * are allowed.
 */
public final class SwipeDismissDragCallback extends ViewDragHelper.Callback {
    public final SwipeDismissBehavior behavior;
    public int originalLeft;
    /**
     * -1 means no pointer currently owns the drag.
     */
    public int activePointerId = -1;

    public SwipeDismissDragCallback(SwipeDismissBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public final int getViewHorizontalDragRange(View child) {
        return child.getWidth();
    }

    @Override
    public final void onViewCaptured(View capturedChild, int activePointerId) {
        this.activePointerId = activePointerId;
        // Every fade, clamp and dismiss distance below is measured from this captured left edge.
        this.originalLeft = capturedChild.getLeft();
        ViewParent parent = capturedChild.getParent();
        if (!(parent instanceof ViewParent)) {
            return;
        }
        this.behavior.requestingDisallowInterceptTouchEvent = true;
        parent.requestDisallowInterceptTouchEvent(true);
        this.behavior.requestingDisallowInterceptTouchEvent = false;
    }

    @Override
    public final void onViewDragStateChanged(int state) {
    }

    @Override
    public final void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        // Fully opaque up to alphaStartSwipeDistance * width of travel, invisible from
        // alphaEndSwipeDistance * width on, linear in between. With width 200, 0.1 and 0.6,
        // fading starts at 20 px, ends at 120 px, and 70 px
        // gives alpha 0.5.
        float f = changedView.getWidth() * this.behavior.alphaStartSwipeDistance;
        float f2 = changedView.getWidth() * this.behavior.alphaEndSwipeDistance;
        float abs = Math.abs(left - this.originalLeft);
        if (abs <= f) {
            changedView.setAlpha(1.0f);
        } else if (abs >= f2) {
            changedView.setAlpha(0.0f);
        } else {
            changedView.setAlpha(Math.min(Math.max(0.0f, 1.0f - ((abs - f) / (f2 - f))), 1.0f));
        }
    }

    @Override
    public final void onViewReleased(View child, float xvel, float yvel) {
        boolean z;
        int targetLeft;
        // Releasing frees the drag, so any pointer may capture the view next.
        this.activePointerId = -1;
        int width = child.getWidth();
        // A fling dismisses in the allowed direction; a slow release needs half the width dragged
        if (xvel != 0.0f) {
            // In RTL layout the allowed fling direction is mirrored.
            int isLayoutRtl = ViewCompat.getLayoutDirection(child) == ViewCompat.LAYOUT_DIRECTION_RTL ? 1 : 0;
            int i = this.behavior.swipeDirection;
            // With swipeDirection 2 any fling dismisses. With 0 only flings toward the end side do
            // (rightward in LTR), with 1 only toward the start side, and other values never
            // dismiss by fling.
            if (i == 2) {
                z = true;
            } else if (i == 0) {
                if (isLayoutRtl != 0) {
                    z = xvel < 0.0f;
                } else {
                    z = xvel > 0.0f;
                }
            } else if (i != 1) {
                z = false;
            } else if (isLayoutRtl != 0) {
                z = xvel > 0.0f;
            } else {
                z = xvel < 0.0f;
            }
        } else {
            int distance = child.getLeft() - this.originalLeft;
            // A slow release dismisses once the view is dragged at least half its width; width 301
            // needs round(150.5) = 151 px.
            int round = Math.round(child.getWidth() * 0.5f);
            if (Math.abs(distance) >= round) {
                z = true;
            } else {
                z = false;
            }
        }
        if (z) {
            // A leftward fling, or a view already left of its start, exits to the left; otherwise
            // it exits to the right. A non-dismissed view snaps back to originalLeft.
            if (xvel < 0.0f || child.getLeft() < this.originalLeft) {
                targetLeft = this.originalLeft - width;
            } else {
                targetLeft = this.originalLeft + width;
            }
        } else {
            targetLeft = this.originalLeft;
        }
        // While settling reports more to do, DismissAction is posted for the next animation frame
        // carrying the dismiss decision z. A view already at its target is dismissed at once.
        if (this.behavior.viewDragHelper.settleCapturedViewAt(targetLeft, child.getTop())) {
            DismissAction dismissAction = new DismissAction(this.behavior, child, z);
            ViewCompat.postOnAnimation(child, dismissAction);
        } else if (z && this.behavior.listener != null) {
            this.behavior.listener.onDismiss(child);
        }
    }

    @Override
    public final int clampViewPositionHorizontal(View child, int left, int dx) {
        // Clamping matches the release rules. Mode 0 moves only toward the end side, mode 1 only
        // toward the start, and other values either way, at most one width. With LTR, mode 0,
        // originalLeft 0 and width 300, left stays within 0..300.
        boolean isLayoutRtl = ViewCompat.getLayoutDirection(child) == ViewCompat.LAYOUT_DIRECTION_RTL;
        int max;
        int min;
        int i = this.behavior.swipeDirection;
        if (i == 0) {
            if (isLayoutRtl) {
                min = this.originalLeft - child.getWidth();
                max = this.originalLeft;
            } else {
                min = this.originalLeft;
                max = child.getWidth() + min;
            }
        } else if (i != 1) {
            min = this.originalLeft - child.getWidth();
            max = this.originalLeft + child.getWidth();
        } else if (!isLayoutRtl) {
            min = this.originalLeft - child.getWidth();
            max = this.originalLeft;
        } else {
            min = this.originalLeft;
            max = child.getWidth() + min;
        }
        return Math.min(Math.max(min, left), max);
    }

    @Override
    public final int clampViewPositionVertical(View child, int top, int dy) {
        // The top is pinned, so the view only moves horizontally.
        return child.getTop();
    }

    @Override
    public final boolean tryCaptureView(View child, int pointerId) {
        // A second pointer cannot take over a drag that is already in progress.
        return (this.activePointerId == -1 || this.activePointerId == pointerId) && this.behavior.canSwipeDismissView(child);
    }
}

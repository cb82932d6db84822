/*
 * Keeps a ghost view in a parent's overlay for the lifetime of one transition set. Start places
 * the ghost in the overlay when it has no parent and pause takes it out again. End also clears the
 * ghost tag on the original view and unregisters this listener. If start finds the ghost still
 * attached somewhere, it instead cancels the set's running animators and tells every registered
 * listener the transition was cancelled.
 */
package transition;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import com.ixdalix.kaoyan.R;

import java.util.ArrayList;

public final class GhostTransitionListener extends TransitionListenerAdapter {
    public final TransitionSet transition;
    public final ViewGroup parent;
    public final View ghostView;
    public final View originalView;

    public GhostTransitionListener(TransitionSet transitionSet, ViewGroup viewGroup, View view, View view2) {
        this.transition = transitionSet;
        this.parent = viewGroup;
        this.ghostView = view;
        this.originalView = view2;
    }

    @Override
    public final void onTransitionPause() {
        this.parent.getOverlay().remove(this.ghostView);
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        // The tag is cleared before the ghost is removed, so the original view no longer refers to
        // a ghost once the transition ends.
        this.originalView.setTag(R.id.ghost_view, null);
        this.parent.getOverlay().remove(this.ghostView);
        // Unregistering here keeps a finished set from calling this listener again.
        transition.removeListener(this);
    }

    @Override
    public final void onTransitionStart() {
        View view = this.ghostView;
        if (view.getParent() == null) {
            this.parent.getOverlay().add(view);
            return;
        }
        // The ghost view is still attached elsewhere: cancel running animators and notify listeners.
        TransitionSet transitionSet = this.transition;
        ArrayList arrayList = transitionSet.currentAnimators;
        // Iterates from the end, so an animator that leaves the list while it is being cancelled
        // does not shift the entries still to visit.
        for (int size = arrayList.size() - 1; size >= 0; size--) {
            ((Animator) arrayList.get(size)).cancel();
        }
        ArrayList listeners = transitionSet.transitionListeners;
        if (listeners == null || listeners.size() <= 0) {
            return;
        }
        // Listeners are called on a cloned list, so a listener that removes itself during the
        // callback does not disturb this loop.
        ArrayList listenersCopy = (ArrayList) transitionSet.transitionListeners.clone();
        int listenerCount = listenersCopy.size();
        for (int i = 0; i < listenerCount; i++) {
            ((TransitionListener) listenersCopy.get(i)).onTransitionCancel();
        }
    }
}

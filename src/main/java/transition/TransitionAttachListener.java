/*
 * Listens both as a pre-draw and as an attach-state listener on sceneRoot, with the transition and
 * the root set in its fields. Whichever callback fires first removes both registrations, so it
 * acts only once. TransitionManager's pending collection decides the outcome: onPreDraw plays the
 * transition only if the root was still pending, and detaching the root just clears that entry.
 */
package transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

/**
 * Waits for the next draw of a scene root with a pending transition, then plays it and keeps it
 * among the root's running transitions; a root that leaves the window drops its pending one.
 */
public final class TransitionAttachListener implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
    public Transition transition;
    public ViewGroup sceneRoot;

    private void removeListeners() {
        sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
        sceneRoot.removeOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewAttachedToWindow(View view) {
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        removeListeners();
        TransitionManager.pendingTransitions.remove(sceneRoot);
    }

    @Override
    public boolean onPreDraw() {
        removeListeners();
        if (!TransitionManager.pendingTransitions.remove(sceneRoot)) {
            // The transition was already handled or cancelled, so the draw goes ahead without
            // starting anything.
            return true;
        }
        ArrayList running = (ArrayList) TransitionManager.getRunningTransitions().get(sceneRoot);
        if (running == null) {
            running = new ArrayList();
            TransitionManager.getRunningTransitions().put(sceneRoot, running);
        }
        running.add(transition);
        transition.playTransition(sceneRoot, false);
        // Returning true lets the current frame draw.
        return true;
    }
}

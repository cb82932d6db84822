/*
 * Keeps a transition's running animators and a listener list that is created lazily. clone copies
 * other fields shallowly but gives the copy a fresh, empty animator list and its own copy of the
 * listeners, so later changes to one instance's lists never reach the other. pause and
 * playTransition notify listeners from a snapshot of the list, so a listener can remove itself
 * during a callback without a ConcurrentModificationException.
 */
package transition;

import android.animation.Animator;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The part of a transition that this package's copied code uses (androidx.transition keeps these
 * members package-private): its running animators and listeners, clone, pause and play.
 */
public class Transition implements Cloneable {
    public ArrayList currentAnimators = new ArrayList();
    public ArrayList transitionListeners;

    public Transition addListener(TransitionListener listener) {
        if (transitionListeners == null) {
            transitionListeners = new ArrayList();
        }
        transitionListeners.add(listener);
        return this;
    }

    public Transition removeListener(TransitionListener listener) {
        // Removing a listener when none was ever added does nothing.
        if (transitionListeners != null) {
            transitionListeners.remove(listener);
        }
        return this;
    }

    @Override
    public Transition clone() {
        try {
            Transition clone = (Transition) super.clone();
            clone.currentAnimators = new ArrayList();
            clone.transitionListeners = transitionListeners == null ? null : new ArrayList(transitionListeners);
            return clone;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone cannot throw here; the checked
            // exception still has to be caught.
            return null;
        }
    }

    /** Pauses the running animators and tells the listeners. */
    public void pause(ViewGroup sceneRoot) {
        for (int i = currentAnimators.size() - 1; i >= 0; i--) {
            ((Animator) currentAnimators.get(i)).pause();
        }
        for (Object listener : copyOfListeners()) {
            ((TransitionListener) listener).onTransitionPause();
        }
    }

    /**
     * start true records the scene before the change; start false plays the change: the listeners
     * are told that it starts and, with no animator of its own, that it ends.
     */
    public void playTransition(ViewGroup sceneRoot, boolean start) {
        if (start) {
            return;
        }
        // Each event takes a fresh snapshot, so a listener removed during onTransitionStart is not
        // sent onTransitionEnd.
        for (Object listener : copyOfListeners()) {
            ((TransitionListener) listener).onTransitionStart();
        }
        for (Object listener : copyOfListeners()) {
            ((TransitionListener) listener).onTransitionEnd(this);
        }
    }

    private ArrayList copyOfListeners() {
        return transitionListeners == null ? new ArrayList() : new ArrayList(transitionListeners);
    }
}

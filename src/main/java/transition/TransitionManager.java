/*
 * Starts a transition that animates a view group's next layout change. It also tracks the roots
 * with a transition pending and, per thread, the transitions running on each root.
 * beginDelayedTransition clones the given or default transition and pauses any transitions already
 * running on the same root. It then plays the clone and hooks an attach listener to the root's
 * attach-state and pre-draw callbacks. getRunningTransitions supplies the per-thread map of
 * running transitions.
 */
package transition;

import androidx.collection.ArrayMap;
import androidx.core.view.ViewCompat;


import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public abstract class TransitionManager {
    /**
     * Shared instance that is never played directly; each use works on a clone of it.
     */
    public static final AutoTransition defaultTransition = new AutoTransition();
    public static final ThreadLocal runningTransitions = new ThreadLocal<>();
    public static final ArrayList pendingTransitions = new ArrayList<>();

    public static void beginDelayedTransition(ViewGroup viewGroup, Transition transition) {
        // A root already in the pending list is skipped, so a second call before that root is
        // handled adds nothing.
        if (pendingTransitions.contains(viewGroup)) {
            return;
        }
        // A root that has not been laid out yet gets no transition at all.
        if (ViewCompat.isLaidOut(viewGroup)) {
            pendingTransitions.add(viewGroup);
            if (transition == null) {
                transition = defaultTransition;
            }
            // Cloning keeps the caller's or the shared default instance from being changed by this
            // run.
            Transition clone = transition.clone();
            ArrayList running = (ArrayList) getRunningTransitions().getOrDefault(viewGroup, null);
            if (running != null && running.size() > 0) {
                int size = running.size();
                int i = 0;
                while (i < size) {
                    Object runningTransition = running.get(i);
                    i++;
                    ((Transition) runningTransition).pause(viewGroup);
                }
            }
            if (clone != null) {
                clone.playTransition(viewGroup, true);
            }
            // Any existing tag under this id throws ClassCastException. Otherwise the tag is
            // explicitly set to null.
            if (viewGroup.getTag(2131231316) != null) {
                throw new ClassCastException();
            }
            viewGroup.setTag(2131231316, null);
            if (clone == null) {
                return;
            }
            TransitionAttachListener transitionAttachListener = new TransitionAttachListener();
            transitionAttachListener.transition = clone;
            transitionAttachListener.sceneRoot = viewGroup;
            // The same listener object is registered for attach-state changes and for the next
            // pre-draw pass, so the root's first frame after the change can reach the transition.
            viewGroup.addOnAttachStateChangeListener(transitionAttachListener);
            viewGroup.getViewTreeObserver().addOnPreDrawListener(transitionAttachListener);
        }
    }

    /**
     * The map is held through a WeakReference per thread. If the garbage collector has cleared it,
     * a fresh empty map is created and stored, so callers always get a non-null map.
     */
    public static ArrayMap getRunningTransitions() {
        WeakReference weakReference = (WeakReference) runningTransitions.get();
        if (weakReference != null) {
            ArrayMap map = (ArrayMap) weakReference.get();
            if (map != null) {
                return map;
            }
        }
        ArrayMap newMap = new ArrayMap();
        runningTransitions.set(new WeakReference<>(newMap));
        return newMap;
    }
}

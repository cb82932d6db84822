/*
 * Four callbacks; only onTransitionEnd receives the transition that fired it.
 */
package transition;

/** What a transition tells its listeners. */
public interface TransitionListener {
    void onTransitionStart();

    void onTransitionEnd(Transition transition);

    void onTransitionCancel();

    void onTransitionPause();
}

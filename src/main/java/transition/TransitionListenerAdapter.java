/*
 * Every method body is empty, so a subclass that only cares about the end overrides just
 * onTransitionEnd.
 */
package transition;

/** A TransitionListener that ignores every event; subclasses override what they need. */
public class TransitionListenerAdapter implements TransitionListener {
    @Override
    public void onTransitionStart() {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel() {
    }

    @Override
    public void onTransitionPause() {
    }
}

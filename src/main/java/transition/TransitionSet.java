package transition;

/** A transition made of others; here it runs as one. */
public class TransitionSet extends Transition {
}

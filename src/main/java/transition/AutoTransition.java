package transition;

/** The default transition of TransitionManager. */
public class AutoTransition extends TransitionSet {
}

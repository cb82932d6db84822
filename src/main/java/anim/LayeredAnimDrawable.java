/*
 * Declares as public fields the state a layered animation drawable works with: one
 * LottieValueAnimator created per instance, and an update mode and root layer that stay null until
 * assigned.
 */
package anim;

import com.airbnb.lottie.AsyncUpdates;
import com.airbnb.lottie.model.layer.CompositionLayer;
import com.airbnb.lottie.utils.LottieValueAnimator;

/**
 * A drawable of animation layers driven by a progress animator (Lottie keeps these members of its
 * drawable private): on each animator update it either redraws itself (asynchronous updates on)
 * or pushes the progress to its root layer.
 */
public abstract class LayeredAnimDrawable extends android.graphics.drawable.Drawable {
    public AsyncUpdates asyncUpdates;
    public CompositionLayer compositionLayer;
    public final LottieValueAnimator animator = new LottieValueAnimator();
}

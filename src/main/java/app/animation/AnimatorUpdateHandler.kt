/*
 * Redraws several kinds of animated target from one ValueAnimator listener. On each frame, the
 * kind chosen at construction picks a branch. That branch casts target to the type it expects,
 * then either pushes the animated value into it or invalidates it. Kinds 0 and 2 read
 * animatedValue as a Float.
 */
package app.animation

import android.animation.ValueAnimator
import android.view.View

import anim.LayeredAnimDrawable
import com.airbnb.lottie.AsyncUpdates as UpdateMode

import content.ContentHolder

import panel.PanelHost

import ui.SweepView

/** Animator update listener whose work is chosen by [kind] and applied to [target]. */
class AnimatorUpdateHandler(
    val kind: Int,
    val target: Any?
) : ValueAnimator.AnimatorUpdateListener {

    /**
     * Fixes kind 1 and stores only the holder, so every frame invalidates the parent of the panel
     * host's content view.
     */
    constructor(holder: ContentHolder, view: View) : this(1, holder)

    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (kind) {
            0 -> {
                val fade = target as FadeTarget
                val floatValue = animator.animatedValue as Float
                fade.view.setAlpha(floatValue)
            }
            1 -> ((target as ContentHolder).value as PanelHost).contentView.parent.let { (it as View).invalidate() }
            2 -> {
                val floatValue = animator.animatedValue as Float
                val sweep = target as SweepView
                sweep.sweepAngle = floatValue
                sweep.invalidate()
            }
            else -> {
                val drawable = target as LayeredAnimDrawable
                // A null mode counts as AUTOMATIC. Only ENABLED invalidates the drawable; any
                // other mode sets the composition layer's progress straight from the animator's
                // absolute value.
                if ((drawable.asyncUpdates
                        ?: UpdateMode.AUTOMATIC) == UpdateMode.ENABLED
                ) drawable.invalidateSelf() else drawable.compositionLayer?.setProgress(drawable.animator.animatedValueAbsolute)
            }
        }
    }
}

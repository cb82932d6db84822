/*
 * Wraps one view so a fade animation can set its alpha.
 */
package app.animation;

import android.view.View;

/** The view whose alpha follows a fade animation. */
public final class FadeTarget {
    public final View view;

    public FadeTarget(View view) {
        this.view = view;
    }
}

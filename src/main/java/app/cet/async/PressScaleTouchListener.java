/*
 * Gives a touched view a short press effect by animating its scale.
 */
package app.cet.async;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/** 按下时的缩放动画。 */
public final class PressScaleTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // On press the view shrinks to 97% over 90 ms. On release or cancel it springs
                // back to full size with an overshoot over 220 ms.
                v.animate().scaleX(0.97f).scaleY(0.97f).setDuration(90).start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.animate().scaleX(1f).scaleY(1f).setInterpolator(new OvershootInterpolator(2.5f)).setDuration(220).start();
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}

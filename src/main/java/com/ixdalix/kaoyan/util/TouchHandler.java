/*
 * Touch listener with two modes chosen by kind. Kind 0 turns the trailing drawable of an EditText
 * into a password visibility toggle and keeps the shown state in a BooleanRef passed as tag. Any
 * other kind tracks a press on a ClickableSpan in a TextView, storing the pressed span in an
 * ObjectRef tag. It clicks the span only if the finger lifts over the same span.
 */
package com.ixdalix.kaoyan.util;

import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdalix.kaoyan.ui.cet.BankedClozeActivity;

import java.io.Serializable;
import kotlin.jvm.internal.Ref;

public final class TouchHandler implements View.OnTouchListener {
    public final int kind;
    public final TextView view;
    public final Serializable tag;

    public TouchHandler(TextView textView, Serializable serializable, int i) {
        this.kind = i;
        this.view = textView;
        this.tag = serializable;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View v, MotionEvent event) {
        Serializable serializable = this.tag;
        TextView textView = this.view;
        switch (this.kind) {
            case 0:
                EditText editText = (EditText) textView;
                // Index 2 of the relative drawables is the end drawable. Without one, the touch is
                // left to the view.
                Drawable drawable = editText.getCompoundDrawablesRelative()[2];
                if (drawable != null) {
                    // A 12 dp slop widens the target; at density 2 it is 24 px.
                    int i = (int) (12 * v.getResources().getDisplayMetrics().density);
                    // Example: a width of 600, end padding of 20 and a drawable 48 wide give 532.
                    // With 24 px of slop, an x of 508 or more is a hit.
                    int width = (v.getWidth() - editText.getPaddingEnd()) - drawable.getBounds().width();
                    boolean hit = true;
                    // Direction 1 is RTL, where the end drawable sits on the left, so the hit zone
                    // is measured from the start padding.
                    if (v.getLayoutDirection() == 1) {
                        if (!(event.getX() <= editText.getPaddingStart() + drawable.getBounds().width() + i)) {
                            hit = false;
                        }
                    } else if (!(event.getX() >= width - i)) {
                        hit = false;
                    }
                    if (hit) {
                        // Every event inside the zone is consumed so the field does not react to
                        // it. The state flips only on ACTION_UP, so each tap toggles once.
                        if (event.getAction() == 1) {
                            Ref.BooleanRef visibleRef = (Ref.BooleanRef) serializable;
                            boolean visible = !visibleRef.element;
                            visibleRef.element = visible;
                            b0.PasswordVisibility.setPasswordVisible(editText, visible);
                        }
                        return true;
                    }
                }
                return false;
            default:
                CharSequence text = textView.getText();
                Spanned spanned = text instanceof Spanned ? (Spanned) text : null;
                Layout layout = textView.getLayout();
                int actionMasked = event.getActionMasked();
                Ref.ObjectRef pressedSpan = (Ref.ObjectRef) serializable;
                // Action 0 is DOWN, 1 is UP and 3 is CANCEL. Any other action, such as MOVE, is
                // consumed only while a span is held.
                if (actionMasked != 0) {
                    if (actionMasked != 1) {
                        if (actionMasked != 3) {
                            return pressedSpan.element != null;
                        }
                        boolean hadSpan = pressedSpan.element != null;
                        pressedSpan.element = null;
                        return hadSpan;
                    }
                    ClickableSpan clickableSpan = (ClickableSpan) pressedSpan.element;
                    pressedSpan.element = null;
                    if (clickableSpan == null) {
                        return false;
                    }
                    // A release away from the pressed span clears it without a click, but the
                    // gesture is still consumed.
                    if (clickableSpan == BankedClozeActivity.findClickableSpanAt(spanned, layout, event, textView)) {
                        clickableSpan.onClick(textView);
                    }
                    return true;
                }
                ClickableSpan find = BankedClozeActivity.findClickableSpanAt(spanned, layout, event, textView);
                // DOWN is consumed only over a span, so other touches reach the view as usual.
                pressedSpan.element = find;
                return find != null;
        }
    }
}

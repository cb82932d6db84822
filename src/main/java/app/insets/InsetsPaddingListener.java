/*
 * Recomputes a view's bottom padding from a fixed base plus the current bottom inset each time
 * insets are dispatched, leaving the other three paddings untouched.
 */
package app.insets;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps a view's bottom padding at its base value plus the bottom inset of the given inset types
 * (a WindowInsetsCompat.Type mask: 3 is the status and navigation bars), so the word-bank sheet of
 * the banked cloze (ActionSpan mode 2) stays clear of the navigation bar. The insets are passed on.
 */
public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {
    public final int basePadding;
    public final int types;

    public InsetsPaddingListener(int basePadding, int types) {
        this.basePadding = basePadding;
        this.types = types;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(types);
        // The padding is set from basePadding, not added to the current value, so repeated
        // dispatches never pile up: base 8 and a 48 px bar give 56 every time.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), basePadding + bars.bottom);
        return insets;
    }
}

package app.insets;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps a view's bottom padding at its own base value plus the bottom inset of the given
 * WindowInsetsCompat.Type mask (3 = status and navigation bars), e.g. a bottom sheet's content
 * above the navigation bar.
 */
public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {
    public final int basePadding;
    public final int typeMask;

    public InsetsPaddingListener(int basePadding, int typeMask) {
        this.basePadding = basePadding;
        this.typeMask = typeMask;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(),
                basePadding + insets.getInsets(typeMask).bottom);
        return insets;
    }
}

/*
 * Smoothly scrolls a ScrollView so that a given view lands at its top. The view's offset inside
 * the scrolled content is found by walking up its parents.
 */
package androidx.emoji2.text;

import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

/**
 * Kind 3 scrolls the matching screen's ScrollView so that
 * a paragraph card comes to the top.
 */
public final class ScrollToCardRunnable implements Runnable {
    public final ScrollView scrollView;
    public final Object host;
    public final View view;
    public final int kind;

    public ScrollToCardRunnable(ScrollView scrollView, Object host, View view, int kind) {
        this.scrollView = scrollView;
        this.host = host;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Every kind takes this branch.
        switch (kind) {
            default: {
                // The card's top within the scrolled content: its own top plus each parent's, up to
                // the ScrollView.
                int top = 0;
                View current = view;
                // Example: a card at top 120 inside a LinearLayout at top 0, which is the
                // ScrollView's child, gives 120 + 0 = 120. A view outside scrollView sums up to
                // the root, and a null view scrolls to 0.
                while (current != null && current != scrollView) {
                    top += current.getTop();
                    ViewParent parent = current.getParent();
                    current = parent instanceof View ? (View) parent : null;
                }
                scrollView.smoothScrollTo(0, top);
                return;
            }
        }
    }
}

package ui;

import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrolls a horizontal tab strip so that the given tab sits in the middle, as far as the strip
 * allows; smoothly when smooth is true.
 */
public final class ScrollToEndTask implements Runnable {
    public final TextView label;
    public final HorizontalScrollView scrollView;
    public final LinearLayout container;
    public final boolean smooth;

    public ScrollToEndTask(TextView label, HorizontalScrollView scrollView, LinearLayout container, boolean smooth) {
        this.label = label;
        this.scrollView = scrollView;
        this.container = container;
        this.smooth = smooth;
    }

    @Override
    public final void run() {
        int maxScroll = Math.max(0, container.getWidth() - scrollView.getWidth());
        int x = label.getLeft() + label.getWidth() / 2 - scrollView.getWidth() / 2;
        x = Math.max(0, Math.min(x, maxScroll));
        if (smooth) {
            scrollView.smoothScrollTo(x, 0);
        } else {
            scrollView.scrollTo(x, 0);
        }
    }
}

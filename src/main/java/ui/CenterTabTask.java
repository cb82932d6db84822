/*
 * Computes a horizontal scroll offset that centres the tab, clamps it to what the strip can
 * scroll, then scrolls there. It reads widths and positions from the views, so its result is only
 * meaningful once they have been laid out.
 */
package ui;

import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrolls a horizontal tab strip so that the given tab sits in the middle, as far as the strip
 * allows; smoothly when smooth is true.
 */
public final class CenterTabTask implements Runnable {
    public final TextView tab;
    public final HorizontalScrollView scrollView;
    public final LinearLayout tabStrip;
    public final boolean smooth;

    public CenterTabTask(TextView tab, HorizontalScrollView scrollView, LinearLayout tabStrip, boolean smooth) {
        this.tab = tab;
        this.scrollView = scrollView;
        this.tabStrip = tabStrip;
        this.smooth = smooth;
    }

    @Override
    public final void run() {
        // When the strip is narrower than the viewport, the maximum is 0 and nothing scrolls.
        int maxScroll = Math.max(0, tabStrip.getWidth() - scrollView.getWidth());
        // For a tab at left 500 with width 100 in a 300-wide viewport: 500 + 50 - 150 = 400, which
        // is then clamped to at most maxScroll.
        int x = tab.getLeft() + tab.getWidth() / 2 - scrollView.getWidth() / 2;
        x = Math.max(0, Math.min(x, maxScroll));
        if (smooth) {
            scrollView.smoothScrollTo(x, 0);
        } else {
            scrollView.scrollTo(x, 0);
        }
    }
}

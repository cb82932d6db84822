/*
 * Passes the position of every newly selected ViewPager2 page to MainActivity.selectTab.
 */
package androidx.viewpager2.adapter;

import androidx.viewpager2.widget.ViewPager2;

import com.ixdalix.kaoyan.ui.cet.MainActivity;

/**
 * Kind 1 keeps MainActivity's bottom tabs in step with
 * the page shown.
 */
public final class TabSyncPageCallback extends ViewPager2.OnPageChangeCallback {
    public final int kind;
    public final Object target;

    public TabSyncPageCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onPageSelected(int position) {
        switch (kind) {
            // Every kind takes default, so target must be a MainActivity.
            default:
                ((MainActivity) target).selectTab(position);
                return;
        }
    }
}

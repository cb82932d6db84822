/*
 * Handles a tab click in one of two modes. Mode 0 changes the level tab on a PracticeHomeFragment:
 * when the index differs, it stores the index, restyles the tabs and rewrites the title. Any other
 * mode moves a MainActivity's ViewPager2 to the tapped page.
 */
package app.cet.async;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.ixdalix.kaoyan.ui.cet.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class TabClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final int index;

    public TabClickListener(int index, int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (this.mode) {
            case 0:
                PracticeHomeFragment fragment = (PracticeHomeFragment) this.target;
                // Tapping the tab that is already selected changes nothing.
                if (fragment.selectedTab != this.index) {
                    fragment.selectedTab = this.index;
                    fragment.updateTabStyles();
                    TextView textView = fragment.titleView;
                    // When titleView is null, only the tab styles change.
                    if (textView != null) {
                        // Index 0 is level four and any other index is level six, so index 1 sets
                        // the title to "六级 · 按题型练习".
                        String level = fragment.selectedTab == 0 ? "四级" : "六级";
                        textView.setText(level + " · 按题型练习");
                    }
                }
                break;

            default:
                MainActivity activity = (MainActivity) this.target;
                ViewPager2 pager = activity.pager;
                if (pager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("pager");
                    throw null;
                }
                if (pager.getCurrentItem() != this.index) {
                    ViewPager2 pager2 = activity.pager;
                    if (pager2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("pager");
                        throw null;
                    }
                    // Passing false switches pages without the smooth-scroll animation. The
                    // currentItem check above skips the call when the page is already showing.
                    pager2.setCurrentItem(this.index, false);
                }
                break;
        }
    }
}

/*
 * One scroll listener class serves two screens, selected by kind: the paper-type list and the
 * practice home fragment. The target is cast to match the kind.
 */
package app.cet.async;

import android.view.View;
import android.view.ViewGroup;

import com.ixdalix.kaoyan.ui.cet.CetTypeListActivity;

/** 共享着一个监听器实例，根据 [kind] 分发到不同的滚动逻辑。 */
public final class ScrollChangeListener implements View.OnScrollChangeListener {
    public final int kind;
    public final Object target;

    public ScrollChangeListener(int kind, Object target) {
        this.kind   = kind;
        this.target = target;
    }

    @Override
    public final void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        switch (kind) {
            case 0: {
                CetTypeListActivity activity = (CetTypeListActivity) target;
                // Kind 0 updates the sticky label first. It then asks for the next batch once the
                // content's bottom comes within 240dp of the viewport's bottom.
                activity.updateStickyLabel(scrollY);
                ViewGroup group = activity.listScroll;
                View child = group.getChildAt(0);
                if (child != null) {
                    // Remaining distance is content height minus viewport height minus scroll. For
                    // example, 3000 - 1000 - 1300 = 700 px, which does not load yet. At a scroll
                    // of 1900 the distance drops to 100 px, which loads at any density of 1 or
                    // more.
                    int delta = child.getHeight() - activity.listScroll.getHeight() - scrollY;
                    if (delta <= ThemeViews.dp(activity, 240)) {
                        activity.loadNextBatch(false);
                    }
                }
                break;
            }
            default: {
                // Other kinds move two glow views up at different rates to create a parallax
                // effect. For example, scrolling 100 px shifts them by -18 and -10 px. Null views
                // are skipped.
                PracticeHomeFragment f = (PracticeHomeFragment) target;
                View tr = f.glowTopRight;
                if (tr != null) tr.setTranslationY(-scrollY * 0.18f);
                View lg = f.glowLeft;
                if (lg != null) lg.setTranslationY(-scrollY * 0.1f);
                break;
            }
        }
    }
}

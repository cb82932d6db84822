/*
 * Ends a tab icon's bounce: run takes the icon at index tab in MainActivity's tabIcons and
 * animates its scale back to 1 on both axes over 110 ms.
 */
package anim;

import android.widget.ImageView;

import com.ixdalix.kaoyan.ui.cet.MainActivity;

/**
 * End action of the tab icon bounce: kind 4 scales the selected tab's icon on MainActivity back to
 * its normal size.
 */
public final class TabAnimationEndAction implements Runnable {
    public final int tab;
    public final int kind;
    public final Object target;

    public TabAnimationEndAction(int tab, int kind, Object target) {
        this.tab = tab;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Every kind takes default, so tab must be a valid index into tabIcons or get fails.
        switch (kind) {
            default:
                ImageView icon = (ImageView) ((MainActivity) target).tabIcons.get(tab);
                icon.animate().scaleX(1.0f).scaleY(1.0f).setDuration(110L).start();
                return;
        }
    }
}

/*
 * Routes clicks on the CET history screen: mode 1 loads more items and redraws, and any other mode
 * closes the activity.
 */
package app.cet.async;

import android.view.View;

import com.ixdalix.kaoyan.ui.cet.CetHistoryActivity;

public final class CetHistoryClickListener implements View.OnClickListener {
    // Mode flags choose close/load-more branches from one click source.
    public final int mode;
    public final CetHistoryActivity activity;

    public CetHistoryClickListener(CetHistoryActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.finish();
                return;
            case 1:
                // The page size grows by 30 on each click, for example 30, then 60, then 90.
                // refreshContent must run afterwards so the list shows the larger size.
                activity.pageSize += 30;
                activity.refreshContent();
                return;
            default:
                activity.finish();
                return;
        }
    }
}

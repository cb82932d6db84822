/*
 * Routes a button click on the paper-type list screen to one activity method. The method is chosen
 * by the integer action passed to the constructor.
 */
package app.cet.async;

import android.view.View;

import com.ixdalix.kaoyan.ui.cet.CetTypeListActivity;

/** [CetTypeListActivity] 中按钮的点击监听器。 */
public final class ActivityClickListener implements View.OnClickListener {
    public final int action;
    public final CetTypeListActivity activity;

    public ActivityClickListener(CetTypeListActivity activity, int action) {
        this.activity = activity;
        this.action   = action;
    }

    @Override
    public final void onClick(View v) {
        // Action 0 closes the screen and action 1 reloads the papers. Action 2 and any other value
        // load the next batch with false.
        switch (action) {
            case 0: activity.finish(); break;
            case 1: activity.reloadPapers(); break;
            case 2: activity.loadNextBatch(false); break;
            default: activity.loadNextBatch(false); break;
        }
    }
}

package app.cet.async;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixdalix.kaoyan.ui.cet.CetHistoryActivity;
import com.ixdalix.kaoyan.ui.cet.CetStatsActivity;

public final class OpenScreenListener implements View.OnClickListener {
    public final Context context;
    public final int mode;
    public final PracticeHomeFragment owner;

    public OpenScreenListener(PracticeHomeFragment practiceHomeFragment, Context context, int i) {
        this.mode = i;
        this.owner = practiceHomeFragment;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        // Only mode 0 opens the stats screen; every other value opens history. The intent uses the
        // stored context but is handed to owner.startActivity.
        switch (mode) {
            case 0:
                Intent intent = new Intent(context, CetStatsActivity.class);
                owner.startActivity(intent);
                return;
            default:
                Intent intent2 = new Intent(context, CetHistoryActivity.class);
                owner.startActivity(intent2);
                return;
        }
    }
}

/*
 * Handles clicks on the VIP orders screen: mode 0 closes the screen, and any other value reloads
 * the order list through loadOrders.
 */
package app.cet.async;

import android.view.View;

import com.ixdalix.kaoyan.ui.cet.VipOrdersActivity;

public final class VipOrdersClickListener implements View.OnClickListener {
    public final int mode;
    public final VipOrdersActivity activity;

    public VipOrdersClickListener(VipOrdersActivity vipOrdersActivity, int i) {
        this.mode = i;
        this.activity = vipOrdersActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.finish();
                return;
            default:
                activity.loadOrders();
                return;
        }
    }
}

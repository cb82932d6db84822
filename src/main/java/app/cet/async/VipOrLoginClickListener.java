/*
 * Click listener that starts VipActivity when the vip flag is true and LoginActivity when it is
 * false, launching from the fragment with the stored context.
 */
package app.cet.async;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixdalix.kaoyan.ui.cet.VipActivity;
import com.ixdalix.kaoyan.ui.login.LoginActivity;

public final class VipOrLoginClickListener implements View.OnClickListener {
    public final Context context;
    public final MineFragment fragment;
    public final boolean vip;

    public VipOrLoginClickListener(MineFragment fragment, Context context, boolean vip) {
        this.fragment = fragment;
        this.context = context;
        this.vip = vip;
    }

    @Override
    public final void onClick(View v) {
        // vip is fixed at construction, so a listener built before a state change keeps opening
        // the same screen.
        Class target = vip ? VipActivity.class : LoginActivity.class;
        Intent intent = new Intent(context, target);
        fragment.startActivity(intent);
    }
}

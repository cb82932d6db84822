/*
 * Click listener that starts LoginActivity when kind is 0 and AccountInfoActivity for any other
 * kind. The activity is started from the fragment using the stored context.
 */
package app.cet.async;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixdalix.kaoyan.ui.login.LoginActivity;
import com.ixdalix.kaoyan.ui.me.AccountInfoActivity;

public final class LoginNavigationListener implements View.OnClickListener {
    public final Context context;
    public final MineFragment fragment;
    public final int kind;

    /**
     * Parameter order is kind, context, fragment, which differs from VipOrLoginClickListener,
     * where the fragment comes first.
     */
    public LoginNavigationListener(int i, Context context, MineFragment fragment) {
        this.kind = i;
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        // Only 0 selects login. A value of 1, or any other value, opens account info.
        switch (kind) {
            case 0: {
                Intent i = new Intent(context, LoginActivity.class);
                fragment.startActivity(i);
                return;
            }
            default: {
                Intent i = new Intent(context, AccountInfoActivity.class);
                fragment.startActivity(i);
                return;
            }
        }
    }
}

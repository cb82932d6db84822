/*
 * Copies the support e-mail address on a click by passing the stored target, cast to Context, to
 * MineFragment.copyEmail.
 */
package G2;

import android.content.Context;
import android.view.View;

import app.cet.async.MineFragment;

/**
 * Click handler of the contact dialog: kind 11 copies the support e-mail address.
 */
public final class CopyEmailClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public CopyEmailClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Any kind copies, so target must be a Context or the click throws.
        switch (kind) {
            default:
                MineFragment.copyEmail((Context) target);
                return;
        }
    }
}

/*
 * Routes a click on the avatar screen by kind: kind 0 closes the activity, and every other kind
 * starts a photo pick.
 */
package account;

import android.view.View;

import com.ixdalix.kaoyan.ui.me.ChangeAvatarActivity;

/**
 * Click handler of the change-avatar screen, chosen by kind: 0 the back arrow (finish); 1 the
 * avatar preview, 2 its camera badge and 3 the pick button all pick a photo (pickImage, which then
 * crops and uploads it).
 */
public final class ChangeAvatarClickListener implements View.OnClickListener {
    public final ChangeAvatarActivity activity;
    public final int kind;

    public ChangeAvatarClickListener(ChangeAvatarActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Any kind other than 0 falls to default, so another pick button needs no new case.
        switch (kind) {
            case 0:
                activity.finish();
                return;
            default:
                activity.pickImage();
        }
    }
}

/*
 * Gathers five views of an inflated screen: a ConstraintLayout root, the circular avatar preview,
 * a back button, a camera badge image and a pick button. The constructor stores its arguments
 * positionally and without checks. getRoot returns the ConstraintLayout root, typed narrowly so
 * callers need no cast.
 */
package databinding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * View binding of the change-avatar screen (layout activity_change_avatar).
 * ChangeAvatarActivity.inflateBinding looks the views up and builds it.
 */
public final class ChangeAvatarBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final CircleImageView avatarPreview;
    public final ImageView backButton;
    public final ImageView cameraBadge;
    public final TextView pickButton;

    public ChangeAvatarBinding(ConstraintLayout rootView, CircleImageView avatarPreview, ImageView backButton,
            ImageView cameraBadge, TextView pickButton) {
        this.rootView = rootView;
        this.avatarPreview = avatarPreview;
        this.backButton = backButton;
        this.cameraBadge = cameraBadge;
        this.pickButton = pickButton;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}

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
    public final CircleImageView resetLabel;
    public final ImageView cameraBtn;
    public final ImageView retryLabel;
    public final TextView pickButton;

    public ChangeAvatarBinding(ConstraintLayout rootView, CircleImageView resetLabel, ImageView cameraBtn,
            ImageView retryLabel, TextView pickButton) {
        this.rootView = rootView;
        this.resetLabel = resetLabel;
        this.cameraBtn = cameraBtn;
        this.retryLabel = retryLabel;
        this.pickButton = pickButton;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}

/*
 * Shows an avatar URL in the avatar screen's preview through Glide. invoke is a coroutine body
 * that does its work synchronously and completes at once. load is also called directly after an
 * upload.
 */
package account;

import com.bumptech.glide.Glide;
import com.ixdalix.kaoyan.ui.me.ChangeAvatarActivity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine body (launched by ChangeAvatarActivity.onCreate) that shows the current avatar in the
 * preview, cropped to the circle like the account screen's; Glide loads it off the main thread and
 * ends with the activity. A blank URL leaves the empty preview.
 */
public final class LoadAvatarTask implements Function2<Object, Object, Object> {
    public final ChangeAvatarActivity activity;
    public final String avatarUrl;

    /**
     * The continuation is ignored, because invoke never suspends.
     */
    public LoadAvatarTask(ChangeAvatarActivity activity, String avatarUrl, Continuation continuation) {
        this.activity = activity;
        this.avatarUrl = avatarUrl;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        load(activity, avatarUrl);
        return Unit.INSTANCE;
    }

    public static void load(ChangeAvatarActivity activity, String avatarUrl) {
        // into must run on the main thread, and centerCrop scales the image to fill the preview,
        // cutting off what overflows.
        Glide.with(activity).load(com.bumptech.glide.UiHelper.avatarUrlOrNull(avatarUrl)).centerCrop().into(activity.getBinding().avatarPreview);
    }
}

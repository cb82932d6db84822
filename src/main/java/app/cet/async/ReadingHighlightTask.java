/*
 * Runs one of two UI steps for a read-aloud button in CetReviewActivity. Each step is guarded by
 * the button and token captured at construction, so a task whose token no longer equals the
 * activity's playToken does nothing. Mode 0 marks the button as reading and starts an endless
 * back-and-forth rotation; any other mode resets the player UI.
 */
package app.cet.async;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.ixdalix.kaoyan.ui.cet.CetReviewActivity;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ReadingHighlightTask implements Function0 {
    public final int mode;

    public final CetReviewActivity activity;
    public final ImageView view;
    public final long token;

    public ReadingHighlightTask(CetReviewActivity cetReviewActivity, ImageView imageView, long token, int mode) {
        this.mode = mode;
        this.activity = cetReviewActivity;
        this.view = imageView;
        this.token = token;
    }

    @Override
    public final Object invoke() {
        long token = this.token;
        ImageView imageView = this.view;
        CetReviewActivity cetReviewActivity = this.activity;
        switch (mode) {
            case 0:
                // Only animate if this button is still the active, unchanged playback
                if (cetReviewActivity.playButton == imageView && cetReviewActivity.playToken == token && !cetReviewActivity.isFinishing() && !cetReviewActivity.isDestroyed()) {
                    imageView.setContentDescription("正在朗读，点击停止");
                    Animator animator = cetReviewActivity.rotateAnimator;
                    // Cancelling the earlier rotation keeps just one animator running, and the
                    // field holds the new one so it can be cancelled later.
                    if (animator != null) {
                        animator.cancel();
                    }
                    // Swings between -7 and 7 degrees in 320 ms legs; repeat count -1 is infinite
                    // and mode 2 reverses each leg, giving a continuous wobble.
                    ObjectAnimator rotation = ObjectAnimator.ofFloat(imageView, View.ROTATION, -7.0f, 7.0f);
                    rotation.setDuration(320L);
                    rotation.setRepeatCount(-1);
                    rotation.setRepeatMode(2);
                    rotation.setInterpolator(new AccelerateDecelerateInterpolator());
                    rotation.start();
                    cetReviewActivity.rotateAnimator = rotation;
                }
                break;
            default:
                // Resets only while the same button and token still own playback; otherwise a
                // newer playback's UI is left alone.
                if (cetReviewActivity.playButton == imageView) {
                    if (cetReviewActivity.playToken == token) {
                        cetReviewActivity.resetPlayerUi();
                    }
                }
        }
        return Unit.INSTANCE;
    }
}

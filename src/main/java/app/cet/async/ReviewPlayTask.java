/*
 * Decides what follows a read-aloud step in CetReviewActivity for the button and token captured at
 * construction. While that button and token still own playback, it replays when a panel was given
 * and loopSentence is on, and otherwise resets the player UI.
 */
package app.cet.async;

import android.widget.ImageView;

import com.ixdalix.kaoyan.ui.cet.CetReviewActivity;

import kotlin.jvm.functions.Function0;
import panel.ReadPanel;
import kotlin.Unit;

public final class ReviewPlayTask implements Function0 {
    public final CetReviewActivity activity;
    public final long token;
    public final ImageView view;
    public final ReadPanel holder;

    public ReviewPlayTask(CetReviewActivity cetReviewActivity, ImageView imageView, long token, ReadPanel readPanel) {
        this.activity = cetReviewActivity;
        this.view = imageView;
        this.token = token;
        this.holder = readPanel;
    }

    @Override
    public final Object invoke() {
        CetReviewActivity cetReviewActivity = this.activity;
        ImageView imageView = this.view;
        // A mismatch means another button or a later playback has taken over, so that newer state
        // is left untouched.
        if (cetReviewActivity.playButton == imageView) {
            if (cetReviewActivity.playToken == this.token) {
                // Replay when looping with a panel, otherwise finish
                if (this.holder != null && cetReviewActivity.loopSentence) {
                    cetReviewActivity.playCurrent();
                } else {
                    cetReviewActivity.resetPlayerUi();
                }
            }
        }
        return Unit.INSTANCE;
    }
}

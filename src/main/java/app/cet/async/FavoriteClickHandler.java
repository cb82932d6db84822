/*
 * Handles a tap on a favorite's play button in CetReviewActivity, toggling read-aloud playback.
 * Tapping the button that is already active only stops playback. Tapping another stops the current
 * one, stores the new button, panel, text and passage id on the activity, styles the button as
 * active and asks the activity to play. The activity's playButton field is the shared marker of
 * which button owns playback.
 */
package app.cet.async;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdalix.kaoyan.bean.CetFavorite;
import com.ixdalix.kaoyan.ui.cet.CetReviewActivity;

import kotlin.jvm.functions.Function1;
import panel.ReadPanel;
import kotlin.Unit;

public final class FavoriteClickHandler implements Function1 {
    public final CetReviewActivity activity;
    public final CetFavorite favorite;
    public final ReadPanel holder;

    public FavoriteClickHandler(CetReviewActivity cetReviewActivity, CetFavorite cetFavorite, ReadPanel readPanel) {
        this.activity = cetReviewActivity;
        this.favorite = cetFavorite;
        this.holder = readPanel;
    }

    @Override
    public final Object invoke(Object obj) {
        ImageView imageView = (ImageView) obj;
        float[] steps = CetReviewActivity.speedSteps;
        CetFavorite cetFavorite = this.favorite;
        String en = cetFavorite.getEn();
        String passageId = cetFavorite.getPassageId();
        CetReviewActivity cetReviewActivity = this.activity;
        imageView.performHapticFeedback(6);
        ImageView current = cetReviewActivity.playButton;
        // Tapping the active button stops playback; any other button switches to it
        if (current == imageView) {
            cetReviewActivity.stopPlayback();
        } else {
            // Stopping first resets the previously active button before this one takes over.
            cetReviewActivity.stopPlayback();
            // The activity's playback fields are all filled in before playCurrent is called at the
            // end.
            cetReviewActivity.playButton = imageView;
            ReadPanel holder = this.holder;
            cetReviewActivity.speedPanel = holder;
            cetReviewActivity.playText = en;
            cetReviewActivity.playPassageId = passageId;
            imageView.setColorFilter(ThemeViews.currentTheme.accent);
            imageView.setBackground(CetReviewActivity.playButtonBackground(true));
            imageView.setContentDescription("正在准备朗读，点击停止");
            // A favorite with no panel just plays; with one, the panel is shown and its container
            // made visible.
            if (holder != null) {
                cetReviewActivity.showPanel(holder);
                LinearLayout container = (LinearLayout) holder.container;
                container.setVisibility(0);
            }
            cetReviewActivity.playCurrent();
        }
        // Function1 needs a return value, so Unit is returned for this Kotlin lambda.
        return Unit.INSTANCE;
    }
}

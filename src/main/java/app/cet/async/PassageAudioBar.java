/*
 * Builds a vertical bar that sits under a passage. The bar holds a 1dp divider and then a row
 * containing a play button, a speech-rate label and a favorite button pushed to the far end. It
 * uses the shared speech controls' activity as its context and reads their speed for the label.
 * Play and rate taps go to listeners that hold both the controls and this bar. Favorite state
 * lives in the favorite store, and refreshFavorite and toggleFavorite copy it onto the button.
 */
package app.cet.async;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.animation.ClickListener;
import com.ixdalix.kaoyan.bean.CetFavorite;
import com.ixdalix.kaoyan.ui.cet.CetSpeechControls;
import com.ixdalix.kaoyan.util.CetFavoriteStore;
import com.ixdalix.kaoyan.util.SpeechSettings;

/**
 * 段落底部的音频操作条：共享 [CetSpeechControls] 的朗读/语速状态，
 * 同时承载段落级收藏。
 */
public final class PassageAudioBar extends LinearLayout {
    public final CetSpeechControls controls;
    public final String paperTitle;
    public final String examDate;
    public final String passageId;
    public final String category;
    public final String tag;
    public final TextView speakLabel;
    public final StateIconView playButton;
    public final StateIconView favoriteButton;

    public PassageAudioBar(CetSpeechControls controls, String paperTitle, String examDate,
                    String passageId, String category, String tag) {
        super(controls.activity);
        this.controls = controls;
        this.paperTitle = paperTitle;
        this.examDate = examDate;
        this.passageId = passageId;
        this.category = category;
        this.tag = tag;
        playButton = new StateIconView(controls.activity, false);
        favoriteButton = new StateIconView(controls.activity, true);
        setOrientation(VERTICAL);
        // The bar starts hidden, so other code has to make it visible.
        setVisibility(GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = ThemeViews.dp(getContext(), 8);
        setLayoutParams(lp);

        View divider = new View(getContext());
        divider.setBackgroundColor(ThemeViews.currentTheme.colorDivider);
        divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                ThemeViews.dp(divider.getContext(), 1)));
        addView(divider);

        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);

        playButton.setOnClickListener(new SpeechControlClickListener(controls, this, 1));

        // The label shows the formatted current speed. Zero is passed for both tag colors, and a
        // 48dp minimum height is set below as the touch target.
        speakLabel = ThemeViews.createTag(getContext(), SpeechSettings.formatRate(controls.speed),
                0, 0, 28);
        speakLabel.setContentDescription("朗读语速");
        speakLabel.setMinimumHeight(ThemeViews.dp(speakLabel.getContext(), 48));
        speakLabel.setGravity(Gravity.CENTER);
        speakLabel.setOnClickListener(new ReceiverArgumentExtraClickListener(controls, speakLabel, this, 1));

        favoriteButton.setOnClickListener(new ClickListener(7, this));

        row.addView(playButton);
        row.addView(speakLabel);
        // A zero-width spacer with weight 1 takes all spare width, which pushes the favorite
        // button to the row's end.
        row.addView(new View(getContext()), new LinearLayout.LayoutParams(0, 1, 1));
        row.addView(favoriteButton);
        addView(row);

        // Runs only after every view exists, setting the initial label text and favorite state.
        refreshFavorite();
    }

    public void refreshFavorite() {
        String label = SpeechSettings.formatRate(controls.speed);
        speakLabel.setText(label);
        // Presence is looked up by paper title and tag only. The passage id and category are not
        // part of the lookup.
        boolean favorited = CetFavoriteStore.containsFavorite(
                controls.activity, paperTitle, tag);
        favoriteButton.favorited = favorited;
        favoriteButton.setContentDescription(favorited ? "取消收藏" : "收藏");
        favoriteButton.invalidate();
    }

    /**
     * The store's toggle returns the new state. The button, its description and the toast all
     * follow that returned value, and the new record is stamped with the current time.
     */
    public void toggleFavorite() {
        boolean favorited = CetFavoriteStore.toggleFavorite(controls.activity,
                new CetFavorite(passageId, category, paperTitle, examDate,
                        System.currentTimeMillis(), tag, false));
        favoriteButton.favorited = favorited;
        favoriteButton.setContentDescription(favorited ? "取消收藏" : "收藏");
        favoriteButton.invalidate();
        Toast.makeText(controls.activity, favorited ? "已收藏" : "已取消收藏", Toast.LENGTH_SHORT).show();
    }

    /**
     * Hands off to the play button, which starts or stops its spinning arc.
     */
    public void setPlaying(boolean playing) {
        playButton.setPlaying(playing);
    }

}

/*
 * Handles a tap on one of a review panel's two controls. The mode fixed at construction picks
 * which control it is. Both branches give haptic feedback and change a setting held on the shared
 * CetReviewActivity. Each then redraws the given ReadPanel through showPanel, so the panel shows
 * the new speed step or loop state.
 */
package app.cet.async;

import android.view.View;

import com.ixdalix.kaoyan.ui.cet.CetReviewActivity;
import panel.ReadPanel;

/**
 * Mode 0 moves to the next playback speed. Any other mode toggles sentence looping. Both redraw
 * the panel.
 */
public final class ReviewPanelClickListener implements View.OnClickListener {
    /**
     * 0 selects the speed branch. Every other value, negative ones included, takes the loop
     * branch.
     */
    public final int mode;
    public final CetReviewActivity activity;
    public final ReadPanel holder;

    public ReviewPanelClickListener(CetReviewActivity cetReviewActivity, ReadPanel readPanel, int mode) {
        this.mode = mode;
        this.activity = cetReviewActivity;
        this.holder = readPanel;
    }

    @Override
    public final void onClick(View view) {
        ReadPanel readPanel = this.holder;
        CetReviewActivity cetReviewActivity = this.activity;
        switch (mode) {
            case 0: {
                float[] steps = CetReviewActivity.speedSteps;
                view.performHapticFeedback(4);
                // Advance to the next step, wrapping around
                cetReviewActivity.speedIndex = (cetReviewActivity.speedIndex + 1) % CetReviewActivity.speedSteps.length;
                // The redraw runs before the optional restart, so the panel is updated whether or
                // not playback restarts.
                cetReviewActivity.showPanel(readPanel);
                // Playback restarts only when this panel owns the current playback. The loop
                // toggle below never restarts it.
                if (cetReviewActivity.speedPanel == readPanel && cetReviewActivity.playButton != null) {
                    cetReviewActivity.playCurrent();
                }
                return;
            }
            default: {
                float[] steps = CetReviewActivity.speedSteps;
                view.performHapticFeedback(4);
                cetReviewActivity.loopSentence = !cetReviewActivity.loopSentence;
                cetReviewActivity.showPanel(readPanel);
                return;
            }
        }
    }
}

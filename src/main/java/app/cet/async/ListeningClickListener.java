/*
 * Maps playback control clicks on the listening screen by mode: 0 closes the screen, 1 steps back
 * one sentence, 2 toggles playback, and any other value steps forward one sentence.
 */
package app.cet.async;

import android.view.View;

import com.ixdalix.kaoyan.ui.cet.ListeningActivity;

public final class ListeningClickListener implements View.OnClickListener {
    public final ListeningActivity activity;
    public final int mode;

    public ListeningClickListener(ListeningActivity listeningActivity, int i) {
        this.mode = i;
        this.activity = listeningActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.finish();
                return;
            case 1:
                // The sign of the argument gives the direction of the one-sentence step.
                activity.seekBySentence(-1);
                return;
            case 2:
                activity.togglePlayback();
                return;
            default:
                activity.seekBySentence(1);
                return;
        }
    }
}

/*
 * Click listener for a passage's audio bar. mode chooses between selecting the bar and toggling
 * speech playback, using the indicator, current and generation state held on CetSpeechControls.
 */
package app.cet.async;

import android.view.View;

import com.ixdalix.kaoyan.ui.cet.CetSpeechControls;
import com.ixdalix.kaoyan.util.CetSpeechPlayer;

public final class SpeechControlClickListener implements View.OnClickListener {
    public final int mode;
    public final CetSpeechControls controls;
    public final PassageAudioBar item;

    public SpeechControlClickListener(CetSpeechControls bar, PassageAudioBar target, int i) {
        this.mode = i;
        this.controls = bar;
        this.item = target;
    }

    @Override
    public final void onClick(View v) {
        PassageAudioBar payload = item;
        CetSpeechControls bar = controls;
        boolean newSelection;
        switch (mode) {
            case 0: {
                // In mode 0 playback always stops. Tapping the bar that is already the indicator
                // does nothing more. Tapping another bar makes it the indicator, refreshes its
                // favorite state and shows it.
                newSelection = bar.indicator != payload;
                bar.stopPlayback();
                if (newSelection) {
                    bar.indicator = payload;
                    payload.refreshFavorite();
                    payload.setVisibility(View.VISIBLE);
                }
                return;
            }
            default: {
                if (bar.current == payload) {
                    // Raising generation makes pending SpeechTokenTask callbacks from the stopped
                    // playback do nothing. Speech then stops and current is cleared.
                    bar.generation = bar.generation + 1;
                    CetSpeechPlayer.stopSpeaking();
                    payload.setPlaying(false);
                    bar.current = null;
                } else {
                    CetSpeechControls.startPlayback(bar, payload);
                }
                return;
            }
        }
    }
}

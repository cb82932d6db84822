/*
 * Frees the settings screen's media player once playback reaches the end.
 */
package app.cet.async;

import android.media.MediaPlayer;

import com.ixdalix.kaoyan.ui.cet.CetSpeechSettingsActivity;

/** Listener for [MediaPlayer] completion. */
public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    public final CetSpeechSettingsActivity activity;
    public final MediaPlayer player;

    public PlayerCompletionListener(CetSpeechSettingsActivity activity, MediaPlayer player) {
        this.activity = activity;
        this.player   = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // The player is released and cleared only if the activity still holds this same instance.
        // A newer player that was swapped in meanwhile is left running.
        if (activity.player == player) {
            player.release();
            activity.player = null;
        }
    }
}

/*
 * Frees the settings screen's media player when playback reports an error.
 */
package app.cet.async;

import android.media.MediaPlayer;

import com.ixdalix.kaoyan.ui.cet.CetSpeechSettingsActivity;

/** Listener for [MediaPlayer] errors. */
public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    public final CetSpeechSettingsActivity activity;
    public final MediaPlayer player;

    public PlayerErrorListener(CetSpeechSettingsActivity activity, MediaPlayer player) {
        this.activity = activity;
        this.player   = player;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        // The identity check stops a callback from an old player from releasing a newer player.
        if (activity.player == player) {
            player.release();
            activity.player = null;
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}

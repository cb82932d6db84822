/*
 * Keeps a ListeningActivity's playback UI in step with one ExoPlayer's events. Each callback first
 * checks that the player it was built for is still the activity's current player, so events from a
 * released or replaced player change nothing. Playing state drives the play icon and starts or
 * stops the activity's progress poller on its Handler. Ready and ended states set the seek bar
 * range, the time labels and the progress, and errors reset the UI and release the player. The
 * activity's lastSeekTime is an uptime deadline: until it passes, buffering events leave the
 * buffering indicator unchanged.
 */
package app.cet.async;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import progress.ProgressPoller;

import com.ixdalix.kaoyan.ui.cet.ListeningActivity;

public final class AudioPlayerListener implements Player.Listener {
    public final ListeningActivity activity;
    public final ExoPlayer player;
    public final String source;

    public AudioPlayerListener(ListeningActivity listeningActivity, ExoPlayer audioPlayer, String source) {
        this.activity = listeningActivity;
        this.player = audioPlayer;
        this.source = source;
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        ListeningActivity listeningActivity = this.activity;
        ExoPlayer activePlayer = listeningActivity.player;
        ExoPlayer ownPlayer = this.player;
        // Ignore callbacks from a player that has since been replaced
        if (activePlayer != ownPlayer) {
            return;
        }
        // The icon shows playing if either the event or the player reports playing, so a false
        // event while the player still plays does not flip it.
        listeningActivity.updatePlayIcon(isPlaying || ownPlayer.isPlaying());
        ProgressPoller progressPoller = listeningActivity.progressRunnable;
        Handler handler = listeningActivity.handler;
        if (isPlaying) {
            // Removing before posting leaves at most one pending copy of the poller on the
            // handler, however many play events arrive.
            handler.removeCallbacks(progressPoller);
            handler.post(progressPoller);
            return;
        }
        // A false event while the player still reports playing leaves polling running.
        if (ownPlayer.isPlaying()) {
            return;
        }
        handler.removeCallbacks(progressPoller);
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        ProgressPoller progressPoller;
        Handler handler;
        ListeningActivity listeningActivity = this.activity;
        ExoPlayer activePlayer = listeningActivity.player;
        ExoPlayer ownPlayer = this.player;
        if (activePlayer != ownPlayer) {
            return;
        }
        // Fallback position for the progress update below when the activity has no player.
        int sectionStartMs = listeningActivity.sectionStartMs;
        // 2: buffering, 3: ready, 4: ended
        if (playbackState != Player.STATE_BUFFERING) {
            progressPoller = listeningActivity.progressRunnable;
            handler = listeningActivity.handler;
            if (playbackState != Player.STATE_READY) {
                if (playbackState != Player.STATE_ENDED) {
                    return;
                }
                // Ended clears buffering, the play icon, keep-screen-on and the highlight, pins
                // progress to sectionEndMs so the bar shows the section finished, and stops
                // polling.
                listeningActivity.setBuffering(false);
                listeningActivity.updatePlayIcon(false);
                listeningActivity.setKeepScreenOn(false);
                ListeningActivity.clearHighlight(listeningActivity);
                listeningActivity.updateProgress(listeningActivity.sectionEndMs);
                handler.removeCallbacks(progressPoller);
                return;
            }
            // Ready hides the buffering indicator only once the lastSeekTime deadline has passed;
            // before that the indicator is left as it is.
            if (SystemClock.uptimeMillis() >= listeningActivity.lastSeekTime) {
                listeningActivity.setBuffering(false);
            }
            int duration = listeningActivity.getPlayableDurationMs();
            // Clamped so the seek bar max is never 0 or negative, e.g. a reported duration of 0
            // gives a max of 1.
            if (duration < 1) {
                duration = 1;
            }
            ProgressBar progressBar = listeningActivity.seekBar;
            if (progressBar != null) {
                progressBar.setMax(duration);
            }
            TextView textView = listeningActivity.totalTimeView;
            if (textView != null) {
                textView.setText(ListeningActivity.formatTime(duration));
            }
            // The identity check above makes this the same player as ownPlayer.
            ExoPlayer currentPlayer = listeningActivity.player;
            if (currentPlayer != null) {
                sectionStartMs = (int) currentPlayer.getCurrentPosition();
            }
            listeningActivity.updateProgress(sectionStartMs);
            // Polling restarts at the shared tail only when the player is actually playing;
            // otherwise ready just refreshes the static display.
            if (!ownPlayer.isPlaying()) {
                return;
            }
            listeningActivity.updatePlayIcon(true);
        } else {
            // Buffering inside the lastSeekTime window is ignored; after it, the indicator is
            // shown.
            if (SystemClock.uptimeMillis() < listeningActivity.lastSeekTime) {
                return;
            }
            listeningActivity.setBuffering(true);
            return;
        }
        // Reached only from the ready branch while the player is playing.
        handler.removeCallbacks(progressPoller);
        handler.post(progressPoller);
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        ListeningActivity listeningActivity = this.activity;
        if (listeningActivity.player != this.player) {
            return;
        }
        // Zeroing the deadline ends any suppression window, so the buffering state is no longer
        // held back.
        listeningActivity.lastSeekTime = 0L;
        listeningActivity.setBuffering(false);
        listeningActivity.updatePlayIcon(false);
        listeningActivity.setKeepScreenOn(false);
        // The source given at construction identifies which audio failed in the log.
        Log.e("ListeningActivity", "Audio playback failed: " + this.source, error);
        listeningActivity.showStatus("音频加载失败，请检查网络后重试");
        listeningActivity.releasePlayer();
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean keepScreenOn, int reason) {
        ListeningActivity listeningActivity = this.activity;
        if (listeningActivity.player != this.player) {
            return;
        }
        // Keep-screen-on follows playWhenReady, not the actual playing state, so the screen stays
        // awake while play is requested but still buffering.
        listeningActivity.setKeepScreenOn(keepScreenOn);
    }
}

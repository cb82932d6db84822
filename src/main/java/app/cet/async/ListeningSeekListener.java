/*
 * Connects the audio seek bar to ListeningActivity's player while the user drags it. The bar's
 * progress is an offset from sectionStartMs, not an absolute position. Touch start sets isSeeking,
 * pauses playback if it was running and stops the posted progress updates. Drag changes refresh
 * only the time label, and touch end clears isSeeking and seeks to the section start plus the
 * progress.
 */
package app.cet.async;

import android.widget.SeekBar;
import android.widget.TextView;
import androidx.media3.exoplayer.ExoPlayer;

import com.ixdalix.kaoyan.ui.cet.ListeningActivity;

public final class ListeningSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    public final ListeningActivity activity;
    public final SeekBar seekBar;

    public ListeningSeekListener(ListeningActivity listeningActivity, SeekBar seekBar2) {
        this.activity = listeningActivity;
        this.seekBar = seekBar2;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int i2, boolean z2) {
        // The third argument is fromUser. Progress set from code is ignored here, so only a drag
        // rewrites the current-time label.
        if (z2) {
            ListeningActivity listeningActivity = this.activity;
            TextView textView = listeningActivity.currentTimeView;
            if (textView != null) {
                textView.setText(ListeningActivity.formatTime(i2));
            }
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
        ListeningActivity listeningActivity = this.activity;
        listeningActivity.isSeeking = true;
        ExoPlayer player = listeningActivity.player;
        // autoPlayPending is true only when a player exists and is playing at the moment the drag
        // starts. It is read again in onStopTrackingTouch.
        listeningActivity.autoPlayPending = player != null && player.isPlaying();
        if (listeningActivity.autoPlayPending) {
            ExoPlayer basePlayer = listeningActivity.player;
            if (basePlayer != null) {
                basePlayer.setPlayWhenReady(false);
            }
        }
        // Removing progressRunnable from the bar's handler stops any queued progress update from
        // moving the thumb while the finger is on it.
        this.seekBar.getHandler().removeCallbacks(listeningActivity.progressRunnable);
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        ListeningActivity listeningActivity = this.activity;
        listeningActivity.isSeeking = false;
        // For example, sectionStartMs 60000 and progress 15000 seek to 75000 ms. The second
        // argument is true when playback was running at touch start or no player exists.
        listeningActivity.seekTo(listeningActivity.sectionStartMs + seekBar.getProgress(), listeningActivity.autoPlayPending || listeningActivity.player == null);
    }
}

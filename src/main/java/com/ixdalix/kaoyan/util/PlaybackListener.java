package com.ixdalix.kaoyan.util;

import android.content.Context;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import kotlin.jvm.functions.Function0;

public final class PlaybackListener implements Player.Listener {
    public final Context context;
    public final String text;
    public final ExoPlayer player;
    public final long requestId;
    public final Function0 onStart;
    public final Function0 onComplete;
    public final float speechRate;
    public final Function0 onFailure;
    public boolean started;

    public PlaybackListener(long requestId, Function0 onStart, ExoPlayer player, Function0 onComplete, Context context, String text, float speechRate, Function0 onFailure) {
        this.requestId = requestId;
        this.onStart = onStart;
        this.player = player;
        this.onComplete = onComplete;
        this.context = context;
        this.text = text;
        this.speechRate = speechRate;
        this.onFailure = onFailure;
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        // onStart fires at most once per listener. It fires only while this listener's requestId still
        // equals CetSpeechPlayer.currentRequestId, so a superseded request never reports a start.
        if (isPlaying && !this.started && this.requestId == CetSpeechPlayer.currentRequestId) {
            this.started = true;
            this.onStart.invoke();
        }
    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        // STATE_ENDED and onPlayerError both call handlePlaybackError with the same arguments except
        // the final flag, which is false here and true in onPlayerError.
        if (state == Player.STATE_ENDED) {
            SpeakClipJob.handlePlaybackError(this.requestId, this.player, this.onComplete, this.context, this.text, this.speechRate, this.onStart, this.onFailure, false);
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        SpeakClipJob.handlePlaybackError(this.requestId, this.player, this.onComplete, this.context, this.text, this.speechRate, this.onStart, this.onFailure, true);
    }
}

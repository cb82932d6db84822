package com.ixdalix.kaoyan.util;

import android.content.Context;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import kotlin.jvm.functions.Function0;

public final class PlaybackListener implements Player.Listener {
    public final Context context;
    public final String cacheKey;
    public final ExoPlayer cache;
    public final long token;
    public final Function0 onStart;
    public final Function0 onError;
    public final float volume;
    public final Function0 onComplete;
    public boolean started;

    public PlaybackListener(long token, Function0 onStart, ExoPlayer cache, Function0 onError, Context context, String cacheKey, float volume, Function0 onComplete) {
        this.token = token;
        this.onStart = onStart;
        this.cache = cache;
        this.onError = onError;
        this.context = context;
        this.cacheKey = cacheKey;
        this.volume = volume;
        this.onComplete = onComplete;
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        // onStart fires at most once per listener. It fires only while this listener's token still
        // equals CetSpeechPlayer.currentRequestId, so a superseded request never reports a start.
        if (isPlaying && !this.started && this.token == CetSpeechPlayer.currentRequestId) {
            this.started = true;
            this.onStart.invoke();
        }
    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        // State 4 and x both call handlePlaybackError with the same arguments except the final
        // flag, which is false here and true in x.
        if (state == 4) {
            SpeakClipJob.handlePlaybackError(this.token, this.cache, this.onError, this.context, this.cacheKey, this.volume, this.onStart, this.onComplete, false);
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        SpeakClipJob.handlePlaybackError(this.token, this.cache, this.onError, this.context, this.cacheKey, this.volume, this.onStart, this.onComplete, true);
    }
}

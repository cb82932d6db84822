package com.ixdalix.kaoyan.util;

import android.content.Context;

public final class PlaybackListener implements a0.I_2 {
    public final Context context;
    public final String cacheKey;
    public final j0.B_2 cache;
    public final long token;
    public final G3.a_2 onStart;
    public final G3.a_2 onError;
    public final float volume;
    public final G3.a_2 onComplete;
    public boolean started;

    public PlaybackListener(long token, G3.a_2 onStart, j0.B_2 cache, G3.a_2 onError, Context context, String cacheKey, float volume, G3.a_2 onComplete) {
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
    public final void B(boolean isPlaying) {
        // onStart fires at most once per listener. It fires only while this listener's token still
        // equals CetSpeechPlayer.currentRequestId, so a superseded request never reports a start.
        if (isPlaying && !this.started && this.token == CetSpeechPlayer.currentRequestId) {
            this.started = true;
            this.onStart.a();
        }
    }

    @Override
    public final void b(int state) {
        // State 4 and x both call handlePlaybackError with the same arguments except the final
        // flag, which is false here and true in x.
        if (state == 4) {
            SpeakClipJob.handlePlaybackError(this.token, this.cache, this.onError, this.context, this.cacheKey, this.volume, this.onStart, this.onComplete, false);
        }
    }

    @Override
    public final void x(a0.F error) {
        SpeakClipJob.handlePlaybackError(this.token, this.cache, this.onError, this.context, this.cacheKey, this.volume, this.onStart, this.onComplete, true);
    }
}

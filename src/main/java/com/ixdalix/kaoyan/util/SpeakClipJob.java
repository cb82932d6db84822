/*
 * Plays one sentence of a speech request from a local audio file clipped to a stored span, with
 * system text-to-speech as the fallback. invokeSuspend acts only if its requestId still matches
 * CetSpeechPlayer.currentRequestId: with both a clip and a file it builds an ExoPlayer, publishes
 * it as CetSpeechPlayer.player and attaches a PlaybackListener; otherwise, or if setup throws, it
 * calls speakWithTts. speakWithTts starts or queues a SpeechManager utterance under that manager's
 * lock, and handlePlaybackError tears down the player only for the request that owns it.
 */
package com.ixdalix.kaoyan.util;

import android.content.Context;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import com.google.common.collect.ImmutableList;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class SpeakClipJob extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Identity of the request this job serves, compared with CetSpeechPlayer.currentRequestId
     * before any playback.
     */
    public final long requestId;
    /**
     * Span actually played from audioFile; null sends the job straight to text-to-speech.
     */
    public final ClipSpan voiceClip;
    public final File audioFile;
    /**
     * The chosen voice's own span; when null the job still plays voiceClip but may show a notice.
     */
    public final ClipSpan primaryClip;
    public final String voiceName;
    public final Context context;
    /**
     * Raw rate, clamped to 0.5..1.5 for ExoPlayer and 0.1..2.0 for TTS.
     */
    public final float speechRate;
    public final String text;
    public final Function0 onStart;
    public final Function0 onComplete;
    public final Function0 onFailure;

    public SpeakClipJob(long requestId, ClipSpan voiceClip, File audioFile, ClipSpan primaryClip,
                        String voiceName, Context context, float speechRate, String text,
                        Function0 onStart, Function0 onComplete, Function0 onFailure,
                        Continuation continuation) {
        // The 2 matches the two-argument invoke(scope, continuation) entry point.
        super(2, continuation);
        this.requestId = requestId;
        this.voiceClip = voiceClip;
        this.audioFile = audioFile;
        this.primaryClip = primaryClip;
        this.voiceName = voiceName;
        this.context = context;
        this.speechRate = speechRate;
        this.text = text;
        this.onStart = onStart;
        this.onComplete = onComplete;
        this.onFailure = onFailure;
    }

    // Falls back to the system text-to-speech engine when no audio clip can be played.
    public static final void speakWithTts(Context context, String text, float rate, Function0 onStart,
                                          Function0 onComplete, Function0 onFailure) {
        // Cleared so stopSpeaking no longer posts onComplete; from here completion rests on the
        // SpeechRequest, which carries the callbacks.
        CetSpeechPlayer.pendingCallback = null;
        Toast.makeText(context, "\u8be5\u97f3\u9891\u6682\u4e0d\u53ef\u7528\uff0c\u4f7f\u7528\u7cfb\u7edf\u6717\u8bfb",
                Toast.LENGTH_SHORT).show();
        // Markers of the form __digits__ are spoken as a pause, e.g. "a__3__b" becomes "a, b".
        Pattern pattern = Pattern.compile("__(\\d+)__");
        String spokenText = pattern.matcher(text).replaceAll(", ");
        SpeechManager manager = SpeechManager.INSTANCE;
        Intrinsics.checkNotNull(context);
        synchronized (manager) {
            if (!StringsKt.isBlank(spokenText)) {
                Context appContext = context.getApplicationContext();
                SpeechRequest request = new SpeechRequest(spokenText,
                        "cet-" + SpeechManager.nextId.incrementAndGet(),
                        RangesKt.coerceIn(rate, 0.1F, 2.0F), onStart, onComplete, onFailure);
                TextToSpeech engine = SpeechManager.engine;
                // A ready engine speaks at once; otherwise the request waits as the single pending
                // one.
                if (engine != null && SpeechManager.ready) {
                    manager.speak(engine, request);
                    return;
                }
                SpeechRequest previous = SpeechManager.pending;
                // A request that was still waiting is superseded, and its onDone is posted rather
                // than dropped.
                if (previous != null) {
                    SpeechManager.mainHandler.post(new CallbackRunnable(previous.onDone, 1));
                }
                SpeechManager.pending = request;
                if (engine == null) {
                    // The engine is created only while none exists, on the application context
                    // with a TtsInitListener.
                    SpeechManager.engine = new TextToSpeech(appContext, new TtsInitListener(appContext));
                }
                return;
            }
            // Text left blank after the marker replacement fails straight away, on the caller's
            // thread and while holding the lock.
            onFailure.invoke();
        }
    }

    public static final void handlePlaybackError(long requestId, ExoPlayer mediaPlayer, Function0 onComplete,
                                                 Context context, String text, float rate, Function0 onStart,
                                                 Function0 onFailure, boolean fallbackToTts) {
        // Only the request that owns the current player may tear it down.
        if (requestId == CetSpeechPlayer.currentRequestId && CetSpeechPlayer.player == mediaPlayer) {
            // Clearing player and pendingCallback first means stopSpeaking will neither release
            // this player again nor post onComplete; a stale request skips all of this, callbacks
            // included.
            CetSpeechPlayer.player = null;
            mediaPlayer.release();
            CetSpeechPlayer.pendingCallback = null;
            if (fallbackToTts) {
                speakWithTts(context, text, rate, onStart, onComplete, onFailure);
                return;
            }
            onComplete.invoke();
        }
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Every field is copied into a new job bound to the given continuation; the first argument
        // is not used.
        Function0 completeCallback = onComplete;
        Function0 failureCallback = this.onFailure;
        return new SpeakClipJob(requestId, voiceClip, audioFile, primaryClip, voiceName, context, speechRate,
                text, onStart, completeCallback, failureCallback, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        long activeId = CetSpeechPlayer.currentRequestId;
        long requestId = this.requestId;
        Unit unit = Unit.INSTANCE;
        // A request cancelled or replaced since this job's id was issued ends here with no
        // callback.
        if (requestId == activeId) {
            Function0 onSuccess = this.onComplete;
            Function0 onBuffering = this.onStart;
            Function0 onError = this.onFailure;
            ClipSpan voice = this.voiceClip;
            if (voice != null) {
                File audio = this.audioFile;
                if (audio != null) {
                    ClipSpan primary = this.primaryClip;
                    Context ctx = this.context;
                    // Without the voice's own clip, any voice other than "bf_emma" shows a notice;
                    // playback still uses voiceClip.
                    if (primary == null && !this.voiceName.equals("bf_emma")) {
                        Toast.makeText(ctx, "该音色暂缺，使用英式女声", Toast.LENGTH_SHORT).show();
                    }
                    ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(ctx);
                    // Published before setup, so a stopSpeaking from here on finds and releases
                    // it.
                    ExoPlayer mediaPlayer = CetSpeechPlayer.player = playerBuilder.build();
                    PlaybackListener mediaControl = new PlaybackListener(this.requestId, onBuffering, mediaPlayer,
                            onSuccess, this.context, this.text, this.speechRate, onError);
                    mediaPlayer.addListener(mediaControl);
                    try {
                        AudioAttributes attrs = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).build();
                        // Media usage with true lets ExoPlayer manage audio focus itself.
                        mediaPlayer.setAudioAttributes(attrs, true);
                        Uri fileUri = Uri.fromFile(audio);
                        MediaItem.ClippingConfiguration.Builder clipBuilder = new MediaItem.ClippingConfiguration.Builder();
                        long clipStart = voice.getStart();
                        clipBuilder.setStartPositionMs(clipStart);
                        long clipEnd = voice.getEnd();
                        // Clipping plays only voiceClip's start..end window of the file, e.g.
                        // 1200..3400 ms plays 2.2 s of audio at normal speed.
                        clipBuilder.setEndPositionMs(clipEnd);
                        MediaItem.ClippingConfiguration clippingConfig = clipBuilder.build();
                        ImmutableList items = ImmutableList.of(new MediaItem.Builder().setUri(fileUri)
                                .setClippingConfiguration(clippingConfig).build());
                        mediaPlayer.setMediaItems(items);
                        // E.g. a rate of 2.0 plays at 1.5 and 0.3 at 0.5.
                        float clampedSpeed = RangesKt.coerceIn(this.speechRate, 0.5F, 1.5F);
                        mediaPlayer.setPlaybackSpeed(clampedSpeed);
                        mediaPlayer.prepare();
                        mediaPlayer.setPlayWhenReady(true);
                        return unit;
                    } catch (Exception prepareError) {
                        float rate = this.speechRate;
                        handlePlaybackError(this.requestId, mediaPlayer, onSuccess, this.context, this.text, rate,
                                onBuffering, onError, true);
                        return unit;
                    }
                }
            }
            // Reached when voiceClip or audioFile is null: with no clip to play, TTS speaks the
            // text.
            float rate = this.speechRate;
            speakWithTts(this.context, this.text, rate, onBuffering, onSuccess, onError);
            return unit;
        }
        return unit;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Runs the fresh job to the end at once; invokeSuspend never suspends, and the result is
        // always Unit.
        SpeakClipJob job = (SpeakClipJob) create(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        job.invokeSuspend(unit);
        return unit;
    }
}

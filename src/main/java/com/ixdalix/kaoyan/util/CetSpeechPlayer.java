/*
 * Process-wide sentence speech: indexes per-voice audio spans in SharedPreferences and starts or
 * cancels speech requests. A request-id counter, the active ExoPlayer and the pending completion
 * callback sit in static fields that SpeakClipJob also reads and writes. speak always calls
 * stopSpeaking first, which bumps the id so older jobs find themselves stale, releases the player
 * and resets SpeechManager's text-to-speech.
 */
package com.ixdalix.kaoyan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.ixdalix.kaoyan.bean.CetSpeech;
import com.ixdalix.kaoyan.bean.CetSpeechClip;
import com.ixdalix.kaoyan.bean.CetSpeechTrack;


import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.cet.async.ReadingHighlightTask;
import androidx.media3.exoplayer.ExoPlayer;
import com.google.gson.Gson;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.Deferred;
import java.io.File;

public final class CetSpeechPlayer {
    /**
     * ExoPlayer of the current request, or null; set by SpeakClipJob and released by stopSpeaking
     * or handlePlaybackError.
     */
    public static ExoPlayer player;
    /**
     * onComplete of the current request; stopSpeaking posts it to the main thread so a cancelled
     * request still completes, and TTS fallback or a playback error clears it.
     */
    public static Function0 pendingCallback;
    /**
     * Generation counter: each speak and each stopSpeaking adds one, and SpeakClipJob and
     * handlePlaybackError act only while their id still equals this value.
     */
    public static long currentRequestId;
    /**
     * Background scope for request jobs; its SupervisorJob keeps one failed job from cancelling
     * the others.
     */
    public static final CoroutineScope scope;
    public static final Handler mainHandler;
    public static final Gson gson;
    public static final HashMap<String, Deferred<File>> clipCache;

    static {
        // Combines a fresh job with the dispatcher, keeping the continuation interceptor last.
        scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));
        mainHandler = new Handler(Looper.getMainLooper());
        gson = new Gson();
        clipCache = new HashMap<>();
    }

    /**
     * Looks up the stored span for a voice and sentence under the key "voice|trimmed text", e.g.
     * voice "bf_emma" with " Hello. " reads key "bf_emma|Hello.". A span is returned only when end
     * > start and its url starts with "cet/speech-audio?"; a missing entry, bad JSON or any
     * exception gives null.
     */
    public static final ClipSpan findCachedClip(Context context, String voice, String text) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    "cet_sentence_audio", Context.MODE_PRIVATE);
            StringBuilder keyBuilder = new StringBuilder();
            keyBuilder.append(voice);
            keyBuilder.append('|');
            String rawCache = prefs.getString(keyBuilder.append(StringsKt.trim(text).toString()).toString(), null);
            if (rawCache != null) {
                ClipSpan clip = gson.fromJson(rawCache, ClipSpan.class);
                if (clip != null && clip.getEnd() > clip.getStart() &&
                        StringsKt.startsWith(clip.getUrl(), "cet/speech-audio?", false)) {
                    return clip;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Writes spans from a speech index into the preferences file findCachedClip reads, through one
     * editor applied at the end. Voices absent from SpeechSettings.VOICES (matched on each Pair's
     * first value) are skipped, as are tracks whose url lacks the "cet/speech-audio?" prefix.
     */
    public static void storeClipIndex(Context ctx, CetSpeech speech) {
        Context appCtx = ctx.getApplicationContext();
        SharedPreferences prefs = appCtx.getSharedPreferences("cet_sentence_audio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // A null speech or voice map writes nothing but still applies the empty editor.
        Map<String, CetSpeechTrack> voices = speech != null ? speech.getVoices() : null;
        if (voices == null) {
            voices = MapsKt.emptyMap();
        }
        for (Map.Entry<String, CetSpeechTrack> entry : voices.entrySet()) {
            String voiceKey = entry.getKey();
            CetSpeechTrack track = entry.getValue();

            List voiceOptions = SpeechSettings.VOICES;
            if (voiceOptions != null && voiceOptions.isEmpty()) continue;

            Object matchingVoice = null;
            for (Object opt : voiceOptions) {
                if (Intrinsics.areEqual(((Pair) opt).getFirst(), voiceKey)) {
                    matchingVoice = opt;
                    break;
                }
            }
            if (matchingVoice == null) continue;

            String trackUrl = track.getUrl();
            if (trackUrl != null) {
                String url = StringsKt.startsWith(trackUrl, "cet/speech-audio?", false) ? trackUrl : null;
                if (url != null) {
                    Iterable<CetSpeechClip> clips = track.getClips();
                    if (clips == null) clips = CollectionsKt.emptyList();

                    for (CetSpeechClip clip : clips) {
                        String clipText = clip.getT();
                        if (clipText == null) continue;

                        String trimmedText = StringsKt.trim(clipText).toString();
                        if (trimmedText != null) {
                            if (trimmedText.length() <= 0) trimmedText = null;
                            if (trimmedText == null) continue;

                            Long start = clip.getS();
                            if (start != null) {
                                long startVal = start.longValue();
                                Long end = clip.getE();
                                if (end != null) {
                                    long endVal = end.longValue();
                                    int nonEmpty = 0;
                                    // Only spans with start >= 0 and end > start are kept, e.g.
                                    // 1200..3400 ms is stored but 500..500 is dropped.
                                    if (startVal >= 0 && endVal > startVal) {
                                        nonEmpty = 1;
                                    }
                                    if (nonEmpty != 0) {
                                        // Same key form as findCachedClip; a repeated sentence for
                                        // the same voice overwrites the earlier span.
                                        String cacheKey = voiceKey + "|" + StringsKt.trim(trimmedText).toString();
                                        ClipSpan clipSpan = new ClipSpan(startVal, endVal, url);
                                        editor.putString(cacheKey, gson.toJson(clipSpan));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        editor.apply();
    }

    /**
     * Starts a new request: cancels whatever is playing, then hands the work to a
     * SpeechPrefetchJob on the IO scope. Blank text calls the error callback at once on the
     * caller's thread and starts nothing.
     */
    public static void speak(Context context, String text, float rate, String voice,
                             String passageId, Function0 onStart, Function0 onComplete,
                             Function0 onFailure, int defaultMask) {
        // Bit 8 selects the configured voice, bit 0x80 makes failures report as completion.
        String resolvedVoice = voice;
        // With the 8 bit set in defaultMask the passed voice is replaced by
        // SpeechSettings.getVoice, and with 0x80 set onFailure is replaced by onComplete, e.g. a
        // mask of 0x88 does both.
        if ((defaultMask & 8) != 0) {
            resolvedVoice = SpeechSettings.getVoice(context);
        }
        Function0 errorCallback = onFailure;
        if ((defaultMask & 0x80) != 0) {
            errorCallback = onComplete;
        }

        stopSpeaking();
        if (StringsKt.isBlank(text)) {
            errorCallback.invoke();
            return;
        }
        Context appCtx = context.getApplicationContext();
        // stopSpeaking has already bumped the counter, so ids advance by two per call, e.g. 5
        // becomes 6 in stopSpeaking and the new request gets 7.
        long newId = currentRequestId + 1;
        currentRequestId = newId;
        pendingCallback = onComplete;

        SpeechPrefetchJob speakJob = new SpeechPrefetchJob(
                appCtx, resolvedVoice, text, passageId, newId, rate,
                onStart, onComplete, errorCallback);
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (coroutineScope, continuation) -> speakJob.invoke((Continuation) continuation));
    }

    public static void stopSpeaking() {
        // Any job still carrying the old id now sees itself as stale and will not start playback.
        currentRequestId++;
        ExoPlayer prevPlayer = player;
        player = null;
        if (prevPlayer != null) {
            prevPlayer.release();
        }

        Function0 callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            mainHandler.post(new CallbackRunnable(callback, 0));
        }

        SpeechManager manager = SpeechManager.INSTANCE;
        // The TTS side is reset under the same SpeechManager lock that speakWithTts takes: a
        // queued request gets its onDone posted, the engine is stopped, and the utterance in
        // progress is closed through completeUtterance with true.
        synchronized (manager) {
            SpeechRequest req = SpeechManager.pending;
            if (req != null) {
                SpeechManager.mainHandler.post(new CallbackRunnable(req.onDone, 1));
            }
            SpeechManager.pending = null;

            String currentMsgId = SpeechManager.currentId;
            TextToSpeech ttsEngine = SpeechManager.engine;
            if (ttsEngine != null) {
                ttsEngine.stop();
            }
            if (currentMsgId != null) {
                manager.completeUtterance(currentMsgId, true);
            }
        }
    }
}

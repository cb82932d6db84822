package com.ixdalix.kaoyan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.ixdalix.kaoyan.bean.CetSpeech;
import com.ixdalix.kaoyan.bean.CetSpeechClip;
import com.ixdalix.kaoyan.bean.CetSpeechTrack;

import d2.StringFormat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.cet.async.ReadingHighlightTask;

/**
 * Shared speech state: one active player and one pending completion callback. It also holds a
 * request id that every speak and stop raises, so older jobs can tell they are stale.
 */
public final class CetSpeechPlayer {
    public static j0.B_2 player;
    public static G3.a_2 pendingCallback;
    public static long currentRequestId;
    public static final Q3.d_2 scope;
    public static final Handler mainHandler;
    public static final P2.m_2 gson;
    public static final HashMap clipCache;

    static {
        // Combines a fresh job with the dispatcher, keeping the continuation interceptor last.
        x3.i_2 raw_ctx = new O3.k0_2();
        S3.c_2 dispatcher = O3.F.b;
        x3.j_2 emptyCtx = x3.j_2.a;
        x3.i_2 inner_ctx = raw_ctx;
        if (dispatcher != emptyCtx) {
            x3.i_2 remaining = raw_ctx.b(dispatcher.getKey());
            if (remaining == emptyCtx) {
                inner_ctx = dispatcher;
            } else {
                x3.e_2 interceptorKey = x3.e_2.a;
                x3.f interceptor = (x3.f) remaining.l(interceptorKey);
                if (interceptor == null) {
                    inner_ctx = new x3.c_2(remaining, dispatcher);
                } else {
                    x3.i_2 rest = remaining.b(interceptorKey);
                    if (rest == emptyCtx) {
                        inner_ctx = new x3.c_2(dispatcher, interceptor);
                    } else {
                        inner_ctx = new x3.c_2(new x3.c_2(rest, dispatcher), interceptor);
                    }
                }
            }
        }

        scope = new Q3.d_2(inner_ctx.l(O3.u_2.b) == null ? inner_ctx.m(new O3.X_2()) : inner_ctx);
        mainHandler = new Handler(Looper.getMainLooper());
        gson = new P2.m_2();
        clipCache = new HashMap<>();
    }

    /**
     * Returns a stored clip for this voice and text, or null when the entry is missing, unparsable
     * or invalid; it never throws.
     */
    public static final ClipSpan findCachedClip(Context context, String voice, String text) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    "cet_sentence_audio", Context.MODE_PRIVATE);
            StringBuilder keyBuilder = new StringBuilder();
            keyBuilder.append(voice);
            keyBuilder.append('|');
            // Key form is "voice|text", the same form storeClipIndex writes.
            String rawCache = prefs.getString(keyBuilder.append(N3.g.r0(text).toString()).toString(), null);
            if (rawCache != null) {
                ClipSpan clip = (ClipSpan) gson.c(rawCache, ClipSpan.class);
                // Entries whose end is not after the start, or whose URL fails the
                // "cet/speech-audio?" check, are ignored.
                if (clip != null && clip.getEnd() > clip.getStart() &&
                        N3.o_2.Y(clip.getUrl(), "cet/speech-audio?", false)) {
                    return clip;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Writes one preference per usable clip, keyed like findCachedClip, for voices found in
     * SpeechSettings.VOICES.
     */
    public static void storeClipIndex(Context ctx, CetSpeech speech) {
        Context appCtx = ctx.getApplicationContext();
        SharedPreferences prefs = appCtx.getSharedPreferences("cet_sentence_audio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        Map<String, CetSpeechTrack> voices = speech != null ? speech.getVoices() : null;
        if (voices == null) {
            voices = (Map<String, CetSpeechTrack>) (Map) u3.q_2.a;
        }
        for (Map.Entry<String, CetSpeechTrack> entry : voices.entrySet()) {
            String voiceKey = entry.getKey();
            CetSpeechTrack track = entry.getValue();

            List voiceOptions = SpeechSettings.VOICES;
            if (voiceOptions != null && voiceOptions.isEmpty()) continue;

            Object matchingVoice = null;
            for (Object opt : voiceOptions) {
                if (H3.i_2.a(((t3.b_2) opt).a, voiceKey)) {
                    matchingVoice = opt;
                    break;
                }
            }
            // Voices not in the configured list are skipped.
            if (matchingVoice == null) continue;

            String trackUrl = track.getUrl();
            if (trackUrl != null) {
                // Only track URLs that pass the same "cet/speech-audio?" check as findCachedClip
                // are stored.
                String url = N3.o_2.Y(trackUrl, "cet/speech-audio?", false) ? trackUrl : null;
                if (url != null) {
                    Iterable<CetSpeechClip> clips = track.getClips();
                    if (clips == null) clips = (Iterable<CetSpeechClip>) (Iterable) u3.p_2.a;

                    for (CetSpeechClip clip : clips) {
                        String clipText = clip.getT();
                        if (clipText == null) continue;

                        String trimmedText = N3.g.r0(clipText).toString();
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
                                    // A clip needs start >= 0 and end > start; for example s=0,
                                    // e=0 is dropped.
                                    if (startVal >= 0 && endVal > startVal) {
                                        nonEmpty = 1;
                                    }
                                    if (nonEmpty != 0) {
                                        String cacheKey = StringFormat.join(voiceKey, "|", N3.g.r0(trimmedText).toString());
                                        ClipSpan clipSpan = new ClipSpan(startVal, endVal, url);
                                        editor.putString(cacheKey, gson.g(clipSpan));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // All entries are written in one asynchronous apply after the loop.
        editor.apply();
    }

    public static void speak(Context context, String text, float rate, String voice,
                             String cacheKeyOverride, G3.a_2 onStart, G3.a_2 onComplete,
                             ReadingHighlightTask onFailure, int defaultMask) {
        // Bit 8 selects the configured voice, bit 0x80 makes failures report as completion.
        String resolvedVoice = voice;
        if ((defaultMask & 8) != 0) {
            resolvedVoice = SpeechSettings.getVoice(context);
        }
        G3.a_2 errorCallback = onFailure;
        if ((defaultMask & 0x80) != 0) {
            errorCallback = onComplete;
        }

        // stopSpeaking raises the id and so does the next step, which makes the new job's id the
        // latest.
        stopSpeaking();
        // Blank text reports through errorCallback, which is onComplete under 0x80, and starts no
        // job.
        if (N3.g.g0(text)) {
            errorCallback.a();
            return;
        }
        Context appCtx = context.getApplicationContext();
        long newId = currentRequestId + 1;
        currentRequestId = newId;
        // Kept so stopSpeaking can post onComplete if this speech is cut off.
        pendingCallback = onComplete;

        SpeechPrefetchJob speakJob = new SpeechPrefetchJob(
                appCtx, resolvedVoice, text, cacheKeyOverride, newId, rate,
                onStart, onComplete, errorCallback, null);
        O3.x_2.f(scope, null, speakJob, 3);
    }

    /**
     * Invalidates running jobs by raising the id and releases the player. It posts the pending
     * completion, drops any queued speech request after posting its done callback, and stops the
     * engine.
     */
    public static void stopSpeaking() {
        currentRequestId++;
        j0.B_2 prevPlayer = player;
        player = null;
        if (prevPlayer != null) {
            prevPlayer.z();
        }

        G3.a_2 callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            mainHandler.post(new CallbackRunnable(callback, 0));
        }

        SpeechManager manager = SpeechManager.INSTANCE;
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

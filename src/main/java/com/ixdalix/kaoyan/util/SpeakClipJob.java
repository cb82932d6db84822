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

/**
 * Coroutine step that plays one sentence from a local audio file between the clip's start and end.
 * It falls back to system text-to-speech when the clip or file is missing or player setup throws.
 */
public final class SpeakClipJob extends z3.h_2 implements G3.p_2 {

    public final long requestId;
    public final ClipSpan voiceClip;
    public final File audioFile;
    public final ClipSpan fallbackClip;
    public final String voiceName;
    public final Context context;
    public final float speechRate;
    public final String text;
    public final G3.a_2 onStart;
    public final G3.a_2 onComplete;
    public final G3.a_2 onFailure;

    public SpeakClipJob(long requestId, ClipSpan voiceClip, File audioFile, ClipSpan fallbackClip,
                        String voiceName, Context context, float speechRate, String text,
                        G3.a_2 onStart, G3.a_2 onComplete, G3.a_2 onFailure,
                        x3.d_2 continuation) {
        // The 2 matches the two-argument i() entry point.
        super(2, continuation);
        this.requestId = requestId;
        this.voiceClip = voiceClip;
        this.audioFile = audioFile;
        this.fallbackClip = fallbackClip;
        this.voiceName = voiceName;
        this.context = context;
        this.speechRate = speechRate;
        this.text = text;
        this.onStart = onStart;
        this.onComplete = onComplete;
        this.onFailure = onFailure;
    }

    // Falls back to the system text-to-speech engine when no audio clip can be played.
    public static final void speakWithTts(Context context, String text, float rate, G3.a_2 onStart,
                                          G3.a_2 onComplete, G3.a_2 onFailure) {
        // Cleared so stopSpeaking does not also post onComplete once text-to-speech has taken over
        // the callbacks.
        CetSpeechPlayer.pendingCallback = null;
        Toast.makeText(context, "\u8be5\u97f3\u9891\u6682\u4e0d\u53ef\u7528\uff0c\u4f7f\u7528\u7cfb\u7edf\u6717\u8bfb",
                0).show();
        // Markers such as "__12__" become ", " so the engine pauses instead of reading them out.
        Pattern pattern = Pattern.compile("__(\\d+)__");
        String spokenText = pattern.matcher(text).replaceAll(", ");
        SpeechManager manager = SpeechManager.INSTANCE;
        H3.i_2.b(context);
        synchronized (manager) {
            // Text that is blank after the replacement calls onFailure and queues nothing.
            if (!N3.g.g0(spokenText)) {
                Context appContext = context.getApplicationContext();
                SpeechRequest request = new SpeechRequest(spokenText,
                        "cet-" + SpeechManager.utteranceCounter.incrementAndGet(),
                        c4.l_2.m(rate, 0.1F, 2.0F), onStart, onComplete, onFailure);
                TextToSpeech engine = SpeechManager.engine;
                if (engine != null && SpeechManager.engineReady) {
                    manager.speakNow(engine, request);
                    return;
                }
                // Only one request may wait; a replaced waiting request still gets its done
                // callback posted, so its caller is not left hanging.
                SpeechRequest previous = SpeechManager.pending;
                if (previous != null) {
                    SpeechManager.mainHandler.post(new CallbackRunnable(previous.onDone, 1));
                }
                SpeechManager.pending = request;
                if (engine == null) {
                    // The engine is created only once, with the application context; until then
                    // the request waits in pending.
                    SpeechManager.engine = new TextToSpeech(appContext, new TtsInitListener(appContext));
                }
                return;
            }
            onFailure.a();
        }
    }

    public static final void handlePlaybackError(long requestId, j0.B_2 mediaPlayer, G3.a_2 onComplete,
                                                 Context context, String text, float rate, G3.a_2 onStart,
                                                 G3.a_2 onFailure, boolean fallbackToTts) {
        // Only the request that owns the current player may tear it down.
        if (requestId == CetSpeechPlayer.currentRequestId && CetSpeechPlayer.player == mediaPlayer) {
            // Cleared before release so no other path releases this player again.
            CetSpeechPlayer.player = null;
            mediaPlayer.z();
            // Cleared so stopSpeaking does not post onComplete on top of this path.
            CetSpeechPlayer.pendingCallback = null;
            if (fallbackToTts) {
                speakWithTts(context, text, rate, onStart, onComplete, onFailure);
                return;
            }
            // Without the fallback, the failure is reported as completion.
            onComplete.a();
        }
    }

    @Override
    public final x3.d_2 a(Object value, x3.d_2 continuation) {
        // Builds a fresh copy of the job for a new continuation, carrying every field over
        // unchanged.
        G3.a_2 completeCallback = onComplete;
        G3.a_2 failureCallback = this.onFailure;
        return new SpeakClipJob(requestId, voiceClip, audioFile, fallbackClip, voiceName, context, speechRate,
                text, onStart, completeCallback, failureCallback, continuation);
    }

    @Override
    public final Object f(Object result) {
        b0.d_2.R(result);
        long activeId = CetSpeechPlayer.currentRequestId;
        long requestId = this.requestId;
        t3.g unit = t3.g.b;
        // A later speak or stop has raised currentRequestId, so a stale job does nothing.
        if (requestId == activeId) {
            G3.a_2 onSuccess = this.onComplete;
            G3.a_2 onBuffering = this.onStart;
            G3.a_2 onError = this.onFailure;
            ClipSpan voice = this.voiceClip;
            if (voice != null) {
                File audio = this.audioFile;
                if (audio != null) {
                    ClipSpan fallback = this.fallbackClip;
                    Context ctx = this.context;
                    // Without a fallback clip, any voice other than "bf_emma" shows a notice;
                    // playback still uses voiceClip.
                    if (fallback == null && !this.voiceName.equals("bf_emma")) {
                        Toast.makeText(ctx, "该音色暂缺，使用英式女声", 0).show();
                    }
                    j0.p_2 playerBuilder = new j0.p_2(ctx);
                    d0.b_2.g(!playerBuilder.r);
                    playerBuilder.r = true;
                    // Published globally before setup so stopSpeaking can release it even while it
                    // is being prepared.
                    j0.B_2 mediaPlayer = CetSpeechPlayer.player = new j0.B_2(playerBuilder);
                    PlaybackListener mediaControl = new PlaybackListener(this.requestId, onBuffering, mediaPlayer,
                            onSuccess, this.context, this.text, this.speechRate, onError);
                    d0.n_2 listeners = mediaPlayer.n;
                    listeners.a(mediaControl);
                    try {
                        a0.c_2 attrs = new a0.c_2(1);
                        mediaPlayer.H();
                        if (!mediaPlayer.Z) {
                            if (!Objects.equals(mediaPlayer.U, attrs)) {
                                mediaPlayer.U = attrs;
                                mediaPlayer.A(1, 3, attrs);
                                listeners.c(20, new C0.a_2(7, attrs));
                            }
                            j0.G_2 command = mediaPlayer.m;
                            a0.c_2 payload = mediaPlayer.U;
                            d0.w_2 handler = command.h;
                            d0.v_2 msg = d0.w_2.b();
                            msg.a = handler.a.obtainMessage(31, 1, 0, payload);
                            msg.b();
                            listeners.b();
                        }
                        List emptyHeaders = Collections.EMPTY_LIST;
                        K2.W_2 emptyList = K2.W_2.e;
                        a0.s_2 liveBuilder = new a0.s_2();
                        a0.v_2 requestMetadata = a0.v_2.a;
                        Uri fileUri = Uri.fromFile(audio);
                        R0.a_2 clipBuilder = new R0.a_2(1);
                        long clipStart = d0.z_2.D(voice.getStart());
                        // The clip start must be non-negative; the end may be Long.MIN_VALUE or
                        // non-negative.
                        d0.b_2.c(clipStart >= 0L);
                        clipBuilder.a = clipStart;
                        long clipEnd = d0.z_2.D(voice.getEnd());
                        d0.b_2.c(clipEnd == Long.MIN_VALUE || clipEnd >= 0L);
                        clipBuilder.b = clipEnd;
                        a0.q_2 clippingConfig = new a0.q_2(clipBuilder);
                        R0.a_2 clipCopy = new R0.a_2();
                        clipCopy.a = clippingConfig.a;
                        clipCopy.b = clippingConfig.b;
                        a0.u_2 localConfig = fileUri != null
                                ? new a0.u_2(fileUri, null, null, emptyHeaders, emptyList, -9223372036854775807L)
                                : null;
                        K2.W_2 items = K2.G_2.m(new a0.x_2("", new a0.r_2(clipCopy), localConfig,
                                new a0.t_2(liveBuilder), a0.A_2.B, requestMetadata));
                        mediaPlayer.H();
                        ArrayList arrayList = new ArrayList<>();
                        for (int i = 0; i < items.d; i++) {
                            a0.x_2 element = (a0.x_2) items.get(i);
                            arrayList.add(mediaPlayer.s.b(element));
                        }
                        mediaPlayer.B(arrayList);
                        // Playback speed is clamped to 0.5–1.5, narrower than the speech engine's
                        // range; a rate of 2.0 plays here at 1.5.
                        float clampedSpeed = c4.l_2.m(this.speechRate, 0.5F, 1.5F);
                        mediaPlayer.H();
                        a0.G_2 params = mediaPlayer.b0.o;
                        mediaPlayer.C(new a0.G_2(clampedSpeed, params.b));
                        mediaPlayer.y();
                        mediaPlayer.H();
                        mediaPlayer.E(1, true);
                        return unit;
                    } catch (Exception prepareError) {
                        float rate = this.speechRate;
                        handlePlaybackError(this.requestId, mediaPlayer, onSuccess, this.context, this.text, rate,
                                onBuffering, onError, true);
                        return unit;
                    }
                }
            }
            // With no clip or no file, the sentence goes straight to text-to-speech.
            float rate = this.speechRate;
            speakWithTts(this.context, this.text, rate, onBuffering, onSuccess, onError);
            return unit;
        }
        return unit;
    }

    @Override
    public final Object i(Object scope, Object continuation) {
        // Runs the body at once on a fresh copy; the result is always unit.
        SpeakClipJob job = (SpeakClipJob) a(scope, (x3.d_2) continuation);
        t3.g unit = t3.g.b;
        job.f(unit);
        return unit;
    }
}

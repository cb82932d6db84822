/*
 * Process-wide text-to-speech coordinator kept in static fields. The ready flag and pending are
 * written under the INSTANCE lock, and requests maps utterance ids to their SpeechRequest so
 * engine callbacks can find them. speak registers a request and starts it; completeUtterance ends
 * one at most once per registration and posts its done or error callback; shutdown tears down the
 * engine. Every callback goes through mainHandler, so it runs on the main thread.
 */
package com.ixdalix.kaoyan.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import kotlin.jvm.internal.Intrinsics;

public final class SpeechManager {
    public static volatile TextToSpeech engine;
    public static final Handler mainHandler;
    public static final UtteranceCallback listener = new UtteranceCallback();
    public static final AtomicLong nextId = new AtomicLong();
    public static final ConcurrentHashMap requests = new ConcurrentHashMap();
    public static volatile boolean ready = false;
    /**
     * Request held until the engine finishes initializing; TtsInitListener takes it and speaks it.
     */
    public static volatile SpeechRequest pending = null;
    /**
     * Id of the utterance now playing, or null when none is.
     */
    public static volatile String currentId = null;
    public static final SpeechManager INSTANCE = new SpeechManager();

    static {
        Handler handler = new Handler(Looper.getMainLooper());
        mainHandler = handler;
    }

    public final void shutdown(Context context) {
        SpeechRequest pendingRequest;
        synchronized (this) {
            ready = false;
            TextToSpeech textToSpeech2 = engine;
            if (textToSpeech2 != null) {
                textToSpeech2.shutdown();
            }
            engine = null;
            pendingRequest = pending;
            pending = null;
        }
        // The pending request's onError and the toast are posted after the lock is released.
        if (pendingRequest != null) {
            mainHandler.post(new CallbackRunnable(pendingRequest.onError, 3));
        }
        mainHandler.post(new AppTask(context, 0));
    }

    public final void completeUtterance(String utteranceId, boolean success) {
        // Removing the entry first makes completion one-shot: a second call for the same id finds
        // nothing and returns.
        SpeechRequest request = (SpeechRequest) requests.remove(utteranceId);
        if (request == null) {
            return;
        }
        synchronized (this) {
            if (Intrinsics.areEqual(currentId, utteranceId)) {
                currentId = null;
            }
        }
        mainHandler.post(new CallbackRunnable(success ? request.onDone : request.onError, 2));
    }

    public final synchronized void speak(TextToSpeech textToSpeech, SpeechRequest speechRequest) {
        String currentId2 = currentId;
        if (currentId2 != null) {
            // A new request ends the one in progress as a success, so that request's onDone still
            // fires.
            completeUtterance(currentId2, true);
        }
        // The request is registered before speaking so the progress listener can find it in
        // onStart.
        requests.put(speechRequest.utteranceId, speechRequest);
        currentId = speechRequest.utteranceId;
        if (textToSpeech.setSpeechRate(speechRequest.speechRate) == -1) {
            completeUtterance(speechRequest.utteranceId, false);
        } else if (textToSpeech.speak(speechRequest.text, 0, null, speechRequest.utteranceId) == -1) {
            completeUtterance(speechRequest.utteranceId, false);
        }
    }
}

/*
 * Forwards engine progress events to SpeechManager. onDone and onStop end an utterance as a
 * success, both onError forms end it as a failure, and onStart posts the request's onStart
 * callback to the main thread.
 */
package com.ixdalix.kaoyan.util;

import android.speech.tts.UtteranceProgressListener;
import kotlin.jvm.internal.Intrinsics;

public final class UtteranceCallback extends UtteranceProgressListener {
    @Override // android.speech.tts.UtteranceProgressListener
    public final void onDone(String utteranceId) {
        Intrinsics.checkNotNullParameter(utteranceId, "utteranceId");
        SpeechManager.INSTANCE.completeUtterance(utteranceId, true);
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onError(String utteranceId) {
        Intrinsics.checkNotNullParameter(utteranceId, "utteranceId");
        SpeechManager.INSTANCE.completeUtterance(utteranceId, false);
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onStart(String utteranceId) {
        Intrinsics.checkNotNullParameter(utteranceId, "utteranceId");
        SpeechRequest speechRequest = (SpeechRequest) SpeechManager.requests.get(utteranceId);
        // Requests that are already completed are gone from the map, so a late start fires no
        // callback.
        if (speechRequest == null) {
            return;
        }
        SpeechManager.mainHandler.post(new CallbackRunnable(speechRequest.onStart, 4));
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onStop(String utteranceId, boolean interrupted) {
        Intrinsics.checkNotNullParameter(utteranceId, "utteranceId");
        // A stop counts as success whether or not it was interrupted, so onDone fires rather than
        // onError.
        SpeechManager.INSTANCE.completeUtterance(utteranceId, true);
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onError(String utteranceId, int errorCode) {
        Intrinsics.checkNotNullParameter(utteranceId, "utteranceId");
        SpeechManager.INSTANCE.completeUtterance(utteranceId, false);
    }
}

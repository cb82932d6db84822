/*
 * Finishes SpeechManager setup when the engine reports its init result. On success, with US
 * English available, it attaches the progress listener, marks the manager ready and speaks any
 * pending request. Otherwise it shuts the manager down.
 */
package com.ixdalix.kaoyan.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;
import kotlin.jvm.internal.Intrinsics;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final Context context;

    public TtsInitListener(Context context) {
        this.context = context;
    }

    @Override // android.speech.tts.TextToSpeech.OnInitListener
    public final void onInit(int i) {
        Context context = this.context;
        // Status 0 is TextToSpeech.SUCCESS; any other status ends in shutdown.
        if (i != 0) {
            SpeechManager speechManager = SpeechManager.INSTANCE;
            Intrinsics.checkNotNull(context);
            speechManager.shutdown(context);
            return;
        }
        TextToSpeech tts = SpeechManager.engine;
        // A negative setLanguage result means US English is missing or unsupported, which also
        // leads to shutdown.
        if (tts != null && tts.setLanguage(Locale.US) >= 0) {
            tts.setOnUtteranceProgressListener(SpeechManager.listener);
            SpeechRequest speechRequest;
            SpeechManager speechManager2 = SpeechManager.INSTANCE;
            synchronized (speechManager2) {
                // The ready flag and pending change together under the manager's lock, and the
                // request is spoken after the lock is released.
                SpeechManager.ready = true;
                speechRequest = SpeechManager.pending;
                SpeechManager.pending = null;
            }
            if (speechRequest != null) {
                speechManager2.speak(tts, speechRequest);
            }
            return;
        }
        SpeechManager speechManager3 = SpeechManager.INSTANCE;
        Intrinsics.checkNotNull(context);
        speechManager3.shutdown(context);
    }
}

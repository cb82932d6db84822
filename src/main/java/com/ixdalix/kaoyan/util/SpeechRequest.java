/*
 * Immutable description of one utterance: its text, id, rate and three callbacks, with value
 * equality over all six fields.
 */
package com.ixdalix.kaoyan.util;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

public final class SpeechRequest {
    public final Function0 onDone;
    public final Function0 onError;
    public final Function0 onStart;
    public final float speechRate;
    public final String text;
    public final String utteranceId;

    public SpeechRequest(String text, String utteranceId, float speechRate, Function0 onStart, Function0 onDone, Function0 onError) {
        // The id must be non-null; it is both the key in SpeechManager.requests and the id passed
        // to the engine.
        Intrinsics.checkNotNullParameter(utteranceId, "utteranceId");
        this.text = text;
        this.utteranceId = utteranceId;
        this.speechRate = speechRate;
        this.onStart = onStart;
        this.onDone = onDone;
        this.onError = onError;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31: text, utteranceId, speechRate,
        // onStart, onDone, then onError.
        return this.onError.hashCode() + ((this.onDone.hashCode() + ((this.onStart.hashCode() + ((Float.hashCode(this.speechRate) + (this.text.hashCode() * 31 + this.utteranceId.hashCode()) * 31) * 31)) * 31)) * 31);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SpeechRequest)) {
            return false;
        }
        SpeechRequest speechRequest = (SpeechRequest) obj;
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0. The
        // callbacks are compared with their own equals.
        return Intrinsics.areEqual(this.text, speechRequest.text) && Intrinsics.areEqual(this.utteranceId, speechRequest.utteranceId) && Float.compare(this.speechRate, speechRequest.speechRate) == 0 && Intrinsics.areEqual(this.onStart, speechRequest.onStart) && Intrinsics.areEqual(this.onDone, speechRequest.onDone) && Intrinsics.areEqual(this.onError, speechRequest.onError);
    }

    @Override
    public final String toString() {
        return "SpeechRequest(text=" + this.text + ", utteranceId=" + this.utteranceId + ", speechRate=" + this.speechRate + ", onStart=" + this.onStart + ", onDone=" + this.onDone + ", onError=" + this.onError + ')';
    }
}

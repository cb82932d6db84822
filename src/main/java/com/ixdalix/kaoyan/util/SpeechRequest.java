package com.ixdalix.kaoyan.util;

/**
 * One utterance together with the callbacks that report its start, completion and failure.
 */
public final class SpeechRequest {
    public final G3.a_2 onDone;
    public final G3.a_2 onError;
    public final G3.a_2 onStart;
    public final float speechRate;
    public final String text;
    public final String utteranceId;

    public SpeechRequest(String text, String utteranceId, float speechRate, G3.a_2 onStart, G3.a_2 onDone, G3.a_2 onError) {
        H3.i_2.e(utteranceId, "utteranceId");
        this.text = text;
        this.utteranceId = utteranceId;
        this.speechRate = speechRate;
        this.onStart = onStart;
        this.onDone = onDone;
        this.onError = onError;
    }

    @Override
    public final int hashCode() {
        // Uses the same fields as equals, and Float.hashCode agrees with Float.compare, so equal
        // requests hash alike.
        return this.onError.hashCode() + ((this.onDone.hashCode() + ((this.onStart.hashCode() + ((Float.hashCode(this.speechRate) + A.a_2.d(this.text.hashCode() * 31, 31, this.utteranceId)) * 31)) * 31)) * 31);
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
        // The callbacks are part of equality, so the same text with different callback objects
        // gives unequal requests.
        return H3.i_2.a(this.text, speechRequest.text) && H3.i_2.a(this.utteranceId, speechRequest.utteranceId) && Float.compare(this.speechRate, speechRequest.speechRate) == 0 && H3.i_2.a(this.onStart, speechRequest.onStart) && H3.i_2.a(this.onDone, speechRequest.onDone) && H3.i_2.a(this.onError, speechRequest.onError);
    }

    @Override
    public final String toString() {
        return "SpeechRequest(text=" + this.text + ", utteranceId=" + this.utteranceId + ", speechRate=" + this.speechRate + ", onStart=" + this.onStart + ", onDone=" + this.onDone + ", onError=" + this.onError + ')';
    }
}

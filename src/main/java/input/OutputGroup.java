/*
 * Wraps a TrackOutput array; the field can be reassigned, and the constructor stores the array
 * without copying it.
 */
package input;

import androidx.media3.extractor.TrackOutput;

/** The caption track outputs that SEI caption data is written to. */
public final class OutputGroup {
    public TrackOutput[] outputs;

    public OutputGroup(TrackOutput[] outputs) {
        this.outputs = outputs;
    }
}

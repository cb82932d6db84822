/*
 * Holds playback metrics as plain public fields for dispatched events to update: a pending error
 * that is null when there is none, and two frame counters.
 */
package analytics;

import androidx.media3.common.PlaybackException;

/**
 * The playback metrics that TaggedDispatcher's events update (media3's metrics listener keeps
 * them private): the error not yet reported, and the running counts of dropped and played frames.
 */
public class PlaybackMetricsListener {
    public PlaybackException pendingError;
    public int droppedFrames;
    public int playedFrames;
}

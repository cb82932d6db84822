/*
 * A callback for one data chunk, with its timestamp in microseconds.
 */
package util;

import androidx.media3.common.util.ParsableByteArray;

/** Takes one timed chunk of data, such as an SEI message at its presentation time. */
public interface TimedDataConsumer {
    void consume(long timeUs, ParsableByteArray data);
}

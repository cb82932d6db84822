/*
 * One method maps a microsecond time to a seek target; each implementation defines that mapping.
 */
package extract;

/** Maps a time in microseconds to the target a seek looks for (media3's converter is protected). */
public interface TimeConverter {
    long toTargetTime(long timeUs);
}

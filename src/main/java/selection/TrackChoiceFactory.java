/*
 * One call turns a group and its per-track support values into an immutable list of choices.
 */
package selection;

import androidx.media3.common.TrackGroup;

import com.google.common.collect.ImmutableList;

/** Makes the track choices of one group for one renderer. */
public interface TrackChoiceFactory {
    ImmutableList<TrackChoice> create(int rendererIndex, TrackGroup group, int[] supports);
}

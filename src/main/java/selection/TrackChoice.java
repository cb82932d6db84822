/*
 * An immutable record of one track: the renderer index, its TrackGroup, the track's index within
 * that group, the selector parameters in force and the int support value for that track. The
 * constructor assigns every field unchanged.
 */
package selection;

import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

/** One track of a group that a renderer may select, with the renderer's support for it. */
public final class TrackChoice {
    public final int rendererIndex;
    public final TrackGroup group;
    public final int trackIndex;
    public final DefaultTrackSelector.Parameters parameters;
    public final int support;

    public TrackChoice(int rendererIndex, TrackGroup group, int trackIndex, DefaultTrackSelector.Parameters parameters, int support) {
        this.rendererIndex = rendererIndex;
        this.group = group;
        this.trackIndex = trackIndex;
        this.parameters = parameters;
        this.support = support;
    }
}

/*
 * Nests two immutable holders: PlayerHolder around a State, and State around a media3
 * PlaybackParameters. Both fields are final, so any changed setting needs a new State.
 */
package playback;

import androidx.media3.common.PlaybackParameters;

/** A player's current state, as far as its listeners read it: the playback speed and pitch. */
public final class PlayerHolder {
    public final State state;

    public PlayerHolder(State state) {
        this.state = state;
    }

    public static final class State {
        public final PlaybackParameters settings;

        public State(PlaybackParameters settings) {
            this.settings = settings;
        }
    }
}

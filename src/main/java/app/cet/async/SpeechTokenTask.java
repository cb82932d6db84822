/*
 * Speech callback that updates a PassageAudioBar only if the generation it captured still equals
 * CetSpeechControls.generation. This means callbacks from a stopped or replaced playback have no
 * effect. Kind 0 marks the bar as playing. Any other kind marks it as stopped and clears current.
 */
package app.cet.async;

import com.ixdalix.kaoyan.ui.cet.CetSpeechControls;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class SpeechTokenTask implements Function0 {
    public final PassageAudioBar item;
    public final int kind;
    public final long token;
    public final CetSpeechControls controls;

    public SpeechTokenTask(long newGeneration, CetSpeechControls bar, PassageAudioBar item, int i) {
        this.kind = i;
        this.token = newGeneration;
        this.controls = bar;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        long current = token;
        PassageAudioBar payload = item;
        boolean newItem = true;
        switch (kind) {
            case 0: {
                // For example, a task created at generation 3 does nothing once a stop has raised
                // generation to 4.
                if (current == controls.generation) {
                    payload.setPlaying(newItem);
                }
                break;
            }
            default: {
                CetSpeechControls bar = controls;
                if (current == bar.generation) {
                    newItem = false;
                    payload.setPlaying(newItem);
                    bar.current = null;
                }
                break;
            }
        }
        return Unit.INSTANCE;
    }
}

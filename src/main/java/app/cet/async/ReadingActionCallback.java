/*
 * Lets the reading screen pass one of two actions as a Kotlin no-argument function, selected by
 * kind.
 */
package app.cet.async;

import kotlin.jvm.functions.Function0;
import com.ixdalix.kaoyan.bean.CetPassageData;
import com.ixdalix.kaoyan.ui.cet.CetSpeechControls;
import com.ixdalix.kaoyan.ui.cet.ReadingActivity;
import kotlin.Unit;

/** [ReadingActivity] 的回调：重新显示段落，或创建朗读控件。 */
public final class ReadingActionCallback implements Function0 {
    public final int kind;
    public final ReadingActivity activity;

    public ReadingActionCallback(ReadingActivity activity, int kind) {
        this.kind     = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                // Kind 0 redraws the stored passage and returns Unit, doing nothing when no
                // passage is loaded. Every other kind builds and returns new speech controls for
                // the activity.
                CetPassageData d = activity.passage;
                if (d != null) activity.showPassage(d);
                break;
            }
            default: return new CetSpeechControls(activity);
        }
        return Unit.INSTANCE;
    }
}

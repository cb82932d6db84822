/*
 * A deferred action for WritingActivity chosen by mode, numbered the opposite way to the matching
 * task. Mode 0 creates and returns a new CetSpeechControls for the activity, while any other mode
 * renders writingData when it is loaded and returns Unit.
 */
package app.cet.async;

import com.ixdalix.kaoyan.bean.CetWritingData;
import com.ixdalix.kaoyan.ui.cet.CetSpeechControls;
import com.ixdalix.kaoyan.ui.cet.WritingActivity;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class WritingInitTask implements Function0 {
    public final int mode;
    public final WritingActivity activity;

    public WritingInitTask(WritingActivity writingActivity, int mode) {
        this.mode = mode;
        this.activity = writingActivity;
    }

    @Override
    public final Object invoke() {
        WritingActivity cetWritingActivity = this.activity;
        switch (this.mode) {
            case 0:
                int i = WritingActivity.defaultMode;
                return new CetSpeechControls(cetWritingActivity);
            default:
                // While writingData is still null nothing is rendered and the call just returns
                // Unit.
                CetWritingData data = cetWritingActivity.writingData;
                if (data != null) {
                    cetWritingActivity.renderPassage(data);
                }
                return Unit.INSTANCE;
        }
    }
}

/*
 * A deferred action for MatchingActivity chosen by mode. Mode 0 renders the passage when
 * matchingData is loaded and returns Unit, while any other mode builds and returns a new
 * CetSpeechControls for the activity. Callers that need the controls must use a non-zero mode and
 * cast the result.
 */
package app.cet.async;

import com.ixdalix.kaoyan.bean.CetMatchingData;
import com.ixdalix.kaoyan.ui.cet.CetSpeechControls;
import com.ixdalix.kaoyan.ui.cet.MatchingActivity;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class MatchingInitTask implements Function0 {
    public final int mode;
    public final MatchingActivity activity;

    public MatchingInitTask(MatchingActivity matchingActivity, int mode) {
        this.mode = mode;
        this.activity = matchingActivity;
    }

    @Override
    public final Object invoke() {
        MatchingActivity cetMatchingActivity = this.activity;
        switch (this.mode) {
            case 0:
                CetMatchingData data = cetMatchingActivity.matchingData;
                if (data != null) {
                    // While matchingData is still null nothing is rendered and the call just
                    // returns Unit.
                    cetMatchingActivity.renderPassage(data);
                }
                break;
            default:
                int i = MatchingActivity.INITIAL_INDEX;
                return new CetSpeechControls(cetMatchingActivity);
        }
        return Unit.INSTANCE;
    }
}

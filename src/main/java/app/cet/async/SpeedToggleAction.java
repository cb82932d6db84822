/*
 * A no-argument action on ListeningActivity that always returns Unit, chosen by kind. Kind 0
 * redraws the loaded listening data, and kind 1 steps to the next playback speed and applies it.
 * Any other kind flips single-track looping and refreshes its button.
 */
package app.cet.async;

import android.widget.TextView;

import com.ixdalix.kaoyan.bean.CetListeningData;
import com.ixdalix.kaoyan.ui.cet.ListeningActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SpeedToggleAction implements Function0 {
    public final int kind;
    public final ListeningActivity activity;

    public SpeedToggleAction(ListeningActivity listeningActivity, int i2) {
        this.kind = i2;
        this.activity = listeningActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                CetListeningData cetListeningData = this.activity.listeningData;
                // Null means no data has been loaded yet, and the action does nothing.
                if (cetListeningData != null) {
                    this.activity.showListeningData(cetListeningData);
                }
                return Unit.INSTANCE;
            case 1:
                ListeningActivity listeningActivity = this.activity;
                // The index wraps modulo 4: 0→1→2→3→0, so only the first four PLAYBACK_SPEEDS
                // entries are ever reached. The button then reads "倍速 " plus the formatted speed.
                listeningActivity.speedIndex = (listeningActivity.speedIndex + 1) % 4;
                TextView textView = listeningActivity.speedButton;
                if (textView != null) {
                    StringBuilder sb = new StringBuilder("倍速 ");
                    float[] fArr = ListeningActivity.PLAYBACK_SPEEDS;
                    ListeningActivity listeningActivity2 = this.activity;
                    sb.append(ListeningActivity.formatSpeed(fArr[listeningActivity2.speedIndex]));
                    textView.setText(sb.toString());
                }
                // The speed is applied even when speedButton is null, so playback changes whether
                // or not a label exists.
                this.activity.applySpeed();
                return Unit.INSTANCE;
            default:
                ListeningActivity listeningActivity3 = this.activity;
                // The flag is flipped first so updateLoopButton draws the new state.
                listeningActivity3.singleLoop = !listeningActivity3.singleLoop;
                listeningActivity3.updateLoopButton();
                return Unit.INSTANCE;
        }
    }
}

/*
 * Dialog choice listener that applies the chosen rate from SpeechSettings.SPEED_OPTIONS to
 * CetSpeechControls and updates the label. If this listener's bar is the one playing, playback
 * restarts.
 */
package app.cet.async;

import android.content.DialogInterface;
import android.widget.TextView;

import com.ixdalix.kaoyan.ui.cet.CetSpeechControls;
import com.ixdalix.kaoyan.util.SpeechSettings;

public final class SpeedOptionClickListener implements DialogInterface.OnClickListener {
    public final CetSpeechControls controls;
    public final TextView label;
    public final PassageAudioBar item;

    public SpeedOptionClickListener(CetSpeechControls bar, TextView view, PassageAudioBar target) {
        this.controls = bar;
        this.label = view;
        this.item = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which must be a valid index into SPEED_OPTIONS; otherwise the lookup throws
        // ArrayIndexOutOfBoundsException.
        float rate = SpeechSettings.SPEED_OPTIONS[which];
        controls.speed = rate;
        String formatted = SpeechSettings.formatRate(rate);
        label.setText(formatted);
        // Only the bar that is playing restarts. For other bars, only the stored speed and the
        // label change.
        if (controls.current == item) {
            CetSpeechControls.startPlayback(controls, item);
        }
        dialog.dismiss();
    }
}

/*
 * Handles clicks for three CET practice screens from one listener class, with the mode set at
 * construction deciding how the generic target, position and payload are cast and used. Mode 0
 * clears a banked-cloze blank's word, makes that blank active and closes the word sheet. Mode 1
 * toggles a listening sentence's panel and seeks the audio. Any other mode toggles a matching
 * option and restyles that question's buttons. The target and payload must match the casts for the
 * mode, or onClick throws ClassCastException.
 */
package app.cet.async;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalix.kaoyan.ui.cet.BankedClozeActivity;
import com.ixdalix.kaoyan.ui.cet.ListeningActivity;
import com.ixdalix.kaoyan.ui.cet.MatchingActivity;

import java.util.HashMap;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ActionClickListener implements View.OnClickListener {
    // Selects which activity action this listener runs.
    public final int mode;

    /**
     * Cast per mode to the cloze activity, the sentence panel or the matching activity.
     */
    public final KeyEvent.Callback target;
    /**
     * Holds the blank index in mode 0, the sentence start in milliseconds in mode 1, and the
     * question number otherwise.
     */
    public final int position;
    public final Object payload;

    public ActionClickListener(KeyEvent.Callback callback, int position, Object payload, int mode) {
        this.mode = mode;
        this.target = callback;
        this.position = position;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                BankedClozeActivity activity = (BankedClozeActivity) this.target;
                int blank = this.position;
                Object sheet = this.payload;
                // Boxing the index makes this a remove(Object) call on the blank's own entry, not
                // a removal by list position.
                activity.selectedWords.remove(Integer.valueOf(blank));
                activity.activeBlank = blank;
                activity.refreshBlanks();
                ((BottomSheetDialog) sheet).dismiss();
                return;
            case 1:
                LinearLayout panel = (LinearLayout) this.target;
                int startMs = this.position;
                Object host = this.payload;
                // An empty panel is never toggled, so a sentence with no detail views only seeks.
                if (panel.getChildCount() > 0) {
                    panel.setVisibility(panel.getVisibility() == 8 ? 0 : 8);
                }
                // A negative start time means no sentence to seek to, so only the panel toggle
                // happens.
                if (startMs >= 0) {
                    ((ListeningActivity) host).seekTo(startMs, true);
                    return;
                }
                return;
            default:
                MatchingActivity matchingActivity = (MatchingActivity) this.target;
                int number = this.position;
                Object option = this.payload;
                // Selections are frozen once the answers are shown.
                if (!matchingActivity.answersVisible) {
                    String str = (String) option;
                    // Clicking the option already chosen clears it. For example, if question 3
                    // holds "B", tapping "B" removes 3, so selected becomes null and every button
                    // gets the unselected style.
                    if (Intrinsics.areEqual(matchingActivity.optionsState.get(number), str)) {
                        matchingActivity.optionsState.remove(Integer.valueOf(number));
                    } else {
                        matchingActivity.optionsState.put(number, str);
                    }
                    String selected = matchingActivity.optionsState.get(number);
                    HashMap<String, TextView> hashMap = matchingActivity.optionViewsByNumber.get(number);
                    Map<String, TextView> options = hashMap;
                    // If there is no view map for this question, the selection state still changes
                    // but no button is restyled.
                    if (options != null) {
                        for (Map.Entry<String, TextView> entry : options.entrySet()) {
                            String key = entry.getKey();
                            TextView value = entry.getValue();
                            String key2 = key;
                            if (Intrinsics.areEqual(key2, selected)) {
                                TextView value2 = value;
                                matchingActivity.styleButton(value2, ThemeViews.currentTheme.accent, ThemeViews.currentTheme.surface);
                            } else {
                                matchingActivity.styleButton(value, ThemeViews.currentTheme.surface, ThemeViews.currentTheme.textPrimary);
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}

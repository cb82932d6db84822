/*
 * Handles a click in one of two modes, fixed by which constructor was used. Mode 0 puts a word
 * from a bottom sheet into a blank of BankedClozeActivity: it updates selectedWords (blank number
 * to word), picks the next activeBlank, refreshes the blanks and dismisses the sheet. Mode 1 marks
 * a position through ThemeViews.updateSegments and then passes that position to a callback. The
 * shared host, value and target fields hold different types in each mode, so each branch casts
 * them back.
 */
package app.cet.async;

import android.content.Context;
import android.view.View;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.ixdalix.kaoyan.ui.cet.BankedClozeActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SegmentClickListener implements View.OnClickListener {
    public final int mode;
    public final int position;
    public final Object host;
    public final Serializable value;
    public final Object target;

    /**
     * Mode 0: host is the activity, value is the chosen word and target is the sheet to dismiss.
     */
    public SegmentClickListener(BankedClozeActivity activity, int position, String word, BottomSheetDialog dialog) {
        this.mode = 0;
        this.host = activity;
        this.position = position;
        this.value = word;
        this.target = dialog;
    }

    /**
     * Mode 1: host is the callback, value is the list given to updateSegments and target is the
     * context.
     */
    public SegmentClickListener(int position, Function1 listener, ArrayList history, Context context) {
        this.mode = 1;
        this.position = position;
        this.host = listener;
        this.value = history;
        this.target = context;
    }

    @Override
    public void onClick(View v) {
        switch (this.mode) {
            case 0:
                BankedClozeActivity activity = (BankedClozeActivity) this.host;
                HashMap map = activity.selectedWords;

                // Take the word off any other blank, put it here, then move to the first empty blank.
                Iterator it = map.entrySet().iterator();
                int myPos = this.position;
                String myWord = (String) this.value;
                Map.Entry entry = null;
                while (it.hasNext()) {
                    Map.Entry candidate = (Map.Entry) it.next();
                    if (!Intrinsics.areEqual(candidate.getValue(), myWord)) {
                        continue;
                    }
                    Integer key = (Integer) candidate.getKey();
                    // An entry already under this blank is skipped, and only the first match under
                    // another blank is removed, so the word moves rather than appearing twice.
                    // Example: with {3:"apple"}, placing "apple" at 5 removes key 3 and then adds
                    // 5:"apple".
                    if (key == null || key.intValue() != myPos) {
                        entry = candidate;
                        break;
                    }
                }
                if (entry != null) {
                    map.remove(entry.getKey());
                }
                // put replaces any word this blank held before.
                map.put(myPos, myWord);
                ArrayList blanks = activity.blankNumbers;
                Integer firstUnused = null;
                int size = blanks.size();
                // Blanks are scanned in blankNumbers order. With blanks [1,2,3] and words on 1 and
                // 3, blank 2 becomes the next active blank.
                for (int index = 0; index < size; index++) {
                    Object blank = blanks.get(index);
                    if (!map.keySet().contains(((Number) blank).intValue())) {
                        firstUnused = (Integer) blank;
                        break;
                    }
                }
                // When every blank has a word, the active blank stays on the one just filled.
                activity.activeBlank = firstUnused != null ? firstUnused.intValue() : myPos;
                activity.refreshBlanks();
                ((BottomSheetDialog) this.target).dismiss();
                break;

            default:
                ArrayList list = (ArrayList) this.value;
                Context context = (Context) this.target;
                ThemeViews.updateSegments(list, context, this.position);
                // The int is boxed because Function1 takes an Object argument.
                Integer position = this.position;
                ((Function1) this.host).invoke(position);
                break;
        }
    }
}

/*
 * Handles a tap on one word-bank choice by building a SegmentClickListener with the same activity,
 * blank number, key and sheet, and handing it the click.
 */
package app.cet.async;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixdalix.kaoyan.ui.cet.BankedClozeActivity;

/**
 * A word-bank choice in the banked-cloze sheet (ActionSpan): puts key into the blank blankNo, takes
 * it off any other blank, moves on to the first empty blank and closes the sheet. That work is
 * SegmentClickListener mode 0's.
 */
public final class ClozeChoiceClickListener implements View.OnClickListener {
    public final BankedClozeActivity activity;
    public final int blankNo;
    public final String key;
    public final BottomSheetDialog sheet;

    public ClozeChoiceClickListener(BankedClozeActivity activity, int blankNo, String key, BottomSheetDialog sheet) {
        this.activity = activity;
        this.blankNo = blankNo;
        this.key = key;
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View view) {
        // A fresh delegate per click holds nothing between taps, and all choice handling stays in
        // SegmentClickListener.
        new SegmentClickListener(activity, blankNo, key, sheet).onClick(view);
    }
}

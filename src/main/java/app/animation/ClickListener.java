/*
 * Dispatches a click by kind to an action on target, which each branch casts to the type it needs:
 * a Dialog, a PassageAudioBar or an Activity.
 */
package app.animation;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import app.cet.async.PassageAudioBar;

/**
 * One click handler for small actions, chosen by kind: 5 closes a dialog (the word-bank sheet), 7
 * toggles a passage's favourite on its audio bar, 14 and 17 are back buttons that finish their
 * activity (reading, policy).
 */
public final class ClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 5:
                ((Dialog) target).dismiss();
                return;
            case 7:
                ((PassageAudioBar) target).toggleFavorite();
                return;
            // Every kind other than 5 and 7 finishes target, which must then be an Activity.
            default:
                ((Activity) target).finish();
                return;
        }
    }
}

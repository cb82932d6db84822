/*
 * Click listener that dismisses the dialog it was built with whenever the clicked view is tapped.
 */
package app.cet.async;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {
    public final int kind;
    public final Dialog dialog;

    public DialogDismissListener(Dialog payload, int i) {
        this.kind = i;
        this.dialog = payload;
    }

    @Override
    public final void onClick(View v) {
        Dialog payload = dialog;
        // Kinds 0, 1 and any other value all dismiss the dialog, so kind does not change the
        // outcome.
        switch (kind) {
            case 0:
            case 1: {
                payload.dismiss();
                return;
            }
            default: {
                payload.dismiss();
                return;
            }
        }
    }
}

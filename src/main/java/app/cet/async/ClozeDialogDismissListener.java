/*
 * When a bottom sheet is dismissed, clears BankedClozeActivity's dialog field, but only while that
 * field still points at the sheet this listener was built with.
 */
package app.cet.async;

import android.content.DialogInterface;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.ixdalix.kaoyan.ui.cet.BankedClozeActivity;

public final class ClozeDialogDismissListener implements DialogInterface.OnDismissListener {
    public final BankedClozeActivity activity;
    public final BottomSheetDialog dialog;

    public ClozeDialogDismissListener(BankedClozeActivity activity, BottomSheetDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        BankedClozeActivity activity = this.activity;
        BottomSheetDialog dialog = activity.dialog;
        BottomSheetDialog sheetDialog = this.dialog;
        // The identity check matters when activity.dialog has since been replaced by another
        // sheet. A late dismissal of the old sheet then leaves the newer reference alone.
        if (dialog == sheetDialog) {
            activity.dialog = null;
        }
    }
}

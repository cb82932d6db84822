/*
 * Finishes setting up a dialog once it is shown, and mode picks the setup. Mode 0 styles a bottom
 * sheet: it colours the navigation bar from ThemeViews.currentTheme, clears the sheet background,
 * opens the sheet fully expanded and requests insets on the host layout. Mode 1, and any other
 * mode, sizes the dialog window to 90% of the screen width with wrap-content height. Mode 1
 * expects a LoginActivity host and the others an AccountInfoActivity, so the host passed to the
 * constructor must match its mode.
 */
package app.cet.async;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixdalix.kaoyan.R;
import com.ixdalix.kaoyan.ui.login.LoginActivity;
import com.ixdalix.kaoyan.ui.me.AccountInfoActivity;

import java.util.WeakHashMap;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int mode;
    public final Dialog dialog;
    public final KeyEvent.Callback host;

    public DialogShowListener(Dialog dialog, KeyEvent.Callback host, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.host = host;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        KeyEvent.Callback host = this.host;
        Dialog dialog = this.dialog;
        switch (this.mode) {
            case 0:
                // In mode 0 the dialog must be a BottomSheetDialog, or this cast throws.
                BottomSheetDialog sheetDialog = (BottomSheetDialog) dialog;
                Window window = sheetDialog.getWindow();
                if (window != null) {
                    // Match the navigation bar to the theme, with dark icons on light colors.
                    window.setNavigationBarColor(ThemeViews.currentTheme.navigationBarColor);
                    View decorView = window.getDecorView();
                    WindowInsetsControllerCompat windowInsetsControllerCompat = new WindowInsetsControllerCompat(window, decorView);
                    // The threshold is a luminance of 0.5. For example, a colour at 0.8 turns
                    // light-bar mode on and one at 0.2 leaves it off.
                    windowInsetsControllerCompat.setAppearanceLightNavigationBars(Color.luminance(ThemeViews.currentTheme.navigationBarColor) > 0.5f);
                }
                // When the sheet container is not found, the background and behaviour setup are
                // skipped.
                View findViewById = sheetDialog.findViewById(R.id.design_bottom_sheet);
                if (findViewById != null) {
                    // Colour 0 is fully transparent ARGB, so the container's default background is
                    // cleared.
                    findViewById.setBackgroundColor(0);
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(findViewById);
                    // With collapsed skipped, dragging down from expanded goes straight to hidden
                    // and does not stop at a half-height state.
                    behavior.setSkipCollapsed(true);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                // In mode 0 the host must be a LinearLayout, or this cast throws
                // ClassCastException.
                LinearLayout linearLayout = (LinearLayout) host;
                ViewCompat.requestApplyInsets(linearLayout);
                return;
            case 1:
                Window window2 = dialog.getWindow();
                if (window2 != null) {
                    // The width is 90% of the display width: 1080 px gives 972 px. The -2 is
                    // WRAP_CONTENT for the height.
                    window2.setLayout((int) (((LoginActivity) host).getResources().getDisplayMetrics().widthPixels * 0.9f), -2);
                    return;
                }
                return;
            default:
                Window window3 = dialog.getWindow();
                if (window3 != null) {
                    window3.setLayout((int) (((AccountInfoActivity) host).getResources().getDisplayMetrics().widthPixels * 0.9f), -2);
                    return;
                }
                return;
        }
    }
}

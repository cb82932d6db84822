package app.cet.async;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ixdalix.kaoyan.R;
import com.ixdalix.kaoyan.ui.login.LoginActivity;
import com.ixdalix.kaoyan.ui.me.AccountInfoActivity;

import java.util.WeakHashMap;

/**
 * Show listener shared by three dialogs, chosen by mode. Mode 0 is a sheet whose host is a
 * LinearLayout, 1 is hosted by LoginActivity, and any other mode by AccountInfoActivity.
 */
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
                // In mode 0 the dialog must be an o2.e_2, or this cast throws.
                o2.e_2 sheetDialog = (o2.e_2) dialog;
                Window window = sheetDialog.getWindow();
                if (window != null) {
                    // Match the navigation bar to the theme, with dark icons on light colors.
                    window.setNavigationBarColor(ThemeViews.currentTheme.navigationBarColor);
                    View decorView = window.getDecorView();
                    // The insets-controller wrapper depends on the API level: one for 30 and up,
                    // another for 26–29, and a third below 26.
                    int i = Build.VERSION.SDK_INT;
                    c4.d_2 windowInsetsControllerCompat;
                    if (i >= 30) {
                        K.H0_2 controller = new K.H0_2(window.getInsetsController());
                        windowInsetsControllerCompat = controller;
                        controller.e = window;
                    } else {
                        windowInsetsControllerCompat = i >= 26 ? new K.F0_2(window, decorView) : new K.E0(window, decorView);
                    }
                    // For example, white (luminance 1.0) passes true and black (0.0) passes false.
                    windowInsetsControllerCompat.Q(Color.luminance(ThemeViews.currentTheme.navigationBarColor) > 0.5f);
                }
                View findViewById = sheetDialog.findViewById(R.id.design_bottom_sheet);
                if (findViewById != null) {
                    // A transparent container means only the content's own background is drawn.
                    findViewById.setBackgroundColor(0);
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(findViewById);
                    behavior.J = true;
                    behavior.H(3);
                }
                // Mode 0 requires a LinearLayout host. The later modes likewise cast to their
                // activity types and throw ClassCastException on any other host.
                LinearLayout linearLayout = (LinearLayout) host;
                WeakHashMap weakHashMap = K.X_2.a;
                K.J_2.c(linearLayout);
                return;
            case 1:
                Window window2 = dialog.getWindow();
                if (window2 != null) {
                    // Width is 90% of the screen, truncated, so 1080 px gives 972. A height of -2
                    // is WRAP_CONTENT.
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

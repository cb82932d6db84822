/*
 * Applies the ColorPalette whose option was tapped. It sets ThemeViews.currentTheme, saves the
 * choice, restyles the host's bars and the theme label, runs the callback and closes the popup.
 */
package app.cet.async;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import base.BaseActivity;

import kotlin.jvm.functions.Function0;

public final class ThemeOptionClickListener implements View.OnClickListener {
    public final ColorPalette theme;
    public final BaseActivity host;
    public final TextView themeLabel;
    public final Function0 callback;
    public final PopupWindow popup;

    public ThemeOptionClickListener(ColorPalette theme, BaseActivity host, TextView themeLabel, Function0 callback, PopupWindow popup) {
        this.theme = theme;
        this.host = host;
        this.themeLabel = themeLabel;
        this.callback = callback;
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        ColorPalette selectedTheme = this.theme;
        // The global theme is set first because applyStatusBars and the label colour below both
        // read ThemeViews.currentTheme.
        ThemeViews.currentTheme = selectedTheme;
        BaseActivity host = this.host;
        // Persist the chosen theme, then apply it to the host's bars.
        host.getSharedPreferences("cet_reading_theme", 0).edit().putString("study_theme", selectedTheme.name()).apply();
        ThemeViews.applyStatusBars(host);
        TextView themeTextView = this.themeLabel;
        themeTextView.setTextColor(ThemeViews.currentTheme.textColor);
        this.callback.invoke();
        this.popup.dismiss();
    }
}

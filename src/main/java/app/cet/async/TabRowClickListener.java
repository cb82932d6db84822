/*
 * Reacts to a tap on one tab of a row built by ThemeViews.createTabRow. Every tab's listener holds
 * the same list of the row's tab views. It first restyles all of them through
 * ThemeViews.updateTabs, with its own position as the selected one. It then posts a CenterTabTask
 * with the tapped label, scroll view and row, and last hands the position to the row's selection
 * callback.
 */
package app.cet.async;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;
import ui.CenterTabTask;

/**
 * Click handler for one pill tab. It restyles the tabs, scrolls the strip, then reports the
 * tapped index to the listener.
 */
public final class TabRowClickListener implements View.OnClickListener {
    public final int position;
    public final TextView label;
    public final Function1 listener;
    /**
     * This is the list that createTabRow fills while it builds the row. Taps arrive after the row
     * is built, so the list holds every tab by then.
     */
    public final ArrayList tabs;
    public final Context context;
    public final HorizontalScrollView scrollView;
    public final LinearLayout container;

    public TabRowClickListener(int position, TextView label, Function1 listener, ArrayList tabs, Context context, HorizontalScrollView scrollView, LinearLayout container) {
        this.position = position;
        this.label = label;
        this.listener = listener;
        this.tabs = tabs;
        this.context = context;
        this.scrollView = scrollView;
        this.container = container;
    }

    @Override
    public final void onClick(View view) {
        ArrayList items = this.tabs;
        Context context = this.context;
        int position = this.position;
        // Restyling runs before the scroll and the callback, so the tapped tab already looks
        // selected when the listener is invoked.
        ThemeViews.updateTabs(items, context, position);
        HorizontalScrollView scrollView = this.scrollView;
        LinearLayout container = this.container;
        TextView label = this.label;
        // Posted, so the scroll runs on a later UI-thread pass, after this click and the tab
        // restyle have been handled.
        scrollView.post(new CenterTabTask(label, scrollView, container, true));
        Integer selectedIndex = position;
        // The listener gets the same index that was given to the constructor, boxed as an Integer.
        listener.invoke(selectedIndex);
    }
}

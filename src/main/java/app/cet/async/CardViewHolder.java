/*
 * Keeps one card's container LinearLayout, its title and subtitle TextViews and its icon ImageView
 * together in a single object.
 */
package app.cet.async;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class CardViewHolder {
    public final LinearLayout container;
    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView iconView;

    public CardViewHolder(LinearLayout container, TextView titleView, TextView subtitleView, ImageView iconView) {
        this.container = container;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.iconView = iconView;
    }
}

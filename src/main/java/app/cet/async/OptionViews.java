/*
 * Holds the three views of one displayed line so that later code, such as the option tap handler,
 * can restyle the row's background.
 */
package app.cet.async;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 保存一行内容的视图引用（行、文本、容器），便于之后高亮。
 */
public final class OptionViews {
    public final LinearLayout row;
    public final TextView text;
    public final LinearLayout container;

    public OptionViews(LinearLayout row, TextView text, LinearLayout container) {
        this.row       = row;
        this.text      = text;
        this.container = container;
    }
}

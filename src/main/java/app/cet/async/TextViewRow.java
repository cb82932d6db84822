/*
 * Immutable pair of a TextView and a LinearLayout, kept together so code can reach both through
 * one reference.
 */
package app.cet.async;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class TextViewRow {
    public final LinearLayout container;
    public final TextView textView;

    public TextViewRow(TextView textView, LinearLayout linearLayout) {
        this.textView = textView;
        this.container = linearLayout;
    }
}

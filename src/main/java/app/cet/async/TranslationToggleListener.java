/*
 * Toggles a translation view between shown and gone and relabels its toggle text to match. Mode
 * only chooses the label pair: 0 for the full-text translation, 1 and 2 for a short pair, and any
 * other value for the whole-passage reference translation.
 */
package app.cet.async;

import android.view.View;
import android.widget.TextView;

public final class TranslationToggleListener implements View.OnClickListener {
    public final int mode;
    public final TextView detailView;
    public final TextView toggleLabel;

    public TranslationToggleListener(TextView textView, TextView textView2, int i) {
        this.mode = i;
        this.detailView = textView;
        this.toggleLabel = textView2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // i starts as VISIBLE (0) and becomes GONE (8) whenever the view is not already gone. An
        // INVISIBLE view is therefore hidden rather than shown.
        int i = 0;
        switch (this.mode) {
            case 0:
                View view2 = this.detailView;
                if (view2.getVisibility() != 8) {
                    i = 8;
                }
                view2.setVisibility(i);
                // The label is read from the visibility just set, so it names the next action:
                // collapse while shown, expand while gone.
                this.toggleLabel.setText(view2.getVisibility() == 0 ? "收起翻译 ‹" : "查看全文翻译 ›");
                return;
            case 1:
                View view3 = this.detailView;
                if (view3.getVisibility() != 8) {
                    i = 8;
                }
                view3.setVisibility(i);
                // Modes 1 and 2 behave identically and share the short label pair.
                this.toggleLabel.setText(view3.getVisibility() == 0 ? "收起 ‹" : "译 ›");
                return;
            case 2:
                View view4 = this.detailView;
                if (view4.getVisibility() != 8) {
                    i = 8;
                }
                view4.setVisibility(i);
                this.toggleLabel.setText(view4.getVisibility() == 0 ? "收起 ‹" : "译 ›");
                return;
            default:
                View view5 = this.detailView;
                if (view5.getVisibility() != 8) {
                    i = 8;
                }
                view5.setVisibility(i);
                this.toggleLabel.setText(view5.getVisibility() == 0 ? "收起整篇参考译文 ‹" : "查看整篇参考译文 ›");
                return;
        }
    }
}

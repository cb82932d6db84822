/*
 * Groups a row and its two TextView buttons. The constructor takes only three views and assigns
 * the row to both panel and container, so those two final fields always refer to the same
 * LinearLayout.
 */
package panel;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The speed / single-sentence-loop controls of a favourite sentence in CetReviewActivity: the row
 * (shown while the sentence is read aloud) and its two buttons. container is the same row as panel.
 */
public final class ReadPanel {
    public final LinearLayout panel;
    public final LinearLayout container;
    public final TextView speedButton;
    public final TextView loopButton;

    public ReadPanel(LinearLayout panel, TextView speedButton, TextView loopButton) {
        this.panel = panel;
        this.container = panel;
        this.speedButton = speedButton;
        this.loopButton = loopButton;
    }
}

/*
 * Holds one reassignable View reference; nothing else is stored or computed.
 */
package panel;

import android.view.View;

/** A panel with the content view whose parent is redrawn while the panel animates. */
public class PanelHost {
    public View contentView;

    public PanelHost(View contentView) {
        this.contentView = contentView;
    }
}

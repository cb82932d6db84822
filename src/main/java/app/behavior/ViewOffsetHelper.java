/*
 * Stores a child view with its top and left from the last layout, as plain fields the behaviour
 * reads and updates.
 */
package app.behavior;

import android.view.View;

/**
 * The baseline that ViewOffsetBehavior keeps for its child (material's ViewOffsetHelper is not
 * public): the view, and its top and left after the last layout.
 */
public final class ViewOffsetHelper {
    public final View view;
    public int layoutTop;
    public int layoutLeft;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }
}

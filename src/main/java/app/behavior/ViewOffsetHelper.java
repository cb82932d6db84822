package app.behavior;

import android.view.View;

/**
 * The baseline that ViewOffsetBehavior keeps for its child (material's ViewOffsetHelper is not
 * public): the view, and its top and left after the last layout.
 */
public final class ViewOffsetHelper {
    public final View a;
    public int b;
    public int c;

    public ViewOffsetHelper(View view) {
        this.a = view;
    }
}

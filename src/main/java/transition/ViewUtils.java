/*
 * Gives transition code a single static entry point for view helpers. The static initializer
 * chooses the implementation once per process from the device's API level: direct View calls on
 * API 29 and later, and the probing base class below that. It also builds the translationAlpha
 * property.
 */
package transition;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

public abstract class ViewUtils {
    public static final ViewProperty TRANSLATION_ALPHA;
    public static ViewUtilsBase sViewUtilsImpl;

    static {
        ViewUtilsBase viewUtilsBase;
        if (Build.VERSION.SDK_INT >= 29) {
            viewUtilsBase = new ViewUtilsApi29();
        } else {
            viewUtilsBase = new ViewUtilsBase();
        }
        sViewUtilsImpl = viewUtilsBase;
        // The last argument is passed straight to ViewProperty, which uses it to select its
        // behaviour.
        TRANSLATION_ALPHA = new ViewProperty(Float.class, "translationAlpha", 5);
        new ViewProperty(Rect.class, "clipBounds", 6);
    }

    /**
     * The four ints are passed through in left, top, right, bottom order.
     */
    public static void setLeftTopRightBottom(View view, int i, int i2, int i3, int i4) {
        sViewUtilsImpl.setLeftTopRightBottom(view, i, i2, i3, i4);
    }
}

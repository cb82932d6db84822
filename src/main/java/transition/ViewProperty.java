/*
 * Reads and writes one View property chosen by kind: 5 uses the transition alpha as a boxed Float,
 * and any other kind uses the clip bounds Rect. set casts the value accordingly, so a value of the
 * wrong type throws ClassCastException.
 */
package transition;

import android.graphics.Rect;
import android.util.Property;
import android.view.View;

/** A view property by kind: 5 the transition alpha, 6 the clip bounds. */
public final class ViewProperty extends Property<View, Object> {
    public final int kind;

    public ViewProperty(Class type, String name, int kind) {
        super(type, name);
        this.kind = kind;
    }

    @Override
    public Object get(View view) {
        if (kind == 5) {
            return view.getTransitionAlpha();
        }
        return view.getClipBounds();
    }

    @Override
    public void set(View view, Object value) {
        if (kind == 5) {
            view.setTransitionAlpha((Float) value);
        } else {
            view.setClipBounds((Rect) value);
        }
    }
}

/*
 * Keeps an insertion-ordered list of widgets without duplicates. add runs a linear contains check
 * first, so each insertion costs time in proportion to the group's size.
 */
package t;

import java.util.ArrayList;

import s.ConstraintWidget;

/** A group of widgets that depend on each other in one orientation. */
public final class LayoutSystem {
    public final ArrayList<ConstraintWidget> widgets = new ArrayList<>();

    /** Adds the widget once; false when it was already in the group. */
    public boolean add(ConstraintWidget widget) {
        if (widgets.contains(widget)) {
            return false;
        }
        widgets.add(widget);
        return true;
    }
}

/*
 * Starts or extends a group from one widget; when no group is given, a new one is created and
 * appended to list. Only a widget that is newly added hands the list and group to the c method of
 * its two anchors for the orientation. A widget already in the group is not visited again.
 */
package t;

import java.util.ArrayList;

import s.ConstraintWidget;

/** Collects the widgets connected to one widget in one orientation (0 horizontal, 1 vertical). */
public final class WidgetUtils {
    private WidgetUtils() {
    }

    public static LayoutSystem collectDependents(ConstraintWidget widget, int orientation, ArrayList list, LayoutSystem group) {
        if (group == null) {
            group = new LayoutSystem();
            list.add(group);
        }
        if (group.add(widget)) {
            if (orientation == 0) {
                widget.I.c(orientation, list, group);
                widget.K.c(orientation, list, group);
            } else {
                widget.J.c(orientation, list, group);
                widget.L.c(orientation, list, group);
            }
        }
        return group;
    }
}

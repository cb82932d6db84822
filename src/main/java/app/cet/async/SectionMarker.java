/*
 * Pairs a section's layout with its label as a value type used in list bookkeeping.
 */
package app.cet.async;

import android.widget.LinearLayout;

/** 列表中某一分区的视图与标签。 */
public final class SectionMarker {
    public final LinearLayout view;
    public final String label;

    public SectionMarker(LinearLayout view, String label) {
        this.view  = view;
        this.label = label;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SectionMarker)) return false;
        SectionMarker other = (SectionMarker) o;
        // Both fields must be non-null. Views compare through the view's own equals.
        return view.equals(other.view) && label.equals(other.label);
    }

    @Override
    public final int hashCode() {
        // The hash is 31 times the view hash plus the label hash, which uses the same two fields
        // as equals.
        return label.hashCode() + view.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "SectionMarker(view=" + view + ", label=" + label + ")";
    }
}

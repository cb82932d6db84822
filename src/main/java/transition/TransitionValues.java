/*
 * Holds one view's captured transition state: a map of property values plus the list of
 * transitions that targeted it. Two instances are equal when they wrap the same view object and
 * hold equal value maps. The hash code combines the same two parts, so equal instances hash alike.
 */
package transition;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;


public final class TransitionValues {
    public final HashMap values = new HashMap();
    public final ArrayList targetedTransitions = new ArrayList();
    public final View view;

    public TransitionValues(View view) {
        this.view = view;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof TransitionValues)) {
            return false;
        }
        TransitionValues transitionValues = (TransitionValues) obj;
        // The view is compared by identity, not with equals, and the values map is compared entry
        // by entry.
        return this.view == transitionValues.view && this.values.equals(transitionValues.values);
    }

    @Override
    public final int hashCode() {
        // For example, a values hash of 5 and a view hash of 2 give 5 + 2 * 31 = 67.
        return this.values.hashCode() + (this.view.hashCode() * 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("TransitionValues@" + Integer.toHexString(hashCode()) + ":\n" + "    view = ");
        builder.append(this.view);
        builder.append("\n");
        String result = builder.toString() + "    values:";
        HashMap hashMap = this.values;
        // Each entry is appended as "key: value" on its own line, in the HashMap's iteration
        // order.
        for (String str : (Set<String>) hashMap.keySet()) {
            result = result + "    " + str + ": " + hashMap.get(str) + "\n";
        }
        return result;
    }
}

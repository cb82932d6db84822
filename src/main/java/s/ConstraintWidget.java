/*
 * Each widget builds its four edge anchors at construction, passing itself as owner and stored
 * types 2 to 5, which are the LEFT, TOP, RIGHT and BOTTOM codes of AnchorTypes.
 */
package s;

/**
 * The widget fields that ConstraintAnchor reads: its left (I), top (J), right (K) and bottom (L)
 * anchors, whether it has a baseline (E), its visibility (g0, 8 = gone) and its debug name (h0).
 */
public class ConstraintWidget {
    public final ConstraintAnchor I = new ConstraintAnchor(this, 2);
    public final ConstraintAnchor J = new ConstraintAnchor(this, 3);
    public final ConstraintAnchor K = new ConstraintAnchor(this, 4);
    public final ConstraintAnchor L = new ConstraintAnchor(this, 5);
    public boolean E;
    public int g0;
    public String h0;
}

/*
 * One anchor of a layout widget, linked in two directions: f points at the anchor this one is
 * constrained to, and the target's set a lists every anchor pointing at it. b connects after i
 * checks that the two anchor types may meet, and j undoes both sides and resets the margins and
 * resolved value. A resolved position is stored by l and read by d, and k prepares the solver
 * variable for a new solve.
 */
package s;

import java.util.ArrayList;
import java.util.HashSet;

import t.LayoutSystem;
import t.WidgetUtils;
import q.AnchorTypes;
import androidx.constraintlayout.core.SolverVariable;

public final class ConstraintAnchor {
    // resolved value, valid when c is set
    public int b;
    /**
     * Set by l and cleared by j; d returns 0 while it is false.
     */
    public boolean c;
    // anchor this one is connected to
    public ConstraintAnchor f;
    public SolverVariable i;
    // anchors connected to this one
    public HashSet<ConstraintAnchor> a = null;
    /**
     * Margin that e returns in the usual case.
     */
    public int g = 0;
    // margin used while the target's owner has visibility 8
    public int h = Integer.MIN_VALUE;
    public final ConstraintWidget d;
    /**
     * Anchor type code; f, i and toString read it through AnchorTypes.
     */
    public final int e;

    public ConstraintAnchor(ConstraintWidget owner, int type) {
        this.d = owner;
        this.e = type;
    }

    public final void a(ConstraintAnchor target, int margin) {
        // Connects with no gone margin and without forcing, so an incompatible target is ignored
        // and the result is dropped.
        b(target, margin, Integer.MIN_VALUE, false);
    }

    public final boolean b(ConstraintAnchor target, int margin, int goneMargin, boolean forceConnect) {
        if (target == null) {
            j();
            return true;
        }
        // forceConnect skips the type check in i.
        if (!forceConnect && !i(target)) {
            return false;
        }
        this.f = target;
        if (target.a == null) {
            // The target's set is created on demand so this anchor can register itself as one of
            // its dependents.
            target.a = new HashSet<>();
        }
        HashSet<ConstraintAnchor> dependents = this.f.a;
        if (dependents != null) {
            dependents.add(this);
        }
        this.g = margin;
        this.h = goneMargin;
        return true;
    }

    public final void c(int index, ArrayList list, LayoutSystem system) {
        HashSet<ConstraintAnchor> dependents = this.a;
        if (dependents != null) {
            for (ConstraintAnchor dependent : dependents) {
                // Collects the owner widget of each anchor that targets this one.
                WidgetUtils.collectDependents(dependent.d, index, list, system);
            }
        }
    }

    public final int d() {
        if (!this.c) {
            return 0;
        }
        return this.b;
    }

    public final int e() {
        // An anchor on a widget whose g0 is 8 contributes no margin. Otherwise, with margin 16 and
        // gone margin 4, the result is 4 while the target's widget has g0 8, and 16 in every other
        // case.
        if (this.d.g0 == 8) {
            return 0;
        }
        int goneMargin = this.h;
        if (goneMargin != Integer.MIN_VALUE) {
            ConstraintAnchor target = this.f;
            if (target != null && target.d.g0 == 8) {
                return goneMargin;
            }
        }
        return this.g;
    }

    public final ConstraintAnchor f() {
        switch (AnchorTypes.ordinal(this.e)) {
            case 0:
            case 5:
            case 6:
            case 7:
            case 8:
                return null;
            case 1:
                return this.d.K;
            case 2:
                return this.d.L;
            case 3:
                return this.d.I;
            case 4:
                return this.d.J;
            default:
                throw new AssertionError(AnchorTypes.name(this.e));
        }
    }

    public final boolean g() {
        HashSet<ConstraintAnchor> dependents = this.a;
        if (dependents == null) {
            return false;
        }
        for (ConstraintAnchor dependent : dependents) {
            // True when some anchor targeting this one has a connected counterpart from f().
            if (dependent.f().h()) {
                return true;
            }
        }
        return false;
    }

    public final boolean h() {
        return this.f != null;
    }

    public final boolean i(ConstraintAnchor anchor) {
        if (anchor == null) {
            return false;
        }
        int type = this.e;
        ConstraintWidget owner = anchor.d;
        int otherType = anchor.e;
        if (otherType == type) {
            // Matching types always pair, except type 6, which needs E set on both owners.
            if (type == 6 && (!owner.E || !this.d.E)) {
                return false;
            }
            return true;
        }
        switch (AnchorTypes.ordinal(type)) {
            case 0:
            case 7:
            case 8:
                return false;
            case 1:
            case 3: {
                boolean matches = otherType == 2 || otherType == 4;
                // A Guideline target also accepts type 8 here and type 9 in the next case.
                if (owner instanceof Guideline) {
                    return matches || otherType == 8;
                }
                return matches;
            }
            case 2:
            case 4: {
                boolean matches = otherType == 3 || otherType == 5;
                if (owner instanceof Guideline) {
                    return matches || otherType == 9;
                }
                return matches;
            }
            case 5:
                // Type 5 accepts any other type except 2 and 4.
                return otherType != 2 && otherType != 4;
            case 6:
                return otherType != 6 && otherType != 8 && otherType != 9;
            default:
                throw new AssertionError(AnchorTypes.name(type));
        }
    }

    public final void j() {
        ConstraintAnchor target = this.f;
        if (target != null) {
            HashSet<ConstraintAnchor> dependents = target.a;
            if (dependents != null) {
                dependents.remove(this);
                // The target drops its set once it is empty, keeping null as the no-dependents
                // state that c and g check.
                if (this.f.a.size() == 0) {
                    this.f.a = null;
                }
            }
        }
        // Also forgets the anchors that target this one, without changing their own f links.
        this.a = null;
        this.f = null;
        this.g = 0;
        this.h = Integer.MIN_VALUE;
        this.c = false;
        this.b = 0;
    }

    public final void k() {
        SolverVariable variable = this.i;
        if (variable == null) {
            // Created lazily on first use; later calls reset the same variable for reuse.
            this.i = new SolverVariable(SolverVariable.Type.UNRESTRICTED, null);
            return;
        }
        variable.reset();
    }

    public final void l(int value) {
        this.b = value;
        this.c = true;
    }

    @Override
    public final String toString() {
        // Shows the owner's h0 followed by the type name.
        return this.d.h0 + ":" + AnchorTypes.name(this.e);
    }
}

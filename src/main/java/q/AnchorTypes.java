/*
 * Converts a stored anchor type to its zero-based position or its name by subtracting one. Nothing
 * checks the range, so name throws ArrayIndexOutOfBoundsException for any type outside 1 to 9.
 */
package q;

/**
 * Anchor types as ConstraintAnchor stores them, as an int one above the position in NAMES
 * (1 = NONE, 2 = LEFT ... 9 = CENTER_Y).
 */
public final class AnchorTypes {
    public static final String[] NAMES = {"NONE", "LEFT", "TOP", "RIGHT", "BOTTOM", "BASELINE", "CENTER", "CENTER_X", "CENTER_Y"};

    private AnchorTypes() {
    }

    /** The position of a stored type, 0 for NONE. */
    public static int ordinal(int type) {
        return type - 1;
    }

    public static String name(int type) {
        return NAMES[type - 1];
    }
}

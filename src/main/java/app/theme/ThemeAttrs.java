/*
 * Holds a single static table of thirteen attribute resource IDs.
 */
package app.theme;

public abstract class ThemeAttrs {

    public static final int[] ids = {16843071, 16843072, 2130903194, 2130903195, 2130903196, 2130903198, 2130903199,
            2130903200, 2130903363, 2130903364, 2130903366, 2130903367, 2130903369};
}

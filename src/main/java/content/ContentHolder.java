/*
 * An immutable wrapper around a single Object, set once in the constructor.
 */
package content;

/** Holds one value for an animation to read on each frame. */
public final class ContentHolder {
    public final Object value;

    public ContentHolder(Object value) {
        this.value = value;
    }
}

/*
 * Three outcome states; their ordinals are 0, 1 and 2 in declaration order.
 */
package app.cet.async;

public enum ResultState {
    SUCCESS,
    PENDING,
    CLOSED
}

/*
 * Pairs an untyped listener with the Handler for its events; both fields are final and set once.
 */
package q0;

import android.os.Handler;

/** A listener with the handler its events are posted on (media3 keeps this pair private). */
public final class ListenerEntry {
    public final Handler handler;
    public final Object listener;

    public ListenerEntry(Handler handler, Object listener) {
        this.handler = handler;
        this.listener = listener;
    }
}

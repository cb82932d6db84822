/*
 * Delivers one event to one listener when run: event is cast to media3's Consumer and receives the
 * listener through accept.
 */
package B;

import androidx.media3.common.util.Consumer;

/** Hands one event to one listener when run (kind 18: a consumer event). */
public final class DispatchTask implements Runnable {
    public final Object event;
    public final int kind;
    public final Object listener;

    public DispatchTask(Object event, int kind, Object listener) {
        this.event = event;
        this.kind = kind;
        this.listener = listener;
    }

    /**
     * An event that is not a Consumer makes run throw ClassCastException at the cast.
     */
    @Override
    public void run() {
        ((Consumer) event).accept(listener);
    }
}

package app.dispatch2;

import B.DispatchTask;

import d0.Event;
import d0.Executor;

import java.util.concurrent.CopyOnWriteArrayList;

import q0.DispatchCallback;
import q0.ListenerEntry;

/**
 * Sends one event to every registered listener, posting each through that listener's own handler.
 */
public final class EventDispatcher {
    public final int code;
    public final DispatchCallback callback;
    public final CopyOnWriteArrayList listeners;

    public EventDispatcher(CopyOnWriteArrayList listeners, int code, DispatchCallback callback) {
        this.listeners = listeners;
        this.code = code;
        this.callback = callback;
    }

    public final void dispatch(Event event) {
        // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or removed during
        // dispatch neither throw nor affect this pass.
        CopyOnWriteArrayList copy = this.listeners;
        for (Object obj : copy) {
            ListenerEntry entry = (ListenerEntry) obj;
            DispatchTask task = new DispatchTask(event, 18, entry.listener);
            Executor.post(entry.handler, task);
        }
    }
}

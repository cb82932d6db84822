/*
 * Sends an event to every registered listener entry, running it on that entry's handler through
 * Util.postOrRun. postOrRun runs the task at once when already on the handler's thread and posts
 * it otherwise.
 */
package app.dispatch2;

import B.DispatchTask;

import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;

import java.util.concurrent.CopyOnWriteArrayList;

import q0.ListenerEntry;

public final class EventDispatcher {
    public final int windowIndex;
    public final MediaPeriodId mediaPeriodId;
    public final CopyOnWriteArrayList listeners;

    public EventDispatcher(CopyOnWriteArrayList listeners, int windowIndex, MediaPeriodId mediaPeriodId) {
        this.listeners = listeners;
        this.windowIndex = windowIndex;
        this.mediaPeriodId = mediaPeriodId;
    }

    public final void dispatch(Consumer event) {
        // Iterating a CopyOnWriteArrayList walks a snapshot, so entries added or removed during
        // dispatch don't affect this loop.
        CopyOnWriteArrayList copy = this.listeners;
        for (Object obj : copy) {
            ListenerEntry entry = (ListenerEntry) obj;
            DispatchTask task = new DispatchTask(event, 18, entry.listener);
            Util.postOrRun(entry.handler, task);
        }
    }
}

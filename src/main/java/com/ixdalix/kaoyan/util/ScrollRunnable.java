/*
 * Runs one of two deferred actions chosen by mode: mode 0 scrolls a ScrollView to a saved offset,
 * and any other mode reports a first rendered frame to a media3 video listener.
 */
package com.ixdalix.kaoyan.util;

import android.view.View;
import android.widget.ScrollView;

import androidx.media3.exoplayer.video.VideoRendererEventListener;
import kotlin.ranges.RangesKt;

public final class ScrollRunnable implements Runnable {
    public final int mode;
    public final Object target;
    public final Object host;
    /**
     * In mode 0 this is the saved scroll offset in pixels; otherwise it is the render time passed
     * to the listener.
     */
    public final long position;

    public ScrollRunnable(Object target, Object host, long position, int mode) {
        this.mode = mode;
        this.target = target;
        this.host = host;
        this.position = position;
    }

    @Override
    public final void run() {
        Object host = this.host;
        long position = this.position;
        Object target = this.target;
        switch (this.mode) {
            case 0: {
                int height = ((View) target).getHeight();
                ScrollView view = (ScrollView) host;
                int maxScroll = height - view.getHeight();
                // Clamps the offset to 0..maxScroll, e.g. offset 2500 with 3000 px of content in a
                // 1000 px viewport scrolls to 2000; content that fits scrolls to 0.
                view.scrollTo(0, RangesKt.coerceIn((int) position, 0, maxScroll < 0 ? 0 : maxScroll));
                return;
            }
            default: {
                // media3's video listener records the first rendered frame. The listener event is
                // queued only while host is still the player's output.
                ((VideoRendererEventListener) target).onRenderedFirstFrame(host, position);
                return;
            }
        }
    }
}

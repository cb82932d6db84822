package app.dispatch2;

import androidx.media3.common.Format;

import android.os.Looper;

import androidx.media3.exoplayer.drm.DrmSession;

import androidx.media3.exoplayer.analytics.PlayerId;

public interface SessionHandlerContract {
    /**
     * A shared, stateless default instance; prepare and release are no-ops unless overridden.
     */
    public static final SessionHandler EMPTY = new SessionHandler();

    void setPlayer(Looper looper, PlayerId playerId);
    DrmSession acquireSession(EventDispatcher eventDispatcher, Format format);

    default void release() {}
    default void prepare() {}
    int getCryptoType(Format format);
}

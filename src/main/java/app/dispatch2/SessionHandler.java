package app.dispatch2;

import androidx.media3.common.Format;

import android.os.Looper;

import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSession.DrmSessionException;
import androidx.media3.exoplayer.drm.ErrorStateDrmSession;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;

import androidx.media3.exoplayer.analytics.PlayerId;

/**
 * Holds no state, and attach does nothing.
 */
public final class SessionHandler implements SessionHandlerContract {

    @Override
    public final void attach(Looper looper, PlayerId listener) {
    }

    @Override
    public final DrmSession createSession(EventDispatcher dispatcher, Format request) {
        // A request without a token gets no session at all rather than an error session.
        if (request.drmInitData == null) {
            return null;
        }
        return new ErrorStateDrmSession(new DrmSessionException(new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME), 6001));
    }

    @Override
    public final int getSupportLevel(Format request) {
        // Reports support (1) exactly when createSession would return a session, that is, when a
        // token is present.
        return request.drmInitData != null ? 1 : 0;
    }
}

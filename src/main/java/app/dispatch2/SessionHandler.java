/*
 * DRM session handler that supports no DRM scheme. Formats without DRM init data get no session.
 * Formats with DRM init data get a session that is already in an error state.
 */
package app.dispatch2;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;

import android.os.Looper;

import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSession.DrmSessionException;
import androidx.media3.exoplayer.drm.ErrorStateDrmSession;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;

import androidx.media3.exoplayer.analytics.PlayerId;

/**
 * Holds no state, and setPlayer does nothing.
 */
public final class SessionHandler implements SessionHandlerContract {

    @Override
    public final void setPlayer(Looper looper, PlayerId playerId) {
    }

    @Override
    public final DrmSession acquireSession(EventDispatcher eventDispatcher, Format format) {
        // A null session means the format needs no DRM.
        if (format.drmInitData == null) {
            return null;
        }
        // The error wraps UnsupportedDrmException with REASON_UNSUPPORTED_SCHEME and carries
        // ERROR_CODE_DRM_SCHEME_UNSUPPORTED, so protected content fails with that code.
        return new ErrorStateDrmSession(new DrmSessionException(new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME), PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED));
    }

    @Override
    public final int getCryptoType(Format format) {
        // CRYPTO_TYPE_UNSUPPORTED exactly when acquireSession returns a session, that is, when a
        // token is present.
        return format.drmInitData != null ? C.CRYPTO_TYPE_UNSUPPORTED : C.CRYPTO_TYPE_NONE;
    }
}

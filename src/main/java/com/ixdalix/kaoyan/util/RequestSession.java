/*
 * Value holder for the session id that AuthInterceptor attaches as a request tag and reads back
 * when refreshing. Equality and hashCode depend only on the key and accept a null key, which
 * hashes to 0.
 */
package com.ixdalix.kaoyan.util;

import java.util.Objects;

public final class RequestSession {
    /**
     * May be null when there was no session; AuthInterceptor then skips refresh for that request.
     */
    public final String key;

    public RequestSession(String str) {
        this.key = str;
    }

    @Override
    public final String toString() {
        return "RequestSession(key=" + this.key + ")";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RequestSession)) {
            return false;
        }
        RequestSession requestSession = (RequestSession) obj;
        if (!Objects.equals(this.key, requestSession.key)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        String str = this.key;
        if (str == null) {
            return 0;
        }
        return str.hashCode();
    }
}

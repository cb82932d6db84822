/*
 * Immutable value pairing a url with start and end positions, mapped by Gson to the JSON keys url,
 * start and end, with equality and hashing over all three fields.
 */
package com.ixdalix.kaoyan.util;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

final class ClipSpan {

    @SerializedName("url")
    private final String url;

    @SerializedName("start")
    private final long start;

    @SerializedName("end")
    private final long end;

    /**
     * Parameter order is start, end, url, unlike the field order.
     */
    public ClipSpan(long start, long end, String url) {
        this.url = url;
        this.start = start;
        this.end = end;
    }

    public final long getEnd() {
        return this.end;
    }

    public final long getStart() {
        return this.start;
    }

    public final String getUrl() {
        return this.url;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ClipSpan)) {
            return false;
        }
        ClipSpan clipSpan = (ClipSpan) obj;
        return Intrinsics.areEqual(this.url, clipSpan.url) && this.start == clipSpan.start && this.end == clipSpan.end;
    }

    @Override
    public final int hashCode() {
        // Computes (url.hashCode()*31 + hash(start))*31 + hash(end); with start 5 and end 9 that
        // is 961*h + 164 for url hash h. A null url makes this throw, while equals compares url
        // with the null-safe Intrinsics.areEqual.
        return Long.hashCode(this.end) + ((Long.hashCode(this.start) + (this.url.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Clip(url=" + this.url + ", start=" + this.start + ", end=" + this.end + ")";
    }
}

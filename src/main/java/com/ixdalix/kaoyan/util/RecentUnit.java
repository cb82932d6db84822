/*
 * Immutable record of one passage visit. equals, hashCode and toString cover all eight fields, and
 * copy takes a bit mask choosing which fields come from the source entry.
 */
package com.ixdalix.kaoyan.util;

import kotlin.jvm.internal.Intrinsics;

public final class RecentUnit {
    public final String passageId;
    public final String title;
    public final String kind;
    /**
     * ts is the last-touched time and firstTs the first-visit time, both epoch milliseconds as
     * ReadingProgress sets them; effectiveTime treats 0 or less as unset.
     */
    public final long ts;
    public final long firstTs;
    /**
     * position is a scroll offset in pixels, never negative after normalizing; progress is a
     * percentage clamped to 0..100.
     */
    public final long position;
    public final int progress;
    public final String positionLabel;

    public RecentUnit(String passageId, String title, String kind, long ts, long firstTs, long position,
            int progress, String positionLabel) {
        this.passageId = passageId;
        this.title = title;
        this.kind = kind;
        this.ts = ts;
        this.firstTs = firstTs;
        this.position = position;
        this.progress = progress;
        this.positionLabel = positionLabel;
    }

    // Bits set in mask keep the field of unit: 2 title, 4 kind, 8 ts, 0x10 firstTs, 0x20 position,
    // 0x40 progress, 0x80 positionLabel; passageId is always kept.
    public static RecentUnit copy(RecentUnit unit, String title, String kind, long ts, long firstTs, long position,
            int progress, String positionLabel, int mask) {
        String newTitle = title;
        String id = unit.passageId;
        // Bit 1 is never read, so masks such as 139 or 233 include it without effect; e.g. mask 7
        // keeps title and kind and takes every other field from the arguments.
        if ((mask & 2) != 0) {
            newTitle = unit.title;
        }
        String newKind = (mask & 4) != 0 ? unit.kind : kind;
        long newTs = (mask & 8) != 0 ? unit.ts : ts;
        long newFirstTs = (mask & 0x10) != 0 ? unit.firstTs : firstTs;
        long newPosition = (mask & 0x20) != 0 ? unit.position : position;
        int newProgress = (mask & 0x40) != 0 ? unit.progress : progress;
        String newLabel = (mask & 0x80) != 0 ? unit.positionLabel : positionLabel;
        return new RecentUnit(id, newTitle, newKind, newTs, newFirstTs, newPosition, newProgress, newLabel);
    }

    @Override
    public final int hashCode() {
        // Calls hashCode on title, kind and positionLabel directly, so these must be non-null when
        // hashing.
        int hash = ((passageId.hashCode() * 31 + title.hashCode()) * 31 + kind.hashCode()) * 31;
        int i = (Long.hashCode(ts) + hash) * 31;
        int i1 = (Long.hashCode(firstTs) + i) * 31;
        int i2 = (Long.hashCode(position) + i1) * 31;
        int i3 = (Integer.hashCode(progress) + i2) * 31;
        return positionLabel.hashCode() + i3;
    }

    @Override
    public final String toString() {
        return new StringBuilder("RecentUnit(passageId=").append(passageId).append(", title=").append(title)
                .append(", kind=").append(kind).append(", ts=").append(ts).append(", firstTs=").append(firstTs)
                .append(", position=").append(position).append(", progress=").append(progress)
                .append(", positionLabel=").append(positionLabel).append(")").toString();
    }

    @Override
    public final boolean equals(Object o) {
        // Compares the same eight fields that hashCode mixes, with null-safe equality for the
        // strings.
        if (this == o) {
            return true;
        }
        if (!(o instanceof RecentUnit)) {
            return false;
        }
        RecentUnit other = (RecentUnit) o;
        if (!Intrinsics.areEqual(passageId, other.passageId)) {
            return false;
        }
        if (!Intrinsics.areEqual(title, other.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(kind, other.kind)) {
            return false;
        }
        if (ts != other.ts) {
            return false;
        }
        if (firstTs != other.firstTs) {
            return false;
        }
        if (position != other.position) {
            return false;
        }
        if (progress != other.progress) {
            return false;
        }
        if (!Intrinsics.areEqual(positionLabel, other.positionLabel)) {
            return false;
        }
        return true;
    }
}

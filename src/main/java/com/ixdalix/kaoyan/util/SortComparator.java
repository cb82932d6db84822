/*
 * Orders lists by sortKey. Key 0 orders mistakes by last time and keys 1 and 2 recent entries by
 * ts, both newest first; any other key puts papers with free access ahead of the rest.
 */
package com.ixdalix.kaoyan.util;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;
import com.ixdalix.kaoyan.bean.CetMistake;
import com.ixdalix.kaoyan.bean.CetPaperSummary;

import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int sortKey;

    public SortComparator(int sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.sortKey) {
            case 0:
                // Arguments are swapped for descending order; compareValues ranks null below any
                // value, so a mistake without a last time sorts last.
                return ComparisonsKt.compareValues(((CetMistake) obj2).getLastTime(), ((CetMistake) obj).getLastTime());
            case 1:
                return ComparisonsKt.compareValues(((RecentUnit) obj2).ts, ((RecentUnit) obj).ts);
            case 2:
                return ComparisonsKt.compareValues(((RecentUnit) obj2).ts, ((RecentUnit) obj).ts);
            default: {
                // free papers sort first
                boolean free = Intrinsics.areEqual(((CetPaperSummary) obj).getListAccess(), "free");
                Integer one = 1;
                Integer zero = 0;
                // Free maps to 0 and others to 1, so equal access yields 0 and a stable sort keeps
                // their order.
                return ComparisonsKt.compareValues(free ? zero : one,
                        Intrinsics.areEqual(((CetPaperSummary) obj2).getListAccess(), "free") ? zero : one);
            }
        }
    }
}

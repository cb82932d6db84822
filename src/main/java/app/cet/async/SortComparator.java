package app.cet.async;

import com.ixdalix.kaoyan.bean.CetPaperSummary;
import com.ixdalix.kaoyan.bean.VipPlan;
import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

import screens.PaperSortComparator;

/** 试卷按考试日期倒序、会员方案按月数升序的 Comparator。 */
public final class SortComparator implements Comparator, PaperSortComparator {
    public final int comparatorId;

    public SortComparator(int id) {
        this.comparatorId = id;
    }

    /** Papers by exam date, newest first. */
    public SortComparator() {
        this(0);
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.comparatorId) {
            case 0: {
                String secondDate = ((CetPaperSummary) second).getExamDate();
                String secondKey = secondDate == null ? "" : secondDate;
                String firstDate = ((CetPaperSummary) first).getExamDate();
                // Comparing second against first reverses the order. Null dates become empty
                // strings, so they sort last. The comparison is lexical, so for example 2023-06
                // comes before 2022-12 in the result.
                return ComparisonsKt.compareValues(secondKey, firstDate != null ? firstDate : "");
            }
            case 1: {
                String secondDate = ((CetPaperSummary) second).getExamDate();
                String secondKey = secondDate == null ? "" : secondDate;
                String firstDate = ((CetPaperSummary) first).getExamDate();
                return ComparisonsKt.compareValues(secondKey, firstDate != null ? firstDate : "");
            }
            default: {
                Integer firstMonths = ((VipPlan) first).getMonths();
                // A plan without a month count uses Integer.MAX_VALUE, so it sorts after every
                // counted plan. For example, 12, null, 1 orders as 1, 12, null.
                Integer firstKey = firstMonths != null ? firstMonths.intValue() : Integer.MAX_VALUE;
                Integer secondMonths = ((VipPlan) second).getMonths();
                return ComparisonsKt.compareValues(firstKey,
                        secondMonths != null ? secondMonths.intValue() : Integer.MAX_VALUE);
            }
        }
    }
}

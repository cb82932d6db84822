/*
 * Extends the raw Comparator, so its instances compare plain Objects. The factory returns a lambda
 * that casts both arguments to CetPaperSummary, so any other type throws ClassCastException. It
 * passes each paper through the selector and compares the results with Kotlin's compareValues,
 * which orders nulls before non-null values.
 */
package screens;

import com.ixdalix.kaoyan.bean.CetPaperSummary;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;

/**
 * The first order of a paper list (CetPaperComparator kinds 2 and 3 break its ties by paper set):
 * app.cet.async.SortComparator (exam date, newest first) or an order by one value of each paper.
 */
public interface PaperSortComparator extends Comparator {

    /** Orders papers by the value selector gives, ascending. */
    static PaperSortComparator by(Function1<? super CetPaperSummary, ? extends Comparable<?>> selector) {
        return (a, b) -> ComparisonsKt.compareValues((Comparable) selector.invoke((CetPaperSummary) a),
                (Comparable) selector.invoke((CetPaperSummary) b));
    }
}

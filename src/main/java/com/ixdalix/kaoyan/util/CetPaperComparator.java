/*
 * Comparator whose kind picks the rule. Kinds 0 to 3 order CetPaperSummary objects by a delegate
 * comparator and break ties on a string field. Any other kind orders MaterialButton views inside a
 * MaterialButtonToggleGroup. Kind 0 chains another CetPaperComparator, kind 1 a SortComparator,
 * and kinds 2 and 3 a PaperSortComparator, so comparators can nest into multi-key orders. Null
 * strings count as empty in every tie-break.
 */
package com.ixdalix.kaoyan.util;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.ixdalix.kaoyan.bean.CetPaperSummary;

import java.util.Comparator;

import screens.PaperSortComparator;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;

public final class CetPaperComparator implements Comparator {
    /**
     * Selects the branch in compare. It also fixes what type delegate must have, since each branch
     * casts it.
     */
    public final int kind;
    /**
     * Primary comparator for the paper kinds, or the toggle group for the button kind.
     */
    public final Object delegate;

    public CetPaperComparator(int i, Object obj) {
        this.kind = i;
        this.delegate = obj;
    }

    /** Kinds 2 and 3 over the order of one value of each paper (screens.PaperSortComparator.by). */
    public CetPaperComparator(int kind, Function1<? super CetPaperSummary, ? extends Comparable<?>> selector) {
        this(kind, PaperSortComparator.by(selector));
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                int compare = ((CetPaperComparator) this.delegate).compare(obj, obj2);
                // Ties fall back to the paper set in ascending order, for example "A" before "B".
                // A null is read as "", so it sorts first.
                if (compare == 0) {
                    String paperSet = ((CetPaperSummary) obj).getPaperSet();
                    if (paperSet == null) {
                        paperSet = "";
                    }
                    String paperSet2 = ((CetPaperSummary) obj2).getPaperSet();
                    compare = ComparisonsKt.compareValues(paperSet, paperSet2 != null ? paperSet2 : "");
                }
                return compare;
            case 1:
                int compare2 = ((SortComparator) this.delegate).compare(obj, obj2);
                if (compare2 == 0) {
                    // The arguments are swapped here, so ties go by exam date in reverse string
                    // order: "B" before "A". A missing date, read as "", comes after any present
                    // one.
                    String examDate = ((CetPaperSummary) obj2).getExamDate();
                    if (examDate == null) {
                        examDate = "";
                    }
                    String examDate2 = ((CetPaperSummary) obj).getExamDate();
                    compare2 = ComparisonsKt.compareValues(examDate, examDate2 != null ? examDate2 : "");
                }
                return compare2;
            case 2:
                // Same tie-break as kind 0; kinds 2 and 3 differ only in which delegate they were
                // built with.
                int compare3 = ((PaperSortComparator) this.delegate).compare(obj, obj2);
                if (compare3 == 0) {
                    String paperSet3 = ((CetPaperSummary) obj).getPaperSet();
                    if (paperSet3 == null) {
                        paperSet3 = "";
                    }
                    String paperSet4 = ((CetPaperSummary) obj2).getPaperSet();
                    compare3 = ComparisonsKt.compareValues(paperSet3, paperSet4 != null ? paperSet4 : "");
                }
                return compare3;
            case 3:
                int compare4 = ((PaperSortComparator) this.delegate).compare(obj, obj2);
                if (compare4 == 0) {
                    String paperSet5 = ((CetPaperSummary) obj).getPaperSet();
                    if (paperSet5 == null) {
                        paperSet5 = "";
                    }
                    String paperSet6 = ((CetPaperSummary) obj2).getPaperSet();
                    compare4 = ComparisonsKt.compareValues(paperSet5, paperSet6 != null ? paperSet6 : "");
                }
                return compare4;
            default:
                MaterialButton materialButton = (MaterialButton) obj;
                MaterialButton materialButton2 = (MaterialButton) obj2;
                // Boolean.compareTo puts false before true, so unchecked buttons come first,
                // then unpressed ones.
                int compareTo = Boolean.valueOf(materialButton.isChecked()).compareTo(Boolean.valueOf(materialButton2.isChecked()));
                // Only when checked and pressed states both match does the child position in the
                // group decide, keeping view order. A button outside the group gets index -1 and
                // comes first.
                if (compareTo == 0) {
                    compareTo = Boolean.valueOf(materialButton.isPressed()).compareTo(Boolean.valueOf(materialButton2.isPressed()));
                    if (compareTo == 0) {
                        MaterialButtonToggleGroup materialButtonToggleGroup = (MaterialButtonToggleGroup) this.delegate;
                        compareTo = Integer.valueOf(materialButtonToggleGroup.indexOfChild(materialButton)).compareTo(Integer.valueOf(materialButtonToggleGroup.indexOfChild(materialButton2)));
                    }
                }
                return compareTo;
        }
    }
}

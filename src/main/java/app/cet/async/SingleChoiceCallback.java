/*
 * Applies a picker's chosen index to the paper list's filters and then rebuilds the list.
 */
package app.cet.async;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import java.util.List;

/** 选择回调：根据所选下标更新筛选条件并重建列表。 */
public final class SingleChoiceCallback implements Function1 {
    public final CetPaperListFragment owner;
    public final boolean singleChoice;
    public final int offset;
    public final List items;

    public SingleChoiceCallback(CetPaperListFragment owner, boolean singleChoice, int offset, List items) {
        this.owner        = owner;
        this.singleChoice = singleChoice;
        this.offset       = offset;
        this.items        = items;
    }

    @Override
    public final Object invoke(Object obj) {
        int index = (int) obj;
        // Free-only is turned on only when singleChoice is true and index 1 was picked. Any other
        // pick turns it off.
        owner.freeOnly = singleChoice && index == 1;
        // Indexes below offset clear the year, and the rest map into items. For example, with
        // offset 2, index 3 selects items[1].
        owner.selectedYear = index < offset ? null : (String) items.get(index - offset);
        owner.rebuildList(false);
        return Unit.INSTANCE;
    }
}

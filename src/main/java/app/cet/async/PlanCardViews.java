/*
 * Pairs a VipPlan with the card layout and the name, price and footnote views that show it. It is
 * a value object with field-by-field equality, hashing and a labelled toString.
 */
package app.cet.async;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalix.kaoyan.bean.VipPlan;

import kotlin.jvm.internal.Intrinsics;

public final class PlanCardViews {
    public final VipPlan plan;
    public final LinearLayout card;
    public final TextView nameView;
    public final TextView priceView;
    public final TextView footnoteView;

    public PlanCardViews(VipPlan plan, LinearLayout card, TextView nameView, TextView priceView, TextView footnoteView) {
        this.plan = plan;
        this.card = card;
        this.nameView = nameView;
        this.priceView = priceView;
        this.footnoteView = footnoteView;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlanCardViews)) {
            return false;
        }
        PlanCardViews planCardViews = (PlanCardViews) obj;
        // Intrinsics.areEqual accepts nulls, so two null plans count as equal. Views do not
        // override equals, so the four view checks compare identity.
        if (!Intrinsics.areEqual(this.plan, planCardViews.plan)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.card, planCardViews.card)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.nameView, planCardViews.nameView)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.priceView, planCardViews.priceView)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.footnoteView, planCardViews.footnoteView)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds plan, card, name, price and footnote in that order with factor 31, which matches
        // equals. Every field is dereferenced, so all five must be non-null here.
        return this.footnoteView.hashCode() + ((this.priceView.hashCode() + ((this.nameView.hashCode() + ((this.card.hashCode() + (this.plan.hashCode() * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        // The view fields appear under the shorter labels name, price and footnote.
        return "PlanCardViews(plan=" + this.plan + ", card=" + this.card + ", name=" + this.nameView + ", price=" + this.priceView + ", footnote=" + this.footnoteView + ")";
    }
}

package app.behavior;

import views.TouchFeedbackListener;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.datepicker.m_2;

import java.util.WeakHashMap;

/**
 * After layout, the child's top and left are stored in the helper as the baseline, and the child
 * is shifted by the target offset minus its current drift.
 */
public abstract class ViewOffsetBehavior extends coordinator.LayoutBehavior {
    public m_2 offsetHelper;

    public ViewOffsetBehavior() {}

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        int top;
        layoutChild(parent, child, layoutDirection);
        if (this.offsetHelper == null) {
            // The helper is made once and stays bound to the first child laid out.
            this.offsetHelper = new m_2(child);
        }
        m_2 helper = this.offsetHelper;
        View view = helper.a;
        helper.b = view.getTop();
        helper.c = view.getLeft();

        m_2 helper2 = this.offsetHelper;
        int topOffset = 0;
        {
            View view2 = helper2.a;
            // Target offset 0: top 120 with baseline 120 gives a shift of 0 - (120 - 120) = 0.
            top = topOffset - (view2.getTop() - helper2.b);
            WeakHashMap weakHashMap = TouchFeedbackListener.viewMap;
            view2.offsetTopAndBottom(top);
            int cur = view2.getLeft();
            int leftOffset = 0;
            {
                leftOffset -= cur - helper2.c;
                view2.offsetLeftAndRight(leftOffset);
                return true;

            }
        }
    }

    /**
     * Subclasses may position the child differently before the baseline is read.
     */
    public void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        parent.q(child, layoutDirection);
    }
}

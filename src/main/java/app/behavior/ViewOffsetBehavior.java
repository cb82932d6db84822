/*
 * Lets the parent lay out the child, then records the child's laid-out top and left in a helper
 * and shifts the view back to offset zero from them. The helper is built on the first layout pass
 * and reused on later passes.
 */
package app.behavior;


import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;




public abstract class ViewOffsetBehavior extends CoordinatorLayout.Behavior {
    public ViewOffsetHelper offsetHelper;

    public ViewOffsetBehavior() {}

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        int top;
        layoutChild(parent, child, layoutDirection);
        if (this.offsetHelper == null) {
            this.offsetHelper = new ViewOffsetHelper(child);
        }
        ViewOffsetHelper helper = this.offsetHelper;
        View view = helper.view;
        helper.layoutTop = view.getTop();
        helper.layoutLeft = view.getLeft();

        ViewOffsetHelper helper2 = this.offsetHelper;
        int topOffset = 0;
        {
            View view2 = helper2.view;
            // layoutTop was just read from the same view, so a view at top 40 gives 0 - (40 - 40)
            // = 0.
            top = topOffset - (view2.getTop() - helper2.layoutTop);
            view2.offsetTopAndBottom(top);
            int cur = view2.getLeft();
            int leftOffset = 0;
            {
                leftOffset -= cur - helper2.layoutLeft;
                view2.offsetLeftAndRight(leftOffset);
                return true;

            }
        }
    }

    /**
     * Subclasses may override this; the default lets the CoordinatorLayout place the child.
     */
    public void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
    }
}

/*
 * Helper implementation for API 29 and later. Each override calls the same-named View method
 * directly, with none of the try/catch probing or availability flags used by ViewUtilsBase.
 * ViewUtils installs it only when SDK_INT is at least 29, where these View methods are public, so
 * nothing here needs a fallback.
 */
package transition;

import android.graphics.Matrix;
import android.view.View;

public final class ViewUtilsApi29 extends ViewUtilsBase {
    @Override // com.bumptech.glide.UiHelper
    public final void setTransitionAlpha(View view, float f) {
        view.setTransitionAlpha(f);
    }

    @Override // transition.ViewUtilsBase, com.bumptech.glide.UiHelper
    public final void setTransitionVisibility(View view, int i) {
        view.setTransitionVisibility(i);
    }

    @Override // transition.ViewUtilsBase
    public final void setLeftTopRightBottom(View view, int i, int i2, int i3, int i4) {
        view.setLeftTopRightBottom(i, i2, i3, i4);
    }

    @Override // transition.ViewUtilsBase
    public final void transformMatrixToGlobal(View view, Matrix matrix) {
        view.transformMatrixToGlobal(matrix);
    }

    @Override // transition.ViewUtilsBase
    public final void transformMatrixToLocal(View view, Matrix matrix) {
        view.transformMatrixToLocal(matrix);
    }

    @Override // com.bumptech.glide.UiHelper
    public final float getTransitionAlpha(View view) {
        return view.getTransitionAlpha();
    }
}

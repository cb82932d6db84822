package transition;

import android.graphics.Matrix;
import android.os.Build;
import android.view.View;

/**
 * Helper implementation for API levels below 29. It calls View methods that may be missing on a
 * given device. Each method is guarded by a static flag that starts true and is set false the
 * first time its call throws NoSuchMethodError. From then on the method is a silent no-op for
 * every instance in the process.
 */
public class ViewUtilsBase extends com.bumptech.glide.UiHelper {
    /**
     * The flags are static and never set back to true, so a single failed call disables that
     * helper for the rest of the process.
     */
    public static boolean canTransformMatrixToGlobal = true;
    public static boolean canTransformMatrixToLocal = true;
    public static boolean canSetLeftTopRightBottom = true;
    public static boolean canSetTransitionVisibility = true;

    @Override // com.bumptech.glide.UiHelper
    public void setTransitionVisibility(View view, int i) {
        // On API 28 visibility changes go to the parent class instead of calling the View method,
        // and the flag is neither read nor changed.
        if (Build.VERSION.SDK_INT == 28) {
            super.setTransitionVisibility(view, i);
        } else if (canSetTransitionVisibility) {
            try {
                view.setTransitionVisibility(i);
            } catch (NoSuchMethodError e) {
                // Only NoSuchMethodError is caught. Any other error thrown by the View call still
                // reaches the caller.
                canSetTransitionVisibility = false;
            }
        }
    }

    public void setLeftTopRightBottom(View view, int i, int i2, int i3, int i4) {
        if (canSetLeftTopRightBottom) {
            try {
                view.setLeftTopRightBottom(i, i2, i3, i4);
            } catch (NoSuchMethodError e) {
                canSetLeftTopRightBottom = false;
            }
        }
    }

    public void transformMatrixToGlobal(View view, Matrix matrix) {
        if (canTransformMatrixToGlobal) {
            try {
                view.transformMatrixToGlobal(matrix);
            } catch (NoSuchMethodError e) {
                canTransformMatrixToGlobal = false;
            }
        }
    }

    public void transformMatrixToLocal(View view, Matrix matrix) {
        if (canTransformMatrixToLocal) {
            try {
                view.transformMatrixToLocal(matrix);
            } catch (NoSuchMethodError e) {
                canTransformMatrixToLocal = false;
            }
        }
    }
}

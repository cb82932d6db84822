/*
 * Strokes an arc 6 px wide. onDraw insets the oval by half the stroke width so the stroke stays
 * inside the view; for example, a 100 px view gets bounds from 3 to 97. Assigning sweepAngle does
 * not redraw the view; an invalidate() is needed for that.
 */
package ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/** Draws an arc from the top, clockwise over sweepAngle degrees. */
public class SweepView extends View {
    public float sweepAngle;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public SweepView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, -90f, sweepAngle, false, paint);
    }
}

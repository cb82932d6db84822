/*
 * Draws a round 48dp icon button in one of two modes, fixed at construction. In play mode it shows
 * a triangle, or a stop square with a spinning arc while playing. In favorite mode it shows a
 * heart that is filled once favorited. Callers set playing through setPlaying and set favorited
 * directly followed by invalidate. Drawing uses a 48-unit coordinate space scaled to the view's
 * size, with colors taken from the current theme.
 */
package app.cet.async;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

/**
 * 朗读播放态 / 收藏 的统一正方形图标按钮。
 */
public final class StateIconView extends View {
    public final boolean favoriteMode;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean playing;
    public boolean favorited;
    /**
     * The arc's current start offset in degrees, advanced by the animator from 0 to 360.
     */
    public float sweepAngle;
    public ValueAnimator animator;

    public StateIconView(Context ctx, boolean favoriteMode) {
        super(ctx);
        this.favoriteMode = favoriteMode;
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        setClickable(true);
        setFocusable(true);
        int dim = ThemeViews.dp(ctx, 48);
        setLayoutParams(new LinearLayout.LayoutParams(dim, dim));
        setContentDescription(favoriteMode ? "收藏" : "播放英文");
    }

    public void setPlaying(boolean value) {
        playing = value;
        setContentDescription(value ? "正在播放，点击停止" : "播放英文");
        // Any running animator is cancelled first, so repeated calls never stack spinners.
        if (animator != null) animator.cancel();
        animator = null;
        // The spinner starts only while the view is attached. A detached view records playing but
        // shows no motion.
        if (value && isAttachedToWindow()) {
            animator = ValueAnimator.ofFloat(0, 360);
            // One full turn every 950 ms, repeating forever at a constant speed.
            animator.setDuration(950);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(animation -> {
                sweepAngle = (float) animation.getAnimatedValue();
                invalidate();
            });
            animator.start();
        }
        invalidate();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Stopping on detach ends the endless animator so that it stops invalidating a removed
        // view.
        setPlaying(false);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Scales so the 48-unit design fits the smaller side. For example, a 96 px view gives
        // scale 2, and the 17.5 radius becomes 35 px.
        float scale = Math.min(getWidth(), getHeight()) / 48f;
        canvas.save();
        canvas.scale(scale, scale);
        // The outline uses the active color only for a favorited heart. A playing play button
        // still uses the inactive color.
        int stroke = favoriteMode && favorited
                ? ThemeViews.currentTheme.colorActive
                : ThemeViews.currentTheme.colorInactive;

        // 按钮圆形底
        paint.setColor(ThemeViews.currentTheme.colorIconFill);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(24f, 24f, 17.5f, paint);
        paint.setColor(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.6f);
        canvas.drawCircle(24f, 24f, 17.5f, paint);
        if (!favoriteMode && playing) {
            paint.setStrokeWidth(3.0f);
            // The arc's bounds give it radius 20.5, just outside the 17.5 circle. It draws a
            // 105-degree segment that starts at the top (-90) plus the sweep offset.
            canvas.drawArc(new RectF(3.5f, 3.5f, 44.5f, 44.5f),
                    sweepAngle - 90f, 105f, false, paint);
        }

        // 仅未收藏的收藏图标为描边，其余均填充
        boolean filled = !favoriteMode || favorited;
        paint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(2.1f);
        Path path = new Path();
        if (favoriteMode) {
            path.moveTo(24f, 34f);
            path.cubicTo(18f, 29f, 14f, 25f, 14f, 21f);
            path.cubicTo(14f, 15f, 21f, 13f, 24f, 18f);
            path.cubicTo(27f, 13f, 34f, 15f, 34f, 21f);
            path.cubicTo(34f, 25f, 30f, 29f, 24f, 34f);
        } else if (playing) {
            // 播放中显示停止方块
            path.addRect(18f, 18f, 30f, 30f, Path.Direction.CW);
        } else {
            path.moveTo(20f, 16f);
            path.lineTo(20f, 32f);
            path.lineTo(33f, 24f);
        }
        // Closing the path finishes the triangle and the heart. The rectangle is already closed.
        path.close();
        canvas.drawPath(path, paint);
        canvas.restore();
    }
}

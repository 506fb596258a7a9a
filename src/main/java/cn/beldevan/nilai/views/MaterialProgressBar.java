/*
 * A spinner that draws a 270-degree arc and rotates it by 10 degrees each frame. onDraw schedules
 * the next frame itself while the view is visible, so no animator is needed.
 */
package cn.beldevan.nilai.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 旋转的圆弧进度条
 */
public class MaterialProgressBar extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private int size;
    private float startAngle;

    public MaterialProgressBar(Context context) {
        this(context, null);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The preferred size is 48 dp square; resolveSize lets an exact or smaller parent size
        // take precedence.
        size = (int) (48 * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * density);
        paint.setColor(0xFF00AAFC);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the stroke width keeps the stroke inside the view's bounds.
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, startAngle, 270, false, paint);
        // One full turn takes 36 frames, and frames are at least 30 ms apart.
        startAngle = (startAngle + 10) % 360;
        // The redraw loop stops once the view is not visible; a later draw starts it again.
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(30);
        }
    }
}

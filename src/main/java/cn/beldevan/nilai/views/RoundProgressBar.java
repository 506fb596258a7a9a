/*
 * Draws a full grey track ring and, on top of it, an arc for the progress from 0 to 100, starting
 * at the top and going clockwise.
 */
package cn.beldevan.nilai.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条，进度0-100
 */
public class RoundProgressBar extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Both rings use this stroke width; only the colour changes between the two arcs.
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        // Values outside the range are clamped; for example, 150 draws as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The background ring is drawn first so the progress arc covers it.
        paint.setColor(0xFFE5E5E5);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFF00AAFC);
        // -90 degrees is twelve o'clock; progress 25 sweeps 90 degrees, ending at three o'clock.
        canvas.drawArc(oval, -90, progress * 360 / 100f, false, paint);
    }
}

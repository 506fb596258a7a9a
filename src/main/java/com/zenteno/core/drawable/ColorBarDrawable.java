/*
 * Drawable that paints a solid bar of the given height across the top, then draws a wrapped child
 * drawable in the area below it. setColor and setBarVisible change the bar and request a redraw.
 */
package com.zenteno.core.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * 状态栏颜色填充
 */
public class ColorBarDrawable extends Drawable {

    private Drawable child;
    private int color;
    private int height;
    private Paint paint = new Paint();
    private boolean visible = true; //状态栏是否可见

    public ColorBarDrawable(int color, Drawable child, int height) {
        this.color = color;
        this.child = child;
        paint.setAntiAlias(true);
        this.height = height;
    }

    @Override
    public void draw(final Canvas canvas) {
        // A transparent color paints no bar. When the bar is hidden, the child is placed at the
        // top instead of below the bar.
        if (visible && color != Color.TRANSPARENT) {
            paint.setColor(color);
            canvas.drawRect(0, 0, canvas.getWidth(), height, paint);
        }
        if (child != null) {
            // With a transparent color the child's bounds are left untouched, so it keeps whatever
            // bounds were set elsewhere.
            if (color != Color.TRANSPARENT) {
                child.setBounds(0, visible ? height : 0, canvas.getWidth(), canvas.getHeight());
            }
            child.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public void setColor(int color) {
        this.color = color;
        // A color change made while the bar is hidden is stored without a redraw and appears on
        // the next draw.
        if (visible) {
            invalidateSelf();
        }
    }

    public void setBarVisible(boolean visible) {
        this.visible = visible;
        invalidateSelf();
    }
}

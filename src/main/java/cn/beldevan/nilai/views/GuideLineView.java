/*
 * Draws one segment of a vertical timeline: a light gray line down the horizontal center, split at
 * half height into an upper and a lower half that can each be hidden, with an icon bitmap drawn
 * over the middle. The view's width comes only from the icon, so until setIconResource is called
 * it measures zero wide and draws no icon. Its height follows the parent's measure spec.
 */
package cn.beldevan.nilai.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;

/**
 * @描述 行程时间轴视图控件
 */
public class GuideLineView extends View {

    private boolean showTopLine = true;
    private boolean showBottomLine = true;
    private int strokeWidth;
    private int iconResId;
    private int iconWidth;

    private Paint paint;
    private Bitmap icon;

    public GuideLineView(Context context) {
        super(context);
        init(null);
    }

    public GuideLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public GuideLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * attrs is not read. The stroke is 4dp in pixels, rounded by adding 0.5 before truncating, so
     * density 1.5 gives 6.5 and becomes 6 px.
     */
    private void init(AttributeSet attrs) {
        // 分割线线宽
        strokeWidth = (int) (4 * getResources().getDisplayMetrics().density + 0.5f);
        paint = new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = View.getDefaultSize(heightSize, heightMeasureSpec);
        // The width spec is ignored. The measured width is always the icon width, which is 0
        // before an icon is set.
        setMeasuredDimension(iconWidth, height);
    }

    public void setIconResource(@DrawableRes int resId) {
        // The same id skips decoding again. Since iconResId starts at 0, passing 0 before any icon
        // is set also returns here.
        if (this.iconResId == resId) {
            return;
        }
        this.icon = BitmapFactory.decodeResource(getResources(), resId);
        // A relayout and redraw are requested so the new width and icon show at once.
        this.iconWidth = this.icon.getWidth();
        this.iconResId = resId;
        requestLayout();
        invalidate();
    }

    public void setLinesVisible(boolean topVisible, boolean bottomVisible) {
        this.showTopLine = topVisible;
        this.showBottomLine = bottomVisible;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // The icon width stands in for its height, so a square icon is centered exactly. Integer
        // division applies, so height 101 and iconWidth 40 give 50 - 20 = 30.
        float top = (height / 2) - (iconWidth / 2);

        // ==== 绘制时间线 ====
        paint.reset();
        paint.setColor(0xFFEBEBEB);
        paint.setStrokeWidth(strokeWidth);
        // 上分割线
        if (showTopLine) {
            canvas.drawLine(width / 2f, 0, width / 2f, height / 2, paint);
        }
        // 下分割线
        if (showBottomLine) {
            canvas.drawLine(width / 2f, height / 2, width / 2f, height, paint);
        }

        // ==== 绘制图标 ====
        paint.reset();
        if (icon != null) {
            // x is 0 because the view is exactly as wide as the icon. The icon is drawn after the
            // lines, so it covers them at the center.
            canvas.drawBitmap(icon, 0, top, paint);
        }
    }

}

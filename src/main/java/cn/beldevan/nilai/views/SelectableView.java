/*
 * Draws a fixed-size selection marker, either as two circles or as two bitmaps. The setStyle or
 * setBitmapStyle call fixes the mode and the inputs that onMeasure and onDraw read. The selected
 * flag picks which color or bitmap is drawn. Neither setter invalidates or requests layout, so
 * they belong before the view is first measured. A mode left at 0 draws nothing and keeps the
 * default measurement.
 */
package cn.beldevan.nilai.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SelectableView extends View {

    /**
     * Expected to be CIRCLE_MODE or BITMAP_MODE. Any other value is ignored by both onDraw and
     * onMeasure.
     */
    private int mode;

    private Paint paint;
    private boolean selected = false;
    private int selectedColor;
    private int unselectedColor;
    private int size;
    private float padding;

    private Bitmap selectedBitmap;
    private Bitmap unselectedBitmap;

    public static final int CIRCLE_MODE = 1;
    public static final int BITMAP_MODE = 2;

    public SelectableView(Context context) {
        super(context);
    }

    public SelectableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStyle(int mode, int selectedColor, int unselectedColor, int size, float padding, boolean selected) {
        this.mode = mode;
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        this.size = size;
        this.padding = padding;
        this.selected = selected;
        // The Paint is only created here, so circle mode needs this call before the first draw.
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setBitmapStyle(int mode, Bitmap selected, Bitmap unselected, boolean isSelected){
        this.mode = mode;
        this.selectedBitmap = selected;
        this.unselectedBitmap = unselected;
        this.selected = isSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        // Redraws only on an actual change. postInvalidate allows this to be called off the UI
        // thread.
        if (this.selected != selected) {
            this.selected = selected;
            postInvalidate();
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mode == CIRCLE_MODE){
            drawCircle(canvas);
        }else if (mode == BITMAP_MODE){
            // Bitmaps are drawn at the top-left corner, unscaled. A missing bitmap for the current
            // state just leaves the view blank.
            if (selected){
                if (selectedBitmap != null)
                    canvas.drawBitmap(selectedBitmap, 0, 0, null);
            }else {
                if (unselectedBitmap != null)
                    canvas.drawBitmap(unselectedBitmap, 0, 0, null);
            }
        }
        canvas.save();
    }

    private void drawCircle(Canvas canvas){
        // Drawing is skipped while either color is 0, which is also what the fields hold before
        // setStyle runs.
        if (selectedColor != 0 && unselectedColor != 0) {
            // Both circles share a center at (size + padding) / 2. The selected circle fills that
            // radius, while the unselected one uses size / 2. For example, size 20 with padding 8
            // gives a center of 14, a selected radius of 14 and an unselected radius of 10.
            float radius = (size + padding) / 2f;
            // This integer division truncates odd sizes, so a size of 21 gives a radius of 10.
            int size = this.size / 2;
            if (selected) {
                paint.setColor(selectedColor);
                canvas.drawCircle(radius, radius, radius, paint);
            } else {
                paint.setColor(unselectedColor);
                canvas.drawCircle(radius, radius, size, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mode == CIRCLE_MODE){
            // Adds 6 pixels of slack and rounds to the nearest pixel: 20 + 8 + 6 + 0.5 gives 34.5,
            // which truncates to 34. Width and height are equal.
            int w = (int) (size + padding + 6 + 0.5f);
            setMeasuredDimension(w, w);
        }else if (mode == BITMAP_MODE){
            // Sizes the view from the selected bitmap alone, so that bitmap must be set before
            // layout in this mode.
            setMeasuredDimension(selectedBitmap.getWidth(), selectedBitmap.getHeight());
        }
    }
}

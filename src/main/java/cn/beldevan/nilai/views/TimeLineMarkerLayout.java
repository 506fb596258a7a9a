/*
 * Draws a horizontal progress timeline of evenly spaced markers with a text label under each,
 * where markers up to the selected step use the selected drawable and text color. Attributes
 * loaded once in the constructor supply drawables, sizes and colors. layoutMarkers runs on every
 * size change and from setSelectMarkerNum: it makes a fresh drawable copy for each marker and
 * positions the copies together with the two progress line drawables. onDraw paints the lines
 * first and then the markers and labels, so markers cover the line ends.
 */
package cn.beldevan.nilai.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import cn.beldevan.nilai.ResourceIds;

import java.util.ArrayList;

public class TimeLineMarkerLayout extends View {

    private Drawable progressLeftLine;
    private Drawable progressRightLine;

    private Drawable unselectedMarker;
    private Drawable selectedMarker;

    /**
     * 1-based index of the current step; steps up to and including it count as reached.
     */
    private int selectedMarkerNum = 1;
    private String labels[] = new String[] {"已下单","已支付","已批准","已完成"};
    /**
     * Fixed at 4 here, which keeps the divisor labelCount - 1 in layoutMarkers nonzero.
     */
    private int labelCount = labels.length;

    private int markerSize = 24;
    private int lineHeight = 12;
    private int textSize = 20;
    private int textColor = Color.BLUE;
    private int selectedTextColor = Color.BLUE;
    private int selectedTextSize = 20;
    private int labelOffset = 11;

    private Paint textPaint;

    /**
     * Per-marker drawable copies with their own bounds, rebuilt by layoutMarkers; onDraw reads
     * these bounds to place the labels.
     */
    private ArrayList<Drawable> markers = new ArrayList<>();

    public TimeLineMarkerLayout(Context context) {
        this(context, null);
    }

    public TimeLineMarkerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineMarkerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        // Values are read by index into the styleable array, so each index must match that array's
        // attribute order; the field initializers serve as defaults, and the array is recycled at
        // the end.
        TypedArray arr = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleables.TimeLineMarkerLayout);

        markerSize = arr.getDimensionPixelSize(0, markerSize);
        lineHeight = arr.getDimensionPixelSize(6, lineHeight);

        progressLeftLine = arr.getDrawable(4);
        progressRightLine = arr.getDrawable(5);

        unselectedMarker = arr.getDrawable(1);
        selectedMarker = arr.getDrawable(2);

        textSize = arr.getDimensionPixelSize(7, textSize);
        textColor = arr.getColor(8, textColor);
        selectedTextColor = arr.getColor(11, selectedTextColor);
        selectedTextSize = arr.getDimensionPixelSize(9, selectedTextSize);
        labelOffset = arr.getDimensionPixelSize(10, labelOffset);

        // A single paint whose size and color onDraw reassigns for every label.
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        arr.recycle();
    }

    /**
     * The desired size is just the padding, or the previous measured size if larger, so with
     * wrap_content the view shrinks to its padding; it needs an exact or match_parent size to show
     * the markers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();

        width = Math.max(width, getMeasuredWidth());
        height = Math.max(height, getMeasuredHeight());

        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0),
                resolveSizeAndState(height, heightMeasureSpec, 0));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutMarkers();
    }

    /**
     * Each marker's size is the smallest of markerSize, content width and content height, and the
     * leftover width is spread evenly into the gaps. Example: width 400, no padding, height 100,
     * markerSize 24, four labels: size 24, gap (400-96)/3 = 101, markers start at x 0, 125, 250,
     * 375. The line band is lineHeight tall and centered on the markers, here y 6 to 18 with
     * lineHeight 12.
     */
    private void layoutMarkers() {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int width = getWidth();
        int height = getHeight();

        int contentWidth = width - paddingLeft - paddingRight;

        Rect lastBounds = new Rect();

        int width_divide = Math.min(markerSize, Math.min(contentWidth, height - paddingTop - paddingBottom));
        int offset = (contentWidth - labelCount * width_divide) / (labelCount - 1);

        markers.clear();
        for (int i = 0; i < labelCount; i++) {
            Drawable drawable;
            if (i <= selectedMarkerNum - 1) {
                // newDrawable gives each marker its own instance, so setBounds on one does not
                // move the others; both template drawables must be set or this throws.
                drawable = selectedMarker.getConstantState().newDrawable();
            } else {
                drawable = unselectedMarker.getConstantState().newDrawable();
            }
            drawable.setBounds(paddingLeft, paddingTop, paddingLeft + width_divide, paddingTop + width_divide);
            lastBounds = drawable.getBounds();
            // Advances the left edge by one marker plus one gap.
            paddingLeft += offset + width_divide;
            markers.add(drawable);
        }

        int halfLineHeight = lineHeight >> 1;
        int top = lastBounds.centerY() - halfLineHeight;
        int bottom = top + lineHeight;
        Drawable firstMarker;
        Drawable lastMarker;
        Drawable sMarker;

        sMarker = markers.get(selectedMarkerNum - 1);
        firstMarker = markers.get(0);
        lastMarker = markers.get(markers.size() - 1);
        Rect frect = firstMarker.getBounds();
        Rect lrect = lastMarker.getBounds();
        Rect srect = sMarker.getBounds();
        // With the first step selected, the left line collapses to empty bounds and the right line
        // spans from the first marker to the last. Otherwise the left line runs from the first
        // marker to the selected one and the right line from the selected one to the last, passing
        // under the markers in between. In the example above with step 2, left spans x 24..125 and
        // right spans 149..375.
        if (selectedMarkerNum == 1) {
            if (progressLeftLine != null) {
                progressLeftLine.setBounds(0, 0, 0, 0);
            }
            if (progressRightLine != null) {
                progressRightLine.setBounds(frect.right, top, lrect.left, bottom);
            }
        } else {
            if (progressLeftLine != null) {
                progressLeftLine.setBounds(frect.right, top, srect.left, bottom);
            }
            if (progressRightLine != null) {
                progressRightLine.setBounds(srect.right, top, lrect.left, bottom);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progressLeftLine != null) {
            progressLeftLine.draw(canvas);
        }
        if (progressRightLine != null) {
            progressRightLine.draw(canvas);
        }
        if (unselectedMarker != null) {
            unselectedMarker.draw(canvas);
        }
        if (selectedMarker != null) {
            selectedMarker.draw(canvas);
        }

        // Each label is centered under its marker, with its baseline below the marker's bottom by
        // half the font's top-to-bottom height plus labelOffset. Example: top -20, bottom 5,
        // labelOffset 11 gives 12.5 + 11 = 23.5 px below.
        if (markers != null && markers.size() > 0) {
            for (int i = 0; i < markers.size(); i++) {
                Drawable drawable = markers.get(i);
                drawable.draw(canvas);

                Rect rect = drawable.getBounds();
                int bottom = rect.bottom;
                int centerX = rect.centerX();
                // Only the selected step's label takes selectedTextSize, while every reached
                // step's label takes selectedTextColor.
                if (i == selectedMarkerNum - 1) {
                    textPaint.setTextSize(selectedTextSize);
                } else {
                    textPaint.setTextSize(textSize);
                }

                if (i <= selectedMarkerNum- 1 ) {
                    textPaint.setColor(selectedTextColor);
                } else {
                    textPaint.setColor(textColor);
                }
                textPaint.setTextAlign(Paint.Align.CENTER);
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                float textHeight = (fm.bottom - fm.top) / 2 + labelOffset;
                float textOffset = bottom + textHeight;
                String label = labels[i];
                canvas.drawText(label, centerX, textOffset , textPaint);
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Ignores repeats and values outside 1..labels.length. The drawables are chosen during layout,
     * so it lays the markers out again before requesting a redraw.
     */
    public void setSelectMarkerNum(int num) {
        if( selectedMarkerNum != num &&
                num >= 1 &&
                num <= labels.length) {
            selectedMarkerNum = num;
            layoutMarkers();
            invalidate();
        }
    }
}

/*
 * Adds spacing above every item at or after headerCount and paints a band of one color over the
 * strip above each attached child. Positions below headerCount get no offset, so they sit flush
 * against the item before them.
 */
package cn.beldevan.nilai.decoration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ColorDividerDecoration extends RecyclerView.ItemDecoration {
    @ColorInt
    private int color;
    private int headerCount;
    private int spacing;

    /**
     * spacing is cast from float, which drops the fraction (2.9 becomes 2), and no unit conversion
     * is applied.
     */
    public ColorDividerDecoration(@ColorInt int color, int headerCount, float spacing) {
        this.color = color;
        this.headerCount = headerCount;
        this.spacing = (int) spacing;
    }

    /**
     * Same as the three-argument form, but the color is a fixed default parsed from a hex string.
     */
    public ColorDividerDecoration(int headerCount, float spacing) {
        this.color = Color.parseColor("#F3F3F3");
        this.headerCount = headerCount;
        this.spacing = (int) spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
        // Example: headerCount 2 leaves positions 0 and 1 without a top offset and gives position
        // 2 onward a top of spacing.
        int position = parent.getChildAdapterPosition(view); // item position

        if (position >= headerCount) {
            outRect.top = spacing; // item top
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {

            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            ColorDrawable drawable = new ColorDrawable(color);
            int childSize = parent.getChildCount();
            for (int i = 0; i < childSize; i++) {
                View child = parent.getChildAt(i);
                int top = child.getTop();
                // The local named bottom holds the upper edge, top - spacing, so setBounds gets
                // the band above the child in left, top, right, bottom order.
                int bottom = top - spacing;
                drawable.setBounds(left, bottom, right, top);
                drawable.draw(canvas);
            }

    }
}

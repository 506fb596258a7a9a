/*
 * Reserves a gap of spacing pixels under every item and, when color is nonzero, fills each gap
 * with that color across the list's width inside its padding. getItemOffsets makes the room and
 * onDraw paints into that same room, so both read the one spacing value.
 */
package cn.beldevan.nilai.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenteno.core.display.SystemInfo;

public class BottomDividerDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int color;

    /**
     * spacing is passed through SystemInfo.dp2px once here, while color is kept as given; color 0
     * turns off painting but still leaves the gap.
     */
    public BottomDividerDecoration(float spacing, int color) {
        this.spacing = SystemInfo.dp2px(spacing);
        this.color = color;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
        outRect.bottom = spacing;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (color == 0) {
            super.onDraw(canvas, parent, state);
        } else {

            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            ColorDrawable drawable=new ColorDrawable(color);
            int childSize = parent.getChildCount();
            for (int i = 0; i < childSize; i++) {
                View child = parent.getChildAt(i);
                // getBottom does not include the decoration offset, so top to top + spacing is
                // exactly the reserved gap.
                int top = child.getBottom();
                int bottom = top + spacing;
                drawable.setBounds(left, top, right, bottom);
                drawable.draw(canvas);
            }
        }
    }
}

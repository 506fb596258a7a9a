/*
 * Reserves room for and draws drawable dividers in a grid of spanCount columns. getItemOffsets
 * shifts every cell outside the first column right by the vertical divider's intrinsic width and
 * every cell outside the first row down by the horizontal divider's intrinsic height. onDraw then
 * paints full-height vertical strips beside the first row's children and full-width horizontal
 * strips under the first child of each row. Both drawing passes index children by attach order, so
 * they assume that order follows grid order.
 */
package cn.beldevan.nilai.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable verticalDivider;

    private Drawable horizontalDivider;

    private int spanCount;

    public GridDividerDecoration(Drawable verticalDivider, Drawable horizontalDivider, int spanCount) {
        this.verticalDivider = verticalDivider;
        this.horizontalDivider = horizontalDivider;
        this.spanCount = spanCount;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        drawVerticalDividers(c, parent);

        drawHorizontalDividers(c, parent);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Column and row come from adapter positions. Example with spanCount 3: position 4 is
        // column 1 of row 1, so it gets both a left and a top offset.
        boolean isFirstColumn = (parent.getChildAdapterPosition(view) % spanCount) == 0;
        if (!isFirstColumn) {
            outRect.left = verticalDivider.getIntrinsicWidth();
        }

        boolean isFirstRow = (parent.getChildAdapterPosition(view) < spanCount);
        if (!isFirstRow) {
            outRect.top = horizontalDivider.getIntrinsicHeight();
        }
    }

    private void drawVerticalDividers(Canvas canvas, RecyclerView parent) {

        // Only first-row children are used, and each strip runs from the top padding to the bottom
        // padding, so it also covers every row below.
        int childCount = Math.min(spanCount, parent.getChildCount());
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + verticalDivider.getIntrinsicWidth();

            verticalDivider.setBounds(left, top, right, bottom);
            verticalDivider.draw(canvas);
        }
    }

    private void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();

        // Example: 7 children with spanCount 3 give 7 / 3 = 2 dividers; 6 children give 6 / 3 - 1
        // = 1, so no divider is drawn under the last full row.
        int rowCount = childCount / spanCount;
        if (childCount % spanCount == 0) {

            rowCount = rowCount - 1;
        }

        for (int i = 0; i < rowCount; i++) {
            // Index i * spanCount is the first child of row i in attach order.
            final View child = parent.getChildAt(i * spanCount);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + horizontalDivider.getIntrinsicHeight();

            horizontalDivider.setBounds(left, top, right, bottom);
            horizontalDivider.draw(canvas);
        }
    }

}

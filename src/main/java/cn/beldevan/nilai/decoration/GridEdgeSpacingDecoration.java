/*
 * Sets grid offsets: half of spacing on one side of each cell, and a full spacing above every cell
 * below the first row. With includeEdge, position 0 gets no offsets and every later position is
 * shifted one slot before the checks.
 */
package cn.beldevan.nilai.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridEdgeSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spanCount;
    private boolean includeEdge;

    public GridEdgeSpacingDecoration(int spacing, int spanCount, boolean includeEdge) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        if (includeEdge) {
            if (position == 0) {
                return;
            }
            // Example with spanCount 3 and includeEdge: position 2 becomes 3, which counts as a
            // first-column cell, so it gets right = spacing / 2 and top = spacing.
            position += 1;
        }

        boolean isFirstColumn = (position % spanCount) == 0;
        if (!isFirstColumn) {
            outRect.left = spacing / 2;
        } else {
            outRect.right = spacing / 2;
        }

        boolean isFirstRow = (position < spanCount);
        if (!isFirstRow) {
            outRect.top = spacing;
        }
    }
}

/*
 * Sets a left offset on every item and a right offset only on the item at position spanCount - 1,
 * using two edge values cast from float with no unit conversion.
 */
package cn.beldevan.nilai.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {
    private int leftEdgeSpacing;
    private int rightEdgeSpacing;
    private int spanCount;

    public EdgeSpacingDecoration(float leftEdgeSpacing, float rightEdgeSpacing, int spanCount) {
        this.leftEdgeSpacing = (int) leftEdgeSpacing;
        this.rightEdgeSpacing = (int) rightEdgeSpacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position

        if (position == 0) {
            outRect.left = rightEdgeSpacing;
        } else {
            outRect.left = leftEdgeSpacing;
        }
        // Example: spanCount 4 gives only position 3 a right offset; every position after it keeps
        // right at zero.
        if (position == spanCount - 1) {
            outRect.right = rightEdgeSpacing;
        }
    }
}

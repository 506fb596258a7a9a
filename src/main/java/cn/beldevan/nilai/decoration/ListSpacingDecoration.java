/*
 * Gives every item half of spacing on each side, and a full spacing on top of every item after the
 * first spanCount positions.
 */
package cn.beldevan.nilai.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;

    public ListSpacingDecoration(int spanCount, float spacing) {
        this.spanCount = spanCount;
        this.spacing = (int) spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // set also resets top. With spacing 15, integer division gives 7 on each side.
        outRect.set(spacing/2,0,spacing/2,0);
        if (position >= spanCount) {
            outRect.top = spacing; // item top
        }else{
            outRect.top=0;
        }
    }
}

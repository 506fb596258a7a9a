/*
 * Sets offsets only for positions from startIndex up to but not including endIndex, laying that
 * range out as spanCount columns with spacing between columns and between rows.
 */
package cn.beldevan.nilai.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RangeSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int startIndex;
    private int endIndex;
    private int spanCount;

    public RangeSpacingDecoration(int spanCount,float spacing, int start, int end) {
        this.spanCount = spanCount;
        this.spacing = (int) spacing;
        this.startIndex = start;
        this.endIndex = end;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        if(position>=startIndex&&position<endIndex){
            // Example with start 0, spanCount 3 and spacing 8: position 1 gets left 8 and top 0,
            // while position 3 starts a row and gets only top 8.
            if((position-startIndex)%spanCount!=0){
                outRect.set(spacing,0,0,0);
            }
            if (position >= spanCount+startIndex) {
                outRect.top = spacing; // item top
            }else{
                outRect.top=0;
            }
        }
    }
}

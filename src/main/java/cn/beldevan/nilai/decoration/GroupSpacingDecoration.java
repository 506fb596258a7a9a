/*
 * Adds spacing only to positions from startIndex inclusive to endIndex exclusive, treating that
 * range as its own grid of spanCount columns. Items outside the range are left untouched.
 */
package cn.beldevan.nilai.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GroupSpacingDecoration extends RecyclerView.ItemDecoration {
    private int endIndex;
    private int spacing;
    private int startIndex;
    private int spanCount;

    public GroupSpacingDecoration(int spanCount,float spacing, int start, int end) {
        this.spanCount = spanCount;
        this.spacing = (int) spacing;
        this.startIndex = start;
        this.endIndex = end;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // Example with start 4, spanCount 2 and spacing 10: position 5 gets left 10 and top 0,
        // while position 6 starts a row and gets top 10 with no left offset.
        if(position>=startIndex&&position<endIndex){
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

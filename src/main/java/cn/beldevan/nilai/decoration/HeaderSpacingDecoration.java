/*
 * Adds spacing above every item after a leading run of positions, and the length of that run is
 * fixed in the constructor.
 */
package cn.beldevan.nilai.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HeaderSpacingDecoration extends RecyclerView.ItemDecoration {
    private int headerCount;
    private int spacing;

    public HeaderSpacingDecoration(int headerCount, float spacing) {
        this.headerCount = headerCount + 2; // two more leading items beyond the headers get no top spacing
        this.spacing = (int) spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position

        // Example: headerCount 1 is stored as 3, so positions 0 to 2 get no top offset and
        // position 3 onward gets spacing.
        if (position >= headerCount) {
            outRect.top = spacing; // item top
        }
    }
}

/*
 * Gives every item a right offset of spacing, converted once in the constructor through
 * SystemInfo.dp2px, so the last item also has that space after it.
 */
package cn.beldevan.nilai.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenteno.core.display.SystemInfo;

public class EndSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public EndSpacingDecoration(float spacing) {
        this.spacing = SystemInfo.dp2px(spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
        outRect.right = spacing;
    }
}

/*
 * Every constructor passes its arguments straight to GridLayoutManager, so it can be built from
 * XML attributes or in code with a span count and orientation.
 */
package cn.beldevan.nilai.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

/**
 * A GridLayoutManager that overrides only canScrollVertically(), which always returns false here.
 */
public class FullGridLayoutManager extends GridLayoutManager {
    public FullGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FullGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public FullGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * With vertical scrolling refused, a vertical RecyclerView using this manager does not scroll
     * itself; horizontal scrolling keeps the inherited behavior.
     */
    @Override
    public boolean canScrollVertically() {
        return false;
    }
}

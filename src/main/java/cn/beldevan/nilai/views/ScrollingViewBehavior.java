/*
 * A CoordinatorLayout behavior whose nested-scroll callback only logs the class names of the child
 * and the scrolling target; it moves no view and keeps no state.
 */
package cn.beldevan.nilai.views;

import android.support.design.widget.CoordinatorLayout;
import android.util.Log;
import android.view.View;

public class ScrollingViewBehavior extends CoordinatorLayout.Behavior<View> {

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        Log.d("ScrollingViewBehavior", "child->" + child.getClass().getSimpleName() + "  target->" + target.getClass().getSimpleName());
    }

}

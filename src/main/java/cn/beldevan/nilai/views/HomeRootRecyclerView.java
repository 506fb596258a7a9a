/*
 * Outer RecyclerView that takes over a touch stream from its children only when two checks agree.
 * RecyclerView's own logic must want to intercept, and a GestureDetector must judge the latest
 * scroll step steep and large enough. Flatter drags are therefore left to the nested children.
 */
package cn.beldevan.nilai.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * @描述 首页根RecyclerView控件
 */

public class HomeRootRecyclerView extends RecyclerView {

    /**
     * Measured in degrees from the horizontal.
     */
    private static final double angleThreshold = 60d;

    private int touchSlop;

    private GestureDetector gestureDetector;

    public HomeRootRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGesture(context);
    }

    public HomeRootRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGesture(context);
    }

    public HomeRootRecyclerView(Context context) {
        super(context);
        initGesture(context);
    }

    private void initGesture(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new ScrollGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean superIntercept = super.onInterceptTouchEvent(ev);
        // Both calls run before they are combined, so the detector sees every event even when
        // super declines. ACTION_DOWN yields false because onDown is not overridden.
        boolean steepScroll = gestureDetector.onTouchEvent(ev);
        return superIntercept && steepScroll;
    }

    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        float lastDistanceY;

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // For example, distanceX 3 and distanceY 10 give atan2(10, 3), about 73°, which is
            // above 60°.
            double angle = Math.atan2(Math.abs(distanceY), Math.abs(distanceX)) * 180d / Math.PI;
            // This is the change in distanceY between consecutive onScroll calls, not the step
            // itself. Steps of 20 and then 30 give 10, which passes a touchSlop of 8.
            // lastDistanceY carries over from one gesture to the next.
            int disY = (int) Math.abs(distanceY - lastDistanceY);
            lastDistanceY = distanceY;
            return angle > angleThreshold && disY > touchSlop;
        }

    }

}

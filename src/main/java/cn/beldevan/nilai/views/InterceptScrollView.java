/*
 * Lets a ScrollView claim mostly vertical drags from its children. While a gesture is in progress,
 * each move event it sees before its children goes to a GestureDetector. The detector's onScroll
 * callback decides whether to intercept from the drag angle and from how much the vertical step
 * changed since the previous callback.
 */
package cn.beldevan.nilai.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class InterceptScrollView extends ScrollView {

    /**
     * The angle is in degrees from the horizontal, so a value above 60 counts as mostly vertical.
     */
    private static final double angleThreshold = 60;

    private int touchSlop;
    private GestureDetector gestureDetector;

    public InterceptScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public InterceptScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InterceptScrollView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new ScrollListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only ACTION_MOVE reaches the detector. Every other action, including ACTION_DOWN, gets
        // ScrollView's default interception.
        switch (event.getAction()){
            case MotionEvent.ACTION_MOVE:
                return gestureDetector.onTouchEvent(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    // Intercepts mostly vertical scrolls that moved further than the touch slop
    class ScrollListener extends GestureDetector.SimpleOnGestureListener{
        /**
         * Holds the distanceY of the previous onScroll call. It starts at 0 and is never reset
         * between gestures.
         */
        float lastY;
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The absolute values keep the angle between 0 and 90. For example, distanceX 10 and
            // distanceY 20 give atan2(20, 10) of about 63.4 degrees, which passes the threshold.
            double angle = Math.atan2(Math.abs(distanceY), Math.abs(distanceX)) * 180 / Math.PI;
            // This compares two consecutive scroll steps rather than the total distance moved.
            // Steps of 5 then 30 give dy 25, which is then checked against the touch slop.
            int dy = (int) Math.abs(distanceY - lastY);
            boolean r = (angle > angleThreshold && dy > touchSlop);
            lastY = distanceY;
            return r;
        }
    }

}

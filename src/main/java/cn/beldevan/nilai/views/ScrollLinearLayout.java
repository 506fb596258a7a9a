/*
 * Lets a vertical drag collapse or reveal the history header before the rest of the content moves.
 * onFinishInflate finds the history and bottom children and registers for global layout, and
 * onGlobalLayout records the header's measured height. dispatchTouchEvent uses that height as the
 * limit when it shifts the header's top margin between 0 and minus that height. Touch moves are
 * consumed while the header is between the two limits and passed to the children once it reaches
 * one; isScrolled reports whether the last shifting step was longer than six pixels.
 */
package cn.beldevan.nilai.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import cn.beldevan.nilai.R;

public class ScrollLinearLayout extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private View historyLayout;

    private View bottomLayout;

    /**
     * Y of the previous touch event; each move measures its step from here and then overwrites it,
     * even when the event goes on to the children.
     */
    private float lastY;

    private float downY;

    /**
     * Measured header height; it stays 0 until the first global layout, and while it is 0 both
     * limits are 0, so a header with top margin 0 passes every move through.
     */
    private int historyHeight;

    private boolean scrolled;

    public ScrollLinearLayout(Context context) {
        super(context);
    }

    public ScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScrollLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Moves the history header up or down by changing its top margin and
     * consumes the move event until the header is fully collapsed or expanded.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean result;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                scrolled = false;
                result = super.dispatchTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float moveY = ev.getY();
                // Positive dy means the finger moved up. Example: lastY 400 and moveY 388 give dy
                // 12, which hides 12 more pixels of the header.
                float dy = lastY - moveY;
                lastY = moveY;
                if (dy > 0) {
                    LinearLayout.LayoutParams params = (LayoutParams) historyLayout.getLayoutParams();
                    if (params.topMargin == -historyHeight) {
                        scrolled = false;
                        result = super.dispatchTouchEvent(ev);
                        break;
                    }
                    // The compound assignment truncates the float result to int, so a margin of 0
                    // and dy of 12.5 give -12; the clamp below stops it at -historyHeight.
                    params.topMargin -= dy;
                    if (params.topMargin < -historyHeight) {
                        params.topMargin = -historyHeight;
                    }
                    // Margin changes take effect on the next layout pass, which is requested here
                    // through the bottom view.
                    bottomLayout.requestLayout();
                    // Only a single step longer than 6 pixels marks a drag; slower moves still
                    // shift the header but leave scrolled false.
                    if (dy > 6) {
                        scrolled = true;
                    }
                    // Returning true without calling super keeps this step away from the children.
                    result = true;
                } else if (dy < 0) {
                    LinearLayout.LayoutParams params = (LayoutParams) historyLayout.getLayoutParams();
                    if (params.topMargin == 0) {
                        scrolled = false;
                        result = super.dispatchTouchEvent(ev);
                        break;
                    }
                    params.topMargin -= dy;
                    if (params.topMargin > 0) {
                        params.topMargin = 0;
                    }
                    bottomLayout.requestLayout();
                    if (dy < -6) {
                        scrolled = true;
                    }
                    result = true;
                } else {
                    result = super.dispatchTouchEvent(ev);
                }
                break;
            default:
                result = super.dispatchTouchEvent(ev);
        }
        return result;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both ids must exist among the inflated children, since the touch and layout code use
        // these views without null checks.
        historyLayout = findViewById(R.id.layout_history);
        bottomLayout = findViewById(R.id.layout_bottom);
        historyLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public boolean isScrolled() {
        return scrolled;
    }

    @Override
    public void onGlobalLayout() {
        historyHeight = historyLayout.getMeasuredHeight();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

}

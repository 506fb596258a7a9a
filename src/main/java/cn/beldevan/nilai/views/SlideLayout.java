/*
 * Builds a list row that can slide its content sideways to reveal a radio button. Construction
 * inserts the radio button as child 0. The next child is what setOpened animates along x between 0
 * and 64 dp. While the row is open, a touch-down is intercepted by the layout itself instead of
 * going to its children.
 */
package cn.beldevan.nilai.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import cn.beldevan.nilai.R;

import com.zenteno.core.display.SystemInfo;

public class SlideLayout extends RelativeLayout {

    private SlideGestureListener gestureListener;
    private boolean opened;

    /**
     * Converted once, when the class is initialised, and shared by all instances.
     */
    final static int slideDistance = SystemInfo.dp2px(64);

    public SlideLayout(Context context) {
        super(context);
        init(context);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        gestureListener = new SlideGestureListener();
        // The button is neither focusable nor clickable, so it only shows state. Adding it at
        // index 0 makes the first inflated child index 1.
        RadioButton rb = new RadioButton(context);
        rb.setFocusable(false);
        rb.setClickable(false);
        rb.setButtonDrawable(R.drawable.selector_radio_btn_normal);
        rb.setId(R.id.wish_list_item_rb);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = SystemInfo.dp2px(20);
        lp.addRule(CENTER_VERTICAL);
        addView(rb, 0, lp);
    }

    /**
     * The last animator started. It is kept so that a change in direction while it runs can
     * reverse it.
     */
    ObjectAnimator animator;
    public void setOpened(boolean opened){
        View v = getChildAt(1);
        if (v != null){
            boolean changed = this.opened != opened;
            this.opened = opened;
            // A running animation is reversed only when the requested state differs from the
            // stored one. Repeating the same request lets it finish.
            if (animator != null && animator.isRunning()){
                if (changed) animator.reverse();
            }else if (opened && v.getX() == 0){
                float start = 0;
                float end = slideDistance;
                animator = ObjectAnimator.ofFloat(v, "x", start, end);
                animator.start();
            }else if (!opened && v.getX() == slideDistance){
                float start = slideDistance;
                float end = 0;
                animator = ObjectAnimator.ofFloat(v, "x", start, end);
                animator.start();
            }
        }
    }

    /**
     * Its onContextClick is called directly from onInterceptTouchEvent, not through a
     * GestureDetector. It ignores the event and reports whether the row is open.
     */
    class SlideGestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onContextClick(MotionEvent motionEvent) {
            return opened;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The non-short-circuit | makes sure the parent's interception still runs on ACTION_DOWN
        // while the row is open.
        return ev.getAction() == MotionEvent.ACTION_DOWN
                ?
                super.onInterceptTouchEvent(ev) | gestureListener.onContextClick(ev)
                :
                super.onInterceptTouchEvent(ev);
    }
}

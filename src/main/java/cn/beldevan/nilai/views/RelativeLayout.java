/*
 * A RelativeLayout that treats a large change in its height as the soft keyboard opening or
 * closing. onSizeChanged compares the new height with the old one and calls onPrimary when it
 * shrinks or onSecondary when it grows.
 */
package cn.beldevan.nilai.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import cn.beldevan.nilai.listener.ActionCallback;

/**
 * 能通知软键盘弹出（onPrimary）和收起（onSecondary）的RelativeLayout
 */
public class RelativeLayout extends android.widget.RelativeLayout {
    private ActionCallback keyboardChangeListener;

    public RelativeLayout(Context context) {
        super(context);
    }

    public RelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnKeyboardChangeListener(ActionCallback listener) {
        this.keyboardChangeListener = listener;
    }

    /**
     * 高度变小超过屏幕高度的1/4视为键盘弹出，变大超过1/4视为键盘收起
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An old height of 0 is the first layout, not a keyboard change.
        if (keyboardChangeListener == null || oldh == 0) {
            return;
        }
        // For example, on a 1920 px screen the threshold is 480; shrinking from 1800 to 1000 is an
        // 800 px drop, so onPrimary is called.
        int threshold = getResources().getDisplayMetrics().heightPixels / 4;
        if (oldh - h > threshold) {
            keyboardChangeListener.onPrimary();
        } else if (h - oldh > threshold) {
            keyboardChangeListener.onSecondary();
        }
    }
}

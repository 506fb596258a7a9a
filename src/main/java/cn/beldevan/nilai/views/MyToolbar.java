/*
 * Toolbar that, on API 19 or above with both bits of 0x500 set in the window's system UI
 * visibility, adds the system status bar height to its own height and pads its top by the same
 * amount. It does this once, on the first layout pass.
 */
package cn.beldevan.nilai.views;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

import cn.beldevan.nilai.R;

public class MyToolbar extends Toolbar {

    /**
     * Guards onLayout so the height is added only once; without it, every layout pass would add
     * the status bar height again.
     */
    private boolean paddingApplied;


    public MyToolbar(Context context) {
        this(context, null);
    }

    public MyToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public MyToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Update the padding and height, if we haven't already
        if (!paddingApplied) {

            if ((Build.VERSION.SDK_INT >= 19) && ((getWindowSystemUiVisibility() & 0x500) == 0x500)) {
                // Update the padding with the status bar height
                final int statusBarHeight = getStatusBarHeight();
                // Uses the height just laid out by super.onLayout, e.g. 56 px plus a 24 px status
                // bar gives 80 px.
                getLayoutParams().height = getHeight() + statusBarHeight;
                setPadding(0, statusBarHeight, 0, 0);
            }
            paddingApplied = true;
        }
    }

    /**
     * Reads the platform's status_bar_height dimension from system resources; getIdentifier yields
     * 0 when it is missing, so the method returns 0 and no extra padding or height is added.
     */
    private int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return (resourceId > 0) ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}

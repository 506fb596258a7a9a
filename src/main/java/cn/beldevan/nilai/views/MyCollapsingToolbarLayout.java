/*
 * Collapsing toolbar layout that, on its first layout pass only, checks two things: the API level
 * is above 20, and both bits of 0x500 are set in the window's system UI visibility. If both hold,
 * it sets the superclass's private field "d" to null by reflection, then lets the normal layout
 * run.
 */
package cn.beldevan.nilai.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.AttributeSet;

import java.lang.reflect.Field;

public class MyCollapsingToolbarLayout extends CollapsingToolbarLayout {

    /**
     * Set after the first onLayout call, so the check and the reflective write happen once per
     * instance, whether or not the conditions matched.
     */
    private boolean insetsHandled;

    public MyCollapsingToolbarLayout(Context context) {
        this(context, null);
    }

    public MyCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(19)
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!insetsHandled) {
            if ((Build.VERSION.SDK_INT > 20) && ((getWindowSystemUiVisibility() & 0x500)==0x500)) {
                // Clear the stored window insets so the layout does not apply them again
                try {
                    // Looks up field "d" declared on CollapsingToolbarLayout itself; if it is
                    // absent or cannot be written, the stack trace is printed and layout carries
                    // on unchanged.
                    Field field = CollapsingToolbarLayout.class.getDeclaredField("d");
                    field.setAccessible(true);
                    field.set(this, null);
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            insetsHandled = true;
        }
        super.onLayout(changed, l, t, r, b);
    }

}

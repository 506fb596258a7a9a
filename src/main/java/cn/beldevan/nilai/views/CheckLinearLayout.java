/*
 * A LinearLayout that acts as a checkable tile: clicking it checks it, restyles its first two
 * children and tells one OnCheckedChangeListener. The view listens to its own clicks, and
 * setOnClickListener is overridden so outside code cannot replace that. On its own it only moves
 * from unchecked to checked; unchecking comes through setChecked, as CheckGroupLinearLayout does
 * for the other items.
 */
package cn.beldevan.nilai.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.display.SystemInfo;

import java.util.ArrayList;
import java.util.List;

public class CheckLinearLayout extends LinearLayout implements View.OnClickListener, Checkable {

    public CheckLinearLayout(Context context) {
        super(context);
        initAttributes(context, null);

    }

    public CheckLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CheckLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CheckLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    private boolean checked;
    private OnCheckedChangeListener listener;

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // The initial state comes from android:checked in XML, read by namespace and name;
            // code-built instances start unchecked. Only the field is set here, without calling
            // updateStyle.
            checked = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "checked", false);
        }
        // super is used because this class's setOnClickListener ignores its argument.
        super.setOnClickListener(this);
    }

    /**
     * Expects the first two children to be TextViews; checked gives both white text on a filled
     * rounded background, unchecked gives blue and grey text on the framed background resource.
     */
    private void updateStyle() {
        if (checked) {
            ((TextView)getChildAt(0)).setTextColor(0xffffffff);
            ((TextView)getChildAt(1)).setTextColor(0xffffffff);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(0xff00aafc);
            drawable.setCornerRadius(SystemInfo.dp2px(2));
            setBackgroundDrawable(drawable);
        } else {
            ((TextView)getChildAt(0)).setTextColor(0xff00aafc);
            ((TextView)getChildAt(1)).setTextColor(0xff9e9e9e);
            setBackgroundResource(R.drawable.bg_tg_frame_blue);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same state is a no-op. This path never calls the listener, which the group
        // depends on.
        if (this.checked != checked) {
            this.checked = checked;
            updateStyle();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // Goes through onClick, so toggle only checks an unchecked item and leaves a checked one
        // as it is.
        onClick(this);
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/views/CheckLinearLayout", "onClick",
                "onClick(Landroid/view/View;)V");
        // A tap on a checked item changes nothing and sends no event; the listener hears only the
        // switch to checked, always with true.
        if (!checked) {
            checked = !checked;
            updateStyle();
            if (listener != null) {
                listener.onCheckChanged(this, checked);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // should not allow to do this
    }

    public interface OnCheckedChangeListener {
        public void onCheckChanged(CheckLinearLayout buttonView, boolean isChecked);
    }
}

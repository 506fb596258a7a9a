/*
 * Makes the CheckLinearLayout views nested anywhere inside it act as one single-choice group.
 * After inflation it walks its child tree once, records each CheckLinearLayout and registers
 * itself as that item's listener. When an item reports it became checked, the others are unchecked
 * and the group listener hears which item and id won.
 */
package cn.beldevan.nilai.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class CheckGroupLinearLayout extends LinearLayout implements CheckLinearLayout.OnCheckedChangeListener {

    public CheckGroupLinearLayout(Context context) {
        super(context);
    }

    public CheckGroupLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckGroupLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CheckGroupLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private OnGroupCheckedChangeListener listener;
    private List<CheckLinearLayout> checkLayouts = new ArrayList<>();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children present at inflation are collected; items added later are not part of the
        // group.
        collectCheckLayouts(this);
    }

    @Override
    public void onCheckChanged(CheckLinearLayout checkLayout, boolean isChecked) {
        // Unchecked reports are ignored. Unchecking the others goes through setChecked, which does
        // not call the listener, so this loop never re-enters itself.
        if (isChecked) {
            for (CheckLinearLayout layout: checkLayouts) {
                if (layout != checkLayout) {
                    layout.setChecked(!isChecked);
                }
            }
            if (listener != null) {
                // The id passed is the item's view id, View.NO_ID when the layout gives none.
                listener.onGroupChecked(checkLayout, checkLayout.getId());
            }
        }
    }

    public void setOnCheckedChangeListener(OnGroupCheckedChangeListener listener) {
        this.listener = listener;
    }

    private void collectCheckLayouts(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            // A CheckLinearLayout is not searched further, so items nested inside another item are
            // not collected.
            if (child instanceof CheckLinearLayout) {
                checkLayouts.add((CheckLinearLayout) child);
                ((CheckLinearLayout) child).setOnCheckedChangeListener(this);
            } else if (child instanceof ViewGroup) {
                collectCheckLayouts((ViewGroup) child);
            }
        }
    }

    public interface OnGroupCheckedChangeListener {
        public void onGroupChecked(CheckLinearLayout layout, int id);
    }
}

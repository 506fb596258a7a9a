/*
 * A RadioGroup that reports the checked button itself instead of its id. It does this by
 * installing its own change listener on the superclass.
 */
package cn.beldevan.nilai.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

/**
 * 回调选中按钮本身的RadioGroup
 */
public class RadioGroupReal extends RadioGroup {
    private OnCheckedListener checkedListener;

    public RadioGroupReal(Context context) {
        this(context, null);
    }

    public RadioGroupReal(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This uses the superclass listener slot; a later setOnCheckedChangeListener call would
        // replace it and stop onChecked from being called.
        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                CompoundButton button = (CompoundButton) findViewById(checkedId);
                // clearCheck reports id -1, which finds no button, so clearing the selection never
                // reaches the listener.
                if (checkedListener != null && button != null && button.isChecked()) {
                    checkedListener.onChecked(button);
                }
            }
        });
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        this.checkedListener = listener;
    }

    public interface OnCheckedListener {
        void onChecked(CompoundButton radioButton);
    }
}

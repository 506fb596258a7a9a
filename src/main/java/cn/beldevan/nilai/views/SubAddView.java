/*
 * A counter with minus and plus buttons that keeps an integer between 0 and maxNum. A tap moves it
 * by one and a long press by ten, clamped at the ends. After either, the buttons are enabled or
 * disabled for the new value and the listener receives it. setNormalNum sets the value without
 * notifying the listener.
 */
package cn.beldevan.nilai.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.beldevan.nilai.R;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

public class SubAddView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    private OnNumChangeListener numChangeListener;

    private ImageView subButton;
    private ImageView addButton;
    /**
     * Upper bound for num; plus is disabled once num reaches it.
     */
    private int maxNum = Integer.MAX_VALUE;
    private int num = 0;

    public SubAddView(Context context) {
        super(context);
        initView();
    }

    public SubAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SubAddView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
        this.numChangeListener = onNumChangeListener;
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_sub_add, this);

        subButton = (ImageView) view.findViewById(R.id.iv_sub);
        subButton.setOnClickListener(this);
        subButton.setOnLongClickListener(this);

        addButton = (ImageView) view.findViewById(R.id.iv_add);
        addButton.setOnClickListener(this);
        addButton.setOnLongClickListener(this);

        // Starting at zero disables the minus button.
        setNormalNum(0);
    }

    public void setNormalNum(int num) {
        this.num = num;
        updateButtons();
    }

    /**
     * Minus is enabled only above 0 and plus only below maxNum, and these enabled states are what
     * stop taps from pushing num past either end.
     */
    private void updateButtons() {
        Log.d("SubAddView", "" + num);
        addButton.setEnabled(num < maxNum);
        subButton.setEnabled(num > 0);
    }

    void notifyListener() {
        if (numChangeListener != null) {
            numChangeListener.onNumChanged(this, num);
        }
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/views/SubAddView", "onClick",
                "onClick(Landroid/view/View;)V");
        if (v.getId() == R.id.iv_add) {
            if (num < maxNum) {
                num++;
            }
        } else if (v.getId() == R.id.iv_sub) {
            // There is no lower check here, because updateButtons disables the minus button at 0
            // and a disabled button receives no tap.
            num--;
        }
        updateButtons();
        notifyListener();
    }

    @Override
    public boolean onLongClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/views/SubAddView", "onLongClick",
                "onLongClick(Landroid/view/View;)Z");
        if (v.getId() == R.id.iv_add) {
            // Adds ten but caps at maxNum, e.g. num 5 with maxNum 12 gives 12; subtracting ten
            // floors at 0, e.g. 7 gives 0.
            if (num + 10 < maxNum) {
                num += 10;
            } else {
                num = maxNum;
            }
        } else if (v.getId() == R.id.iv_sub) {
            if (num - 10 <= 0) {
                num = 0;
            } else {
                num -= 10;
            }
        }
        updateButtons();
        notifyListener();
        // Returning true consumes the long press, so the plain click doesn't also fire.
        return true;
    }

    public interface OnNumChangeListener {
        void onNumChanged(View view, int num);
    }
}

/*
 * A bottom commit button that wraps a single TextView from an inflated layout. Its text comes from
 * the first styled attribute or from setText. The shorter constructors chain into the
 * three-argument one. Click listeners and the enabled state go to the inner text view, not to the
 * container.
 */
package cn.beldevan.nilai.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.ResourceIds;

public class BottomButton extends RelativeLayout {

    private TextView commitView;

    public BottomButton(Context context) {
        this(context, null);
    }

    public BottomButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BottomButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View view = inflate(context, R.layout.bottom_button, this);
        commitView = (TextView) view.findViewById(R.id.tv_commit);

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.styleable.BottomButton);
            // Index 0 of the styleable is the button text; an empty or missing value keeps the
            // layout's own text.
            String text = array.getString(0);

            if (!TextUtils.isEmpty(text)) {
                commitView.setText(text);
            }
            array.recycle();
        }
    }

    /**
     * 设置按钮文字
     */
    public void setText(String text) {
        commitView.setText(text);
    }

    /**
     * 设置点击事件
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        // Super is not called, so only the inner text view receives clicks; the container gets no
        // listener.
        findViewById(R.id.tv_commit).setOnClickListener(l);
    }

    /**
     * 设置按钮能否点击
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Only the inner text view is disabled; the RelativeLayout's own enabled state stays as it
        // was.
        findViewById(R.id.tv_commit).setEnabled(enabled);
    }
}

/*
 * A title bar built from an inflated layout with a centered title, an optional right image button
 * and an optional right text button. Every constructor funnels into initView, which looks up the
 * child views once and keeps them in fields that the setters use. XML attributes can set the title
 * and make the right button or right text visible. The overridden setOnClickListener shares one
 * listener among the back button, right button, right text and title.
 */
package cn.beldevan.nilai.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.ResourceIds;

import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

public class ActionToolBar extends RelativeLayout {

    private ImageButton rightButton;
    private TextView rightTextView;
    private TextView titleView;

    public ActionToolBar(Context context) {
        super(context);
        initView(context, null);

    }

    public ActionToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ActionToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ActionToolBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * 初始化View
     */
    private void initView(Context context, AttributeSet attrs) {
        // Passing this as the root attaches the layout to the bar, so the returned view is the bar
        // itself and the lookups search its children.
        View view = inflate(context, R.layout.action_tool_bar, this);
        titleView = (TextView) ViewFinder.findView(view, R.id.tv_action_bar_title);
        rightButton = (ImageButton) ViewFinder.findView(view, R.id.btn_right);
        rightTextView = (TextView) ViewFinder.findView(view, R.id.btn_right_text);

        if (attrs != null) {
            // Attributes are read by index: 0 is the title, 2 the right-button drawable and 3 the
            // right-button text. Index 1 is not read here.
            TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.styleable.ActionToolBar);
            String text = array.getString(0);
            // An empty title keeps the layout's text. The right text below is only checked for
            // null, so an empty string still makes it visible.
            if (StringUtils.isNotEmpty(text)) {
                titleView.setText(text);
            }
            Drawable drawable = array.getDrawable(2);
            if (drawable != null) {
                rightButton.setImageDrawable(drawable);
                rightButton.setVisibility(View.VISIBLE);
            }
            text = array.getString(3);
            if (text != null) {
                rightTextView.setText(text);
                rightTextView.setVisibility(View.VISIBLE);
            }
            // The TypedArray goes back to the framework pool and must not be used after this.
            array.recycle();
        }
    }

    /**
     * 设置中间标题
     */
    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    /**
     * 返回title的TextView
     */
    public TextView getTitleTextView() {
        return this.titleView;
    }

    /**
     * 设置中间标题和icon
     *
     * @param title     标题
     * @param iconResId 标题右侧图标
     * @param padding   图标与文字的间距
     */
    public void setTitleWithIcon(String title, int iconResId, int padding) {
        this.titleView.setText(title);
        // Places the icon at its intrinsic size to the right of the title; a resId of 0 removes
        // any right drawable.
        this.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResId, 0);
        this.titleView.setCompoundDrawablePadding(padding);
    }

    /**
     * 设置右侧按钮文本
     */
    public void setRightButtonText(String text) {
        // Only changes the text; call setRightButtonTextVisible to show it if XML did not.
        rightTextView.setText(text);
    }

    /**
     * 设置文本颜色
     */
    public void setRightButtonTextColor(int color) {
        rightTextView.setTextColor(color);
    }

    /**
     * 设置右侧icon
     */
    public void setRightButtonResource(@DrawableRes int resId) {
        // Does not change visibility; use setRightButtonVisible to show the button.
        rightButton.setImageResource(resId);
    }

    /**
     * 设置文本按钮可见性
     */
    public void setRightButtonTextVisible(int visibility) {
        rightTextView.setVisibility(visibility);
    }

    /**
     * 设置图标按钮可见性
     */
    public void setRightButtonVisible(int visibility) {
        rightButton.setVisibility(visibility);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Super is not called, so the bar itself gets no listener. The same listener goes on four
        // children, so it must tell clicks apart with View.getId().
        findViewById(R.id.btn_back).setOnClickListener(l);
        findViewById(R.id.btn_right).setOnClickListener(l);
        findViewById(R.id.btn_right_text).setOnClickListener(l);
        findViewById(R.id.tv_action_bar_title).setOnClickListener(l);
    }
}

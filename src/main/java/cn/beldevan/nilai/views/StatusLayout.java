/*
 * Switches between a built-in status page and the caller's content. The status page is added in
 * the constructor, before any children declared in XML, so it is child 0 and the first declared
 * child is child 1. Each show method except showContent first sets which parts of the status page
 * are visible (the loading animation, or the icon, message and refresh button) and then flips to
 * child 0. showContent stops the animation and flips to child 1.
 */
package cn.beldevan.nilai.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.beldevan.nilai.R;

import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.ViewFinder;

public class StatusLayout extends ViewFlipper {

    private View statusLayout;
    private ImageView loadingView;
    private TextView messageView;
    private ImageView statusIcon;
    private View refreshButton;

    private AnimationDrawable loadingAnimation;

    public StatusLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View view = View.inflate(context, R.layout.view_status_layout, null);
        addView(view);

        loadingView = ViewFinder.findView(view, R.id.iv_loading);
        statusLayout = view.findViewById(R.id.layout_status);

        // The drawable of iv_loading must be an AnimationDrawable, or this cast fails while the
        // view is being built.
        loadingAnimation = (AnimationDrawable) loadingView.getDrawable();
        statusIcon = ViewFinder.findView(view, R.id.iv_status);
        messageView = ViewFinder.findView(view, R.id.tv_message);
        refreshButton = view.findViewById(R.id.btn_refresh);
    }

    private void showStatusView() {
        // Stops the animation before hiding it, so showContent and the other states leave none
        // running.
        loadingAnimation.stop();
        loadingView.setVisibility(GONE);
        statusLayout.setVisibility(VISIBLE);
    }

    public void showLoading() {
        statusLayout.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        loadingAnimation.start();
        setDisplayedChild(0);
    }

    public void showFailure() {
        showStatusView();
        statusIcon.setImageResource(R.drawable.ic_status_layout_failure);
        messageView.setText(R.string.status_message_failure);
        refreshButton.setVisibility(VISIBLE);
        setDisplayedChild(0);
    }

    public void showEmpty() {
        showStatusView();
        statusIcon.setImageResource(R.drawable.ic_status_layout_empty_data);
        messageView.setText(R.string.status_message_data_empty);
        // Empty data offers no refresh button, unlike the failure and no-network states.
        refreshButton.setVisibility(GONE);
        setDisplayedChild(0);
    }

    public void showNoNetwork() {
        showStatusView();
        statusIcon.setImageResource(R.drawable.ic_status_layout_no_network);
        messageView.setText(R.string.status_message_not_network);
        refreshButton.setVisibility(VISIBLE);
        setDisplayedChild(0);
    }

    public void showContent() {
        showStatusView();
        setDisplayedChild(1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // When SystemInfo.debug is set, the view starts on the content instead of child 0.
        if (SystemInfo.debug) {
            showContent();
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Redirects listeners to the refresh button, so clicks elsewhere on the layout don't reach
        // them.
        refreshButton.setOnClickListener(l);
    }

}

/*
 * Applies window styling that each subclass picks by overriding four hook methods. onCreate reads
 * the full-screen, transparent-status and status-color hooks to set window flags or the bar color.
 * onContentChanged applies the fits-system-windows hook to the root of the inflated layout.
 */
package com.zenteno.core.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Transparency wins over a color, so getStatusBarColor is not consulted when
        // isStatusBarTransparent returns true. setStatusBarColor exists only from API 21, so older
        // devices keep the theme color.
        if (isStatusBarTransparent()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (getStatusBarColor() != 0 && Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getStatusBarColor());
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // This runs after each setContentView. The first child of android.R.id.content is the
        // subclass's own layout; when there are no children, nothing is changed.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(isFitsSystemWindows());
        }
    }

    /**
     * 内容布局是否为系统栏留出空间
     */
    public boolean isFitsSystemWindows() {
        return true;
    }

    /**
     * 是否全屏显示（隐藏状态栏）
     */
    public boolean isFullScreen() {
        return false;
    }

    /**
     * 状态栏颜色，0 表示保持主题颜色
     */
    public int getStatusBarColor() {
        return 0;
    }

    /**
     * 状态栏是否透明
     */
    public boolean isStatusBarTransparent() {
        return false;
    }
}

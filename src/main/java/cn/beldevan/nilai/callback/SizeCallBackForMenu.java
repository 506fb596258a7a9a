/*
 * Supplies page sizes to a sliding menu: onGlobalLayout stores the menu button's measured width
 * plus a margin, and getViewSize narrows page 0 by that amount.
 */
package cn.beldevan.nilai.callback;

import android.widget.ImageView;

import cn.beldevan.nilai.utils.Constants;

/**
 * 侧滑菜单的尺寸：菜单页（第 0 页）宽度为屏宽减去菜单按钮宽度和左边距，其余页占满屏
 */
public class SizeCallBackForMenu implements SizeCallBack {

    private ImageView menuButton;
    private int menuButtonWidth;

    public SizeCallBackForMenu(ImageView menuButton) {
        this.menuButton = menuButton;
    }

    @Override
    public void onGlobalLayout() {
        menuButtonWidth = menuButton.getMeasuredWidth() + Constants.leftmenumargin;
    }

    /**
     * @param index 页序号
     * @param dims  输出：该页的宽、高
     */
    @Override
    public void getViewSize(int index, int w, int h, int[] dims) {
        // Example: w 1080 and a stored width of 200 give page 0 a width of 880; before
        // onGlobalLayout the stored width is 0, so page 0 is full width.
        dims[0] = index == 0 ? w - menuButtonWidth : w;
        dims[1] = h;
    }
}

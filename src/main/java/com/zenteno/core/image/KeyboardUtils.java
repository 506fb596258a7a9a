/*
 * Shows and hides the soft keyboard through the system InputMethodManager, and can make any touch
 * on a view dismiss it; the aliases and hide all route to hideKeyboard or showKeyboard.
 */
package com.zenteno.core.image;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘工具
 */
public class KeyboardUtils {

    /**
     * 收起view所在窗口的软键盘
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any attached view in the same window works here, because the token identifies the window
        // rather than the focused field.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 输入框获得焦点并弹出软键盘
     */
    public static void showKeyboard(EditText editText) {
        // A view that is not focusable ignores requestFocus, so focusability is forced before
        // asking for focus and the keyboard.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(View view) {
        hideKeyboard(view);
    }

    public static void showSoftInput(EditText editText) {
        showKeyboard(editText);
    }

    /**
     * 收起软键盘并清除输入框焦点
     */
    public static void hide(EditText editText) {
        hideKeyboard(editText);
        editText.clearFocus();
    }

    /**
     * 触摸view时收起软键盘，不消费触摸事件
     */
    public static void hideOnTouch(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                // Returning false leaves the touch unconsumed, so the view still gets its clicks
                // and scrolls; this replaces any touch listener already set on the view.
                return false;
            }
        });
    }
}

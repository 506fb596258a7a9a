/*
 * Displays a text view's content in upper case without changing the underlying text.
 */
package cn.beldevan.nilai.views;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

/**
 * 输入内容按大写显示
 */
public class AllCapsTransformation implements TransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // Locale.US keeps the result the same on devices with locales that have special case
        // rules, such as Turkish.
        return source == null ? null : source.toString().toUpperCase(Locale.US);
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }
}

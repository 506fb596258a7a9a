/*
 * Wraps findViewById so the result is cast to whatever view type the caller assigns it to, and
 * builds state-based text colors and drawables from values and resource ids. The color and image
 * helpers add one entry for each non-zero state, then a catch-all normal entry last, because
 * ColorStateList and StateListDrawable both use the first entry whose states match.
 */
package com.zenteno.core.image;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找控件并省去强制类型转换，以及设置按状态变化的颜色和图片
 */
public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View parent, int id) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException where the
        // result is assigned, not inside this method; an id that is not found gives null.
        return (T) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    public static <T extends View> T findView(View parent, int id) {
        return find(parent, id);
    }

    public static <T extends View> T findView(Activity activity, int id) {
        return find(activity, id);
    }

    public static <T extends View> T findChild(View parent, int id) {
        return find(parent, id);
    }

    public static <T extends View> T findViewById(View parent, int id) {
        return find(parent, id);
    }

    public static <T extends View> T findInActivity(FragmentActivity activity, int id) {
        return find(activity, id);
    }

    /**
     * 按状态设置文字颜色，值为0的状态不设置
     */
    public static void setColors(TextView textView, int normal, int pressed, int selected, int disabled) {
        // Zero means skip, so color 0 cannot be given for the disabled, pressed or selected
        // states, while normal is added even when it is 0.
        List<int[]> states = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        // Disabled comes first, so a disabled view keeps that color even while pressed or
        // selected; pressed is listed before selected and wins when both apply.
        if (disabled != 0) {
            states.add(new int[]{-android.R.attr.state_enabled});
            colors.add(disabled);
        }
        if (pressed != 0) {
            states.add(new int[]{android.R.attr.state_pressed});
            colors.add(pressed);
        }
        if (selected != 0) {
            states.add(new int[]{android.R.attr.state_selected});
            colors.add(selected);
        }
        // The empty state set matches every state, so it must come last; with only normal and
        // pressed non-zero, the lists become [{pressed}, {}] and [pressed, normal].
        states.add(new int[0]);
        colors.add(normal);
        // ColorStateList needs a primitive int array, hence the copy out of the boxed list.
        int[] colorArray = new int[colors.size()];
        for (int i = 0; i < colorArray.length; i++) {
            colorArray[i] = colors.get(i);
        }
        textView.setTextColor(new ColorStateList(states.toArray(new int[states.size()][]), colorArray));
    }

    /**
     * 按状态设置图片，值为0的状态不设置
     */
    public static void setImageSelector(ImageView imageView, int normal, int pressed, int selected, int disabled) {
        StateListDrawable drawable = new StateListDrawable();
        // Same first-match order as setColors: disabled, then pressed, then selected, then the
        // normal image.
        if (disabled != 0) {
            drawable.addState(new int[]{-android.R.attr.state_enabled}, getDrawable(imageView, disabled));
        }
        if (pressed != 0) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, getDrawable(imageView, pressed));
        }
        if (selected != 0) {
            drawable.addState(new int[]{android.R.attr.state_selected}, getDrawable(imageView, selected));
        }
        drawable.addState(new int[0], getDrawable(imageView, normal));
        imageView.setImageDrawable(drawable);
    }

    public static void setCheckedBackground(AppCompatCheckBox checkBox, GradientDrawable normal, GradientDrawable checked) {
        StateListDrawable drawable = new StateListDrawable();
        // Checked is added before the empty catch-all; otherwise the normal drawable would match
        // every state and checked would never show.
        drawable.addState(new int[]{android.R.attr.state_checked}, checked);
        drawable.addState(new int[0], normal);
        checkBox.setBackgroundDrawable(drawable);
    }

    public static void setCheckDrawables(CheckBox checkBox, int normal, int checked) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, getDrawable(checkBox, checked));
        drawable.addState(new int[0], getDrawable(checkBox, normal));
        checkBox.setButtonDrawable(drawable);
    }

    private static Drawable getDrawable(View view, int resId) {
        // ContextCompat resolves the drawable against the view's own context, so that context's
        // theme applies.
        return ContextCompat.getDrawable(view.getContext(), resId);
    }
}

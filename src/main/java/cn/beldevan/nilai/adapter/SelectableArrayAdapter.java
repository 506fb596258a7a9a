/*
 * Array adapter whose row colours follow a selected index. Each row returned by the base class
 * gets the highlight colour when its position equals selectedPosition and the normal colour
 * otherwise. This only happens when the row view is a TextView.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SelectableArrayAdapter<T> extends ArrayAdapter {
    /**
     * Starts at 0, so the first row is highlighted before any selection is made.
     */
    private int selectedPosition = 0;

    @ColorInt
    private static final int selectedColor = Color.parseColor("#00AAFC");
    @ColorInt
    private static final int normalColor = Color.parseColor("#424242");

    public SelectableArrayAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row, fresh or recycled, is recoloured after the base class binds it.
        View view = super.getView(position, convertView, parent);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(position == selectedPosition ? selectedColor : normalColor);
        }
        return view;
    }

    /**
     * Rows change colour only when getView runs again, for example after notifyDataSetChanged. A
     * negative or out-of-range value leaves every row in the normal colour.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}

/*
 * Shows a list of cities by name and marks one row as selected. getItem returns each city's name,
 * so the base getView renders names. The mode passed to the constructor sets how the selected row
 * is found. MODE_POSITION matches the row index and also swaps the row background. MODE_TEXT
 * matches the shown text against selectedText. The setters do not refresh the list, so a new
 * selection shows only when rows are bound again.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.SearchCity;

import java.util.List;

public class FilterListAdapter extends ArrayAdapter {
    public static final int MODE_POSITION = 1;
    public static final int MODE_TEXT = 2;

    @ColorInt
    private static final int TEXT_COLOR_NORMAL = Color.parseColor("#424242");
    @ColorInt
    private static final int TEXT_COLOR_SELECTED = Color.parseColor("#00AAFC");
    /**
     * Starts at 0, so the first row is colored as selected until a caller changes it.
     */
    private int selectedPosition = 0;
    private String selectedText;
    /**
     * The constructor always overwrites this; any value other than the two mode constants leaves
     * only the position-based text color.
     */
    private int mode = -1;

    public FilterListAdapter(Context context, int resource, List<SearchCity.City> dataList, int mode) {
        super(context, resource, dataList);
        this.mode = mode;
    }

    public void setSelectedText(String selectedText) {
        this.selectedText = selectedText;
    }

    @Override
    @Nullable
    public Object getItem(int position) {
        // Returns the name rather than the City, so the base view text and any caller of getItem
        // get a name.
        SearchCity.City item = (SearchCity.City) super.getItem(position);

        return item.name;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // Runs in every mode; MODE_TEXT then replaces this color by its text comparison.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(position == selectedPosition ? TEXT_COLOR_SELECTED : TEXT_COLOR_NORMAL);
        }
        if (mode == MODE_POSITION) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(position == selectedPosition ? TEXT_COLOR_SELECTED : TEXT_COLOR_NORMAL);
            }
            // A selection of 0 puts the selected background on row 1 instead; e.g.
            // selectedPosition 0 highlights row 1, while selectedPosition 3 highlights row 3.
            if (selectedPosition == 0) {
                // A background drawable can replace the view's padding, so the left padding is
                // read first and put back, with the other sides set to 0.
                int paddingLeft = view.getPaddingLeft();
                view.setBackgroundResource(position == 1 ? R.drawable.selector_filter_country_selected : R.drawable.selector_select_guide_sort);
                view.setPadding(paddingLeft, 0, 0, 0);
            } else {
                int paddingLeft = view.getPaddingLeft();
                view.setBackgroundResource(position == selectedPosition ? R.drawable.selector_filter_country_selected : R.drawable.selector_select_guide_sort);
                view.setPadding(paddingLeft, 0, 0, 0);
            }

        } else if (mode == MODE_TEXT) {
            if (view instanceof TextView) {
                // TextUtils.equals also treats two nulls as equal; a null selectedText never
                // matches a row's text.
                boolean selectedEquals = TextUtils.equals(((TextView) view).getText().toString(), selectedText);
                ((TextView) view).setTextColor(selectedEquals ? TEXT_COLOR_SELECTED : TEXT_COLOR_NORMAL);
            }
        }
        return view;
    }

    public void setSelectedPosition(int i) {
        selectedPosition = i;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}

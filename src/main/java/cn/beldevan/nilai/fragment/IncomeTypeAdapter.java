/*
 * Shows income query types as rows with a name and a radio mark, where only the row at the stored
 * selected index gets the radio_on background. setSelectedIndex only stores the index, so rows
 * pick it up the next time the list draws them.
 */
package cn.beldevan.nilai.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.IncomeDetail;

import java.util.List;

public class IncomeTypeAdapter extends ArrayAdapter {

    /**
     * Starts at 0, so the first row is marked until another index is set; an index outside the
     * list marks no row.
     */
    private int selectedIndex = 0;

    private List<IncomeDetail.QueryTypeList> items;

    public IncomeTypeAdapter(Context context, List<IncomeDetail.QueryTypeList> items) {
        // Resource id 0 is passed because getView inflates its own row layout and never uses the
        // default one.
        super(context, 0, items);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_income_detail_select, parent, false);
        }
        IncomeDetail.QueryTypeList item = items.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        name.setText(item.name);
        View image = convertView.findViewById(R.id.tv_image);
        image.setBackgroundResource((selectedIndex == position) ? R.drawable.radio_on : 0);
        return convertView;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}

/*
 * Lists places in a RecyclerView, showing each place's name and how many cities it holds, and
 * highlights one selected row with a background drawable. setSelectedPosition moves the highlight
 * and redraws the whole list only when the position actually changes.
 */
package cn.beldevan.nilai.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.SearchCity;

import com.zenteno.core.adapter.BaseAdapter2;
import com.zenteno.core.adapter.BaseHolder;
import com.zenteno.core.display.SystemInfo;

import java.util.List;

public class DestinationPlaceAdapter extends BaseAdapter2 {

    private List<SearchCity.City> cities;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindPlace((BaseHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createPlaceHolder(parent, viewType);
    }

    @Override
    public Object getItem(int position) {
        return this.getCity(position);
    }

    public DestinationPlaceAdapter(List<SearchCity.City> cities) {
        this.cities = cities;
    }

    public SearchCity.City getCity(int position) {
        return cities.get(position);
    }

    public void bindPlace(BaseHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SearchCity.City city = cities.get(position);
        TextView nameView = holder.findView(R.id.tv_name);
        nameView.setText(city.name);

        TextView numberView = holder.findView(R.id.tv_size);
        // The count is the size of the place's cityList, formatted into the size string. For
        // example, a place with 12 cities fills that string with 12.
        numberView.setText(SystemInfo
                .getFormattedString(R.string.fragment_destination_city_size, city.cityList.size()));
        if (position == selectedPosition) {
            holder.itemView.setBackgroundResource(R.drawable.ic_destination_place_selected_bg);
        }else {
            // Reset to transparent on every other bind, because a recycled view may still carry
            // the highlight from the row it showed before.
            holder.itemView.setBackgroundColor(0x00000000);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        // Setting the current value again does nothing. Moving from 2 to 5 does one full refresh
        // that repaints both rows.
        if (this.selectedPosition != selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    public BaseHolder createPlaceHolder(ViewGroup parent, int type) {
        BaseHolder baseHolder = new BaseHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_destination_place, parent, false), 0);
        return baseHolder;
    }


    @Override
    public int getItemCount() {
        return cities.size();
    }

}

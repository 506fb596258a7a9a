/*
 * Shows a list of cities as fixed-height text rows built in code rather than inflated from a
 * layout. setCities copies the given list into the adapter's own list, and each bind looks up the
 * city by position and shows its name.
 */
package cn.beldevan.nilai.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beldevan.nilai.data.SearchCity;

import com.zenteno.core.adapter.BaseAdapter2;
import com.zenteno.core.adapter.BaseHolder;
import com.zenteno.core.display.SystemInfo;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends BaseAdapter2 {
    private List<SearchCity.City> cities = new ArrayList<SearchCity.City>();
    /**
     * Converted once from 32dp to pixels when the adapter is built, then reused for every row.
     */
    private int itemHeight = SystemInfo.dp2px(32.0F); // 32dp

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public Object getItem(int position) {
        return getCity(position);
    }

    /**
     * Copies the entries, so later changes to the caller's list don't reach the adapter; nothing
     * is notified here, so the caller must refresh the view.
     */
    public void setCities(List<SearchCity.City> list) {
        cities.clear();
        cities.addAll(list);
    }

    public SearchCity.City getCity(int position) {
        return cities.get(position);
    }

    public BaseHolder createHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setHeight(itemHeight);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(0xFFF3F3F3);
        return new BaseHolder(view, 0);
    }

    /**
     * The base class's bind runs first, then the row text is replaced with the city name.
     */
    public void bindViewHolder(BaseHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SearchCity.City city = cities.get(position);
        ((TextView) holder.itemView).setText(city.name);
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }
}

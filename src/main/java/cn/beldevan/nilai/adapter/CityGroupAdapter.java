/*
 * Shows a RecyclerView list of city groups, where each row has a header label with the group's
 * name and an ItemsLayout filled by a nested DestinationCityAdapter holding that group's cityList.
 * The listener, source type and scroll layout set on this adapter are not used here. They are
 * handed to each nested adapter when its row binds, so they take effect only for rows bound after
 * they are set.
 */
package cn.beldevan.nilai.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.SearchCity;
import cn.beldevan.nilai.views.ItemsLayout;
import cn.beldevan.nilai.views.ScrollLinearLayout;

import com.zenteno.core.adapter.BaseAdapter2;
import com.zenteno.core.adapter.BaseHolder;

import java.util.List;

public class CityGroupAdapter extends BaseAdapter2 {

    private List<SearchCity.City> cities;
    private MapListAdapter listener;
    private ScrollLinearLayout scrollLayout;
    /**
     * Passed unchanged to every nested DestinationCityAdapter, where 0 opens the city's detail
     * screen and 1 returns the picked city. It defaults to 0.
     */
    private int sourceType = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every position uses the same header layout, so binding goes straight to bindHeader.
        this.bindHeader((BaseHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHeaderHolder(parent, viewType);
    }

    @Override
    public Object getItem(int position) {
        return this.getCity(position);
    }

    public CityGroupAdapter(List<SearchCity.City> cities) {
        this.cities = cities;
    }

    public void setListener(MapListAdapter listener) {
        this.listener = listener;
    }

    public SearchCity.City getCity(int position) {
        return cities.get(position);
    }

    public void bindHeader(BaseHolder holder, int position) {
        SearchCity.City city = cities.get(position);

        TextView destinationLabel = holder.findView(R.id.tv_sticky_header);
        destinationLabel.setText(city.name);
        ItemsLayout itemsLayout = holder.findView(R.id.items_city);

        DestinationCityAdapter cityAdapter;
        // A recycled row already carries its nested adapter, so it is reused rather than replaced.
        // The setters below overwrite whatever the previous group left in it, which keeps one
        // DestinationCityAdapter per row view.
        if (itemsLayout.getAdapter() == null) {
            cityAdapter = new DestinationCityAdapter();
            itemsLayout.setAdapter(cityAdapter);
        } else {
            cityAdapter = (DestinationCityAdapter) itemsLayout.getAdapter();
        }

        cityAdapter.setListener(listener);
        cityAdapter.setCities(city.cityList);
        cityAdapter.setSourceType(sourceType);
        cityAdapter.setScrollLayout(scrollLayout);

        // Called last, after the data and all settings are in place, so the ItemsLayout refresh
        // sees this group's cities.
        itemsLayout.updateViews();
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setScrollLayout(ScrollLinearLayout scrollLayout) {
        this.scrollLayout = scrollLayout;
    }

    public BaseHolder createHeaderHolder(ViewGroup parent, int type) {
        BaseHolder baseHolder = new BaseHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_destination_city_lable, parent, false), 0);
        return baseHolder;
    }

    @Override
    public int getItemCount() {
        // Counts groups, not the cities inside them.
        return cities.size();
    }
}

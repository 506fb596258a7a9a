/*
 * A two-column picker of provinces and their cities, loaded from the server. setSpotId sets up
 * both lists and starts a background load through CityLoader. The result is posted to the main
 * thread, where updateSelection fills the lists and marks the province and city matching the spot
 * id, or else the first province. Tapping a province shows its cities, and tapping a city reports
 * it to OnCitySelectedListener. Nothing loads until setSpotId is called, and the loader is
 * released when the view detaches.
 */
package cn.beldevan.nilai.views;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.SearchCity;
import cn.beldevan.nilai.data.SearchCityResponse;
import cn.beldevan.nilai.decoration.BottomDividerDecoration;

import com.zenteno.core.AppContainer;
import com.zenteno.core.adapter.BaseAdapter2;
import com.zenteno.core.adapter.BaseHolder;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.controller.WeakHolder;

import java.util.ArrayList;
import java.util.List;

public class TabSelectCityLayout extends LinearLayout {

    private RecyclerView provinceList;
    private RecyclerView cityList;

    private CityAdapter provinceAdapter;
    private CityAdapter cityAdapter;

    private OnCitySelectedListener citySelectedListener;

    private CityLoader cityLoader;
    /**
     * Key of the city to preselect, matched against each city's key when the load finishes.
     */
    private String spotId;

    public TabSelectCityLayout(Context context) {
        super(context);
        init(context, null);
    }

    public TabSelectCityLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TabSelectCityLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = 21)
    public TabSelectCityLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (cityLoader != null) {
            // A load still running checks get() before posting and posts nothing when it returns
            // null.
            cityLoader.release(); // 释放
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // The loader is created here but used only from setSpotId, so no request is made until a
        // spot id is set.
        cityLoader = new CityLoader(this);
        inflate(getContext(), R.layout.view_tab_select_city, this);
    }

    public void setSpotId(String spotId) {
        this.spotId = spotId;
        // Every call sets up adapters again and starts a new load with the stored spot id.
        initRecyclerViews();
    }

    protected void initRecyclerViews() {
        final float dividerSize = 0.5f;
        final int dividerColor = 0xffebebeb;

        provinceList = ViewFinder.findView(this, R.id.recycler_view_area);
        provinceList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        provinceList.addItemDecoration(new BottomDividerDecoration(dividerSize, dividerColor)); // 0xffebebeb

        cityList = ViewFinder.findView(this, R.id.recycler_view_city);
        cityList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        cityList.addItemDecoration(new BottomDividerDecoration(dividerSize, dividerColor)); // 0xffebebeb

        provinceAdapter = new CityAdapter();
        provinceList.setAdapter(provinceAdapter);

        cityAdapter = new CityAdapter();
        cityList.setAdapter(cityAdapter);

        // The result is posted back to the main thread, which is still running this method, so the
        // click listeners below are attached before any data shows.
        if (cityLoader != null) {
            cityLoader.loadCities(spotId);
        }
        provinceAdapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                SearchCity.City city = provinceAdapter.getItem(position);
                provinceAdapter.setSelectedCity(city);
                provinceAdapter.notifyDataSetChanged();

                // The city adapter keeps its previous selection, so a city stays highlighted only
                // if that same object is in the new list, since selection is compared by
                // reference.
                cityAdapter.setCities(city.cityList);
            }
        });
        // Only the province column draws a selected background; the city column marks its
        // selection by text colour alone.
        provinceAdapter.showSelectedBackground = true;
        cityAdapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                SearchCity.City city = cityAdapter.getItem(position);
                cityAdapter.setSelectedCity(city);
                cityAdapter.notifyDataSetChanged();
                if (citySelectedListener != null) {
                    // Only city-column taps reach the listener, and the reported city may be one
                    // of the prepended whole-province entries.
                    citySelectedListener.onCitySelected(city);
                }
            }
        });
    }

    private void updateSelection(List<SearchCity.City> cities, SearchCity.City selectProvinceCity, SearchCity.City selectCityCity) {
        // 先设置选中的省份
        if (selectProvinceCity != null) {
            // The selection is set before setCities because setCities calls notifyDataSetChanged,
            // and the rebinding then draws the highlight. cities.get(0) cannot fail here, because
            // the loader posts only a non-empty list.
            provinceAdapter.setSelectedCity(selectProvinceCity);
        } else {
            // 如果为null，则默认选中第一个
            provinceAdapter.setSelectedCity(cities.get(0));
        }

        // 再设置省份列表
        provinceAdapter.setCities(cities);

        // 再设置选中城市
        if (selectProvinceCity != null && selectCityCity != null) {
            // Both references come from the list the loader built, so the identity check in
            // onBindViewHolder matches them. Without a match for the spot id, the first province's
            // cities are shown with none selected.
            cityAdapter.setSelectedCity(selectCityCity);
            cityAdapter.setCities(selectProvinceCity.cityList);
        } else {
            // 否则显示第一个省份的城市列表
            cityAdapter.setCities(cities.get(0).cityList);
        }

    }

    public void setOnCitySelected(OnCitySelectedListener citySelectedListener) {
        this.citySelectedListener = citySelectedListener;
    }

    public interface OnCitySelectedListener {
        void onCitySelected(SearchCity.City city);
    }

    private static final class CityLoader extends WeakHolder<TabSelectCityLayout> {

        /**
         * One API client per loader; searchCity runs on a background thread.
         */
        private NilaiApi repository = new NilaiApi();

        public CityLoader(TabSelectCityLayout holder2) {
            super(holder2);
        }

        private void loadCities(final String spotId) {
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    ApiResponse response = repository.searchCity();
                    if (response.isOk()) {
                        SearchCityResponse res = response.toObject(SearchCityResponse.class);
                        if (res != null && res.data != null) {
                            final List<SearchCity.City> cities = res.data.spotList;
                            // Each province gets a clone of itself, named with 全部 appended, at
                            // index 0 of its city list, so its city column starts with an entry
                            // for the whole province.
                            for (SearchCity.City city : cities) {
                                SearchCity.City copyCity = city.clone();
                                copyCity.name = city.name + "全部";
                                city.cityList.add(0, copyCity);
                            }

                            final SearchCity.City[] caches = new SearchCity.City[2];
                            // Scans every city of every province for the spot id, and when more
                            // than one matches, the last one scanned wins. caches holds the
                            // province at 0 and the city at 1; both stay null when nothing matches
                            // or the id is empty.
                            if (StringUtils.isNotEmpty(spotId)) {
                                for (SearchCity.City city : cities) {
                                    if (StringUtils.isNotEmpty(city.cityList)) {
                                        for (SearchCity.City city1 : city.cityList) {
                                            if (spotId.equals(city1.key)) {
                                                caches[0] = city; // 省份
                                                caches[1] = city1; // 城市
                                            }
                                        }
                                    }
                                }
                            }

                            final TabSelectCityLayout layout = get();
                            // Posts nothing when get() returns null or the list is empty, which
                            // also keeps updateSelection from reading index 0 of an empty list.
                            if (layout != null && !StringUtils.isEmpty(cities)) {
                                AppContainer.postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        layout.updateSelection(cities, caches[0], caches[1]);
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }

    }

    private final class CityAdapter extends BaseAdapter2<BaseHolder> {

        /**
         * Each row is a TextView built in code, 46 dp tall with a 16 dp left padding.
         */
        private ViewGroup.LayoutParams itemLayoutParams
                = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SystemInfo.dp2px(46f));

        private int selectedTextColor = 0xff00aafc;
        private int normalTextColor = 0xff424242;
        private int textPaddingLeft = SystemInfo.dp2px(16f);
        private boolean showSelectedBackground = false;

        private SearchCity.City selectedCity;
        private List<SearchCity.City> cities = new ArrayList<>();

        private void setCities(List<SearchCity.City> cities) {
            this.cities.clear();
            // Copies the elements into the adapter's own list and redraws all rows.
            this.cities.addAll(cities);
            notifyDataSetChanged();
        }

        private void setSelectedCity(SearchCity.City selectedCity) {
            this.selectedCity = selectedCity;
        }

        public SearchCity.City getItem(int position) {
            return cities.get(position);
        }

        @Override
        public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setTextSize(15f);
            view.setPadding(textPaddingLeft, 0, 0, 0);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setLayoutParams(itemLayoutParams);
            return new BaseHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(BaseHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            SearchCity.City city = cities.get(position);
            TextView textView = (TextView) holder.itemView;
            textView.setText(city.name);

            // Selection is compared by reference, not by key or name. With showSelectedBackground
            // on, both branches set the background, so recycled rows don't keep a stale highlight.
            if (city == selectedCity) {
                textView.setTextColor(selectedTextColor);
                if (showSelectedBackground) {
                    textView.setBackgroundResource(R.drawable.bg_filter_selected_);
                }
            } else {
                textView.setTextColor(normalTextColor);
                if (showSelectedBackground) {
                    textView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }

        @Override
        public int getItemCount() {
            return cities.size();
        }

    }

}

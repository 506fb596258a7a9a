/*
 * Two-wheel picker: the first wheel lists the entries of SearchCity.spotList and the second lists
 * the cityList of whichever first-wheel entry is current. City data is requested in the background
 * as soon as the dialog is constructed, parsed from the response's data object, and handed back on
 * the main thread to bindCities, which builds both adapters. Scrolling the first wheel rebuilds
 * the second wheel's adapter. Confirming passes the second wheel's current city to the listener
 * and stores it for getSelectedCity.
 */
package cn.beldevan.nilai.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.SearchCity;

import com.alibaba.fastjson.JSON;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.dialog.BaseDialog;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.datepicker.OnWheelScrollListener;
import com.zenteno.datepicker.WheelView;
import com.zenteno.datepicker.WheelViewAdapter;
import com.zenteno.datepicker.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("All")
public class CityPickerDialog extends BaseDialog implements View.OnClickListener, OnWheelScrollListener {
    private WheelView yearWheel, monthWheel;
    private WheelViewAdapter yearAdapter, monthAdapter;
    /**
     * Receives the confirmed city; if no listener is set, confirm only dismisses the dialog.
     */
    private CityPickerDialog.OnCityPickedListener listener;

    public CityPickerDialog(Context context) {
        super(context, R.style.DialogTheme);
        // Loading starts in the constructor, before onCreate. The adapters may still be null when
        // the wheels are first bound; bindCities then sets them on the wheels.
        loadCityData();
    }

    public CityPickerDialog(Context context, int widthHeight) {
        super(context, widthHeight);
        loadCityData();
    }

    public void setOnCityPickedListener(CityPickerDialog.OnCityPickedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_city_picker);
        yearWheel = (WheelView) findViewById(R.id.wheel_year);
        yearWheel.addScrollingListener(this);
        yearWheel.setCyclic(false);
        yearWheel.setViewAdapter(yearAdapter);

        monthWheel = (WheelView) findViewById(R.id.wheel_month);
        monthWheel.addScrollingListener(this);
        monthWheel.setCyclic(false);
        monthWheel.setViewAdapter(monthAdapter);

        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    private void loadCityData() {
        new CityDataLoader(this).load();
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        // Reports the clicked view, together with this class and method signature, to
        // MobileDispatcher.monitorListener before the click is handled.
        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/dialog/CityPickerDialog", "onClick",
                "onClick(Landroid/view/View;)V");
        // Cancel falls straight through to dismiss.
        if (v.getId() == R.id.btn_confirm && listener != null) {
            CityAdapter adapter = (CityAdapter) monthWheel.getViewAdapter();
            // A null adapter means no city data has been bound yet, and it also gives a null city
            // here.
            SearchCity.City city = adapter == null ? null : adapter.getCity(monthWheel.getCurrentItem());
            // 如果city 为null 不执行 dismiss
            if (city == null) {
                return;
            }
            listener.onCityPicked(city);
            // selectedCity is recorded only after the listener returns, so calling getSelectedCity
            // inside onCityPicked still returns the previous pick.
            selectedCity = city;
        }
        dismiss();
    }

    private SearchCity.City selectedCity;

    @Override
    public void onScrollingStarted(WheelView wheel) {

    }

    public SearchCity.City getSelectedCity() {
        return selectedCity;
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        // Only the first wheel drives updates: when a scroll on it finishes, the second wheel's
        // adapter is replaced with the sub-list of the entry that is now current.
        if (wheel == yearWheel) {
            CityAdapter adapter = (CityAdapter) wheel.getViewAdapter();
            adapter.getSubCities(wheel.getCurrentItem());
            monthAdapter = new CityAdapter(getContext(), adapter.getSubCities(wheel.getCurrentItem()));
            monthWheel.setViewAdapter(monthAdapter);

        } else if (wheel == monthWheel) {
        }
    }

    public interface OnCityPickedListener {
        void onCityPicked(SearchCity.City city);
    }

    /**
     * Requires spotList to have at least one entry, because the second wheel starts on the first
     * entry's cityList. If onCreate has not run yet, the adapters wait in their fields until it
     * does.
     */
    private void bindCities(SearchCity searchCity) {
        yearAdapter = new CityAdapter(getContext(), searchCity.spotList);
        monthAdapter = new CityAdapter(getContext(), searchCity.spotList.get(0).cityList);
        if (yearWheel != null) {
            yearWheel.setViewAdapter(yearAdapter);
            monthWheel.setViewAdapter(monthAdapter);
        }
    }

    /**
     * One adapter class serves both wheels; getSubCities supplies the second wheel's list.
     */
    private static final class CityAdapter extends AbstractWheelTextAdapter {
        private List<SearchCity.City> cities;

        private CityAdapter(Context context, List<SearchCity.City> cities) {
            super(context);
            this.cities = cities;
        }

        @Override
        public int getItemsCount() {
            return cities.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            CharSequence res = "";
            if (index >= 0 && index < getItemsCount()) {
                res = cities.get(index).name;
            }
            return res;
        }

        private List<SearchCity.City> getSubCities(int currItem) {
            return cities.get(currItem).cityList;
        }

        private SearchCity.City getCity(int currItem) {
            // Returns null when StringUtils.isEmpty reports the list empty; otherwise currItem
            // must be a valid index.
            if (StringUtils.isEmpty(cities)) {
                return null;
            } else {
                return cities.get(currItem);
            }
        }
    }

    /**
     * Holds the dialog through WeakHolder and fetches city data off the main thread. The result is
     * applied only if getTarget still returns a dialog.
     */
    private static class CityDataLoader extends WeakHolder<CityPickerDialog> {

        private CityDataLoader(CityPickerDialog dialog) {
            super(dialog);
        }

        private void load() {
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    ApiResponse response = new NilaiApi().searchCity();
                    // A response that is not ok ends the task: nothing is posted and no adapters
                    // are built.
                    if (response.isOk()) {
                        final SearchCity searchCity = JSON.parseObject(response.toJsonObject().getJSONObject("data").toJSONString(), SearchCity.class);

                        // bindCities touches views, so it is posted with postToMain instead of
                        // running on the background thread.
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                CityPickerDialog dialog = getTarget();
                                if (dialog != null) {
                                    dialog.bindCities(searchCity);
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}

/*
 * Lets the user pick places for one journey day. The presenter loads the service cities, and
 * onCitySelected defaults to the first one. The search button asks the presenter for places in the
 * chosen city, and the results arrive through showPlaces. Places are shown in a multiple-choice
 * list whose positions match the places list one to one. The toolbar's right button returns the
 * checked places as a JSON array together with the day.
 */
package cn.beldevan.nilai.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.Place;
import cn.beldevan.nilai.data.SpotCity;
import cn.beldevan.nilai.presenter.SpotCityPresenter;
import cn.beldevan.nilai.views.ActionToolBar;

import com.alibaba.fastjson.JSON;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.KeyboardUtils;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 给某一天 (extra "day") 添加地点: 在用户的服务城市里按关键词搜索, 勾选后以 JSON 放在 data 里返回
 */
public class AddJourneyInfoActivity extends BaseActivity implements View.OnClickListener {

    private SpotCityPresenter presenter;
    private TextView cityText;
    private EditText placeEdit;
    private ListView listView;
    private List<SpotCity.City> cities = new ArrayList<>();
    private SpotCity.City selectedCity;
    private List<Place> places = new ArrayList<>();
    private int day;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_journey_info);
        day = getIntent().getIntExtra("day", -1);
        ActionToolBar toolBar = ViewFinder.find(this, R.id.action_tool_bar);
        toolBar.setTitle(getResources().getString(R.string.activity_add_journey_info_title));
        toolBar.setRightButtonText(getResources().getString(R.string.dialog_confirm));
        toolBar.setRightButtonTextVisible(View.VISIBLE);
        toolBar.setOnClickListener(this);
        cityText = ViewFinder.find(this, R.id.tv_city_name);
        cityText.setOnClickListener(this);
        placeEdit = ViewFinder.find(this, R.id.et_place);
        findViewById(R.id.btn_search).setOnClickListener(this);
        listView = ViewFinder.find(this, R.id.list_view);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        presenter = new SpotCityPresenter(this);
        presenter.loadSpotCities();
    }

    /** 服务城市列表到达, 默认选第一个 */
    public void onCitySelected(SpotCity spotCity) {
        cities = spotCity.cityList;
        // Precondition: the city list is non-null and non-empty, since get(0) is taken without a
        // check.
        selectedCity = cities.get(0);
        cityText.setText(selectedCity.name);
    }

    public void showPlaces(List<Place> result) {
        // Null means no results; onCityPicked passes it to empty the list when the city changes.
        places = result == null ? new ArrayList<Place>() : result;
        List<String> names = new ArrayList<>();
        for (Place place : places) {
            // Each returned place is stamped with the selected city's spot id and name, so the
            // JSON sent back records which city it came from. The list objects passed in are
            // modified in place.
            place.spotId = selectedCity.spotId;
            place.spotName = selectedCity.spotName;
            names.add(place.name);
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.tv_city_name && !cities.isEmpty()) {
            String[] names = new String[cities.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = cities.get(i).name;
            }
            new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onCityPicked(cities.get(which));
                }
            }).show();
        } else if (id == R.id.btn_search && selectedCity != null) {
            // Hides the keyboard before searching. The last search argument is the city's
            // coordinates joined as "lat,lng".
            KeyboardUtils.hideKeyboard(placeEdit);
            // 与 SearchJourneyActivity 的搜索同一形式
            presenter.searchPlaces(1, 20, selectedCity.lat, selectedCity.spotId, placeEdit.getText().toString().trim(),
                    0, -1, selectedCity.lat + "," + selectedCity.lng);
        } else if (id == R.id.btn_right_text) {
            List<Place> selected = new ArrayList<>();
            // Positions never touched read as false from the sparse array. For example, with three
            // places and rows 0 and 2 checked, selected holds places 0 and 2 in list order.
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            for (int i = 0; i < places.size(); i++) {
                if (checked != null && checked.get(i)) {
                    selected.add(places.get(i));
                }
            }
            // With nothing checked, the screen closes without a result, so the caller sees
            // RESULT_CANCELED.
            if (!selected.isEmpty()) {
                Intent data = new Intent();
                data.putExtra("day", day);
                data.putExtra("data", JSON.toJSONString(selected));
                setResult(RESULT_OK, data);
            }
            finish();
        }
    }

    private void onCityPicked(SpotCity.City city) {
        selectedCity = city;
        cityText.setText(city.name);
        showPlaces(null);
    }
}

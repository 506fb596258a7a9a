/*
 * Gathers the city, the service type and the extra choice that type needs, then asks the presenter
 * to create the service. onCreate builds the fixed route-type dialog and requests the apply info
 * with no service id. onApplyInfoLoaded builds the city dialog from the returned city list and
 * replays any saved choices through the same selectCity and selectType paths that taps use. The
 * airport dialog is built per city in onAirportListLoaded and is dropped when the city changes.
 * createService validates the choices in order, and onServiceCreated replaces this screen with the
 * step list.
 */
package cn.beldevan.nilai.activity.ap;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.ApplyServiceInfo;
import cn.beldevan.nilai.data.SpotCity;
import cn.beldevan.nilai.dialog.OptionDialog;
import cn.beldevan.nilai.enums.ServiceType;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.presenter.ApplyServicePresenter;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.BottomButton;
import cn.beldevan.nilai.views.ToastUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * First step of publishing a service: the city, the service type (7 包车, 9 接送机, 10 特色体验,
 * 11 当地线路) and, for type 9 the airport, for type 11 the route type. Creating the service opens
 * ApplyServiceActivity for its other steps.
 */
public class SelectServiceTypeActivity extends BaseActivity {

  private ApplyServicePresenter presenter;
  private ApplyServiceInfo applyInfo;

  private SpotCity.City selectedCity;
  /**
   * 0 means no type chosen; createService rejects it.
   */
  private int selectedType;
  /**
   * Code of the chosen airport, not its name; null until one is picked, and cleared when the city
   * changes.
   */
  private String airport;
  /**
   * 0 means none; 1 and 2 are the one-day and multi-day options of routeTypeDialog.
   */
  private int routeType;

  private TextView cityText;
  private TextView airportText;
  private TextView routeTypeText;
  private View airportLayout;
  private View routeTypeLayout;
  private RadioGroup typeGroup;

  /**
   * cityDialog and airportDialog stay null until their lists arrive; a null airportDialog also
   * means the current city's airports still need loading.
   */
  private OptionDialog cityDialog, airportDialog, routeTypeDialog;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_service_type);
    presenter = new ApplyServicePresenter(this);

    ActionToolBar toolBar = ViewFinder.find(this, R.id.action_tool_bar);
    toolBar.setTitle("发布服务");
    toolBar.setOnClickListener(clickListener);
    cityText = ViewFinder.find(this, R.id.tv_city);
    airportText = ViewFinder.find(this, R.id.tv_airport);
    routeTypeText = ViewFinder.find(this, R.id.tv_route_type);
    airportLayout = findViewById(R.id.layout_airport);
    routeTypeLayout = findViewById(R.id.layout_route_type);
    typeGroup = ViewFinder.find(this, R.id.rg_type);
    findViewById(R.id.layout_city).setOnClickListener(clickListener);
    airportLayout.setOnClickListener(clickListener);
    routeTypeLayout.setOnClickListener(clickListener);
    BottomButton nextButton = ViewFinder.find(this, R.id.btn_bottom);
    nextButton.setOnClickListener(clickListener);

    // Fires for user taps and for typeGroup.check in onApplyInfoLoaded alike, so both go through
    // selectType.
    typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
        selectType(typeOf(checkedId));
      }
    });

    routeTypeDialog = new OptionDialog(this);
    routeTypeDialog.setTitleText("线路类型");
    List<OptionDialog.Option> routeTypes = new ArrayList<>();
    routeTypes.add(new OptionDialog.Option("一日游", 1));
    routeTypes.add(new OptionDialog.Option("多日游", 2));
    routeTypeDialog.setOptions(routeTypes);
    routeTypeDialog.setOnOptionClickListener(new OptionDialog.OnOptionClickListener() {
      @Override public void onOptionClick(Dialog dialog, OptionDialog.Option option, int position) {
        // The option value is the int given when the list was built, boxed as an Integer.
        routeType = (Integer) option.value;
        routeTypeText.setText(option.text);
      }
    });

    // No service id exists before createService succeeds, so the info is requested with null.
    presenter.loadApplyInfo(null);
  }

  private final NoDoubleClickListener clickListener = new NoDoubleClickListener() {
    @Override public void onDebouncedClick(View v) {
      int id = v.getId();
      if (id == R.id.btn_back) {
        finish();
      } else if (id == R.id.layout_city) {
        // Until the city list has loaded there is no dialog, and the tap does nothing.
        if (cityDialog != null) cityDialog.show();
      } else if (id == R.id.layout_airport) {
        // With no airport list yet, a tap loads the list for the chosen city. The loaded list
        // builds the dialog but does not open it. Without a city the tap does nothing.
        if (airportDialog != null) airportDialog.show();
        else if (selectedCity != null) presenter.loadAirportList(selectedCity.spotId);
      } else if (id == R.id.layout_route_type) {
        routeTypeDialog.show();
      } else if (id == R.id.tv_commit) {
        createService();
      }
    }
  };

  /**
   * Maps a radio id to a service type; any other id gives 0, which counts as no type.
   */
  private static int typeOf(int checkedId) {
    if (checkedId == R.id.rb_type_car) return ServiceType.SERVICE_CHARTER;
    if (checkedId == R.id.rb_type_airport) return ServiceType.SERVICE_PICKUP;
    if (checkedId == R.id.rb_type_special) return ServiceType.SERVICE_EXPERIENCE;
    if (checkedId == R.id.rb_type_route) return ServiceType.SERVICE_LOCAL_LINE;
    return 0;
  }

  /**
   * Shows the airport row only for pickup and the route-type row only for local routes. Choosing
   * pickup after a city loads that city's airports if they are not loaded yet. Earlier airport and
   * route-type choices are kept when switching types.
   */
  private void selectType(int type) {
    selectedType = type;
    airportLayout.setVisibility(type == ServiceType.SERVICE_PICKUP ? View.VISIBLE : View.GONE);
    routeTypeLayout.setVisibility(type == ServiceType.SERVICE_LOCAL_LINE ? View.VISIBLE : View.GONE);
    if (type == ServiceType.SERVICE_PICKUP && airportDialog == null && selectedCity != null) {
      presenter.loadAirportList(selectedCity.spotId);
    }
  }

  private void selectCity(SpotCity.City city) {
    // The airport is reset for the first city, for a city with an empty spotId, or for a different
    // spotId; picking the same city again keeps it. E.g. spotId "a" then "a" keeps the airport,
    // "a" then "b" clears it.
    if (selectedCity == null || !StringUtils.isNotEmpty(city.spotId) || !city.spotId.equals(selectedCity.spotId)) {
      // Airports belong to the city, so another city drops the airport chosen before.
      airportDialog = null;
      airport = null;
      airportText.setText("");
    }
    selectedCity = city;
    cityText.setText(city.name);
    // Only pickup needs airports, and they load only when none are loaded for the new city.
    if (selectedType == ServiceType.SERVICE_PICKUP && airportDialog == null) {
      presenter.loadAirportList(city.spotId);
    }
  }

  /**
   * Checks run in order: city, type, airport for pickup, route type for local routes. The first
   * failure shows its toast and nothing is sent.
   */
  private void createService() {
    if (selectedCity == null) {
      ToastUtils.showShort("请选择服务城市！");
      return;
    }
    if (selectedType == 0) {
      ToastUtils.showShort("请选择服务类型！");
      return;
    }
    if (selectedType == ServiceType.SERVICE_PICKUP && StringUtils.isEmpty(airport)) {
      ToastUtils.showShort("请选择机场！");
      return;
    }
    if (selectedType == ServiceType.SERVICE_LOCAL_LINE && routeType == 0) {
      ToastUtils.showShort("请选择线路类型！");
      return;
    }
    presenter.createService(selectedCity.spotId, selectedType, airport, routeType);
  }

  /**
   * applyInfo is stored even when null. Without a type section nothing is prefilled and the city
   * dialog is never built, so the city row stays inert.
   */
  public void onApplyInfoLoaded(String json, ApplyServiceInfo info) {
    applyInfo = info;
    if (info == null || info.type == null) return;
    final List<SpotCity.City> cities = info.type.cityList;
    if (cities != null && !cities.isEmpty()) {
      List<OptionDialog.Option> options = new ArrayList<>();
      // Each option carries the City object itself as its value, cast back in the listener.
      for (SpotCity.City city : cities) {
        options.add(new OptionDialog.Option(city.name, city));
      }
      cityDialog = new OptionDialog(this);
      cityDialog.setTitleText("服务城市");
      cityDialog.setOptions(options);
      cityDialog.setOnOptionClickListener(new OptionDialog.OnOptionClickListener() {
        @Override public void onOptionClick(Dialog dialog, OptionDialog.Option option, int position) {
          selectCity((SpotCity.City) option.value);
        }
      });
    }
    // The saved city is replayed before the type, while selectedType is still 0, so no airports
    // load at this point.
    if (info.type.selectCity != null && StringUtils.isNotEmpty(info.type.selectCity.spotId)) {
      selectCity(info.type.selectCity);
    }
    if (info.type.routeType > 0) {
      routeType = info.type.routeType;
      routeTypeText.setText(routeType == 1 ? "一日游" : "多日游");
    }
    // Checking the saved type fires the change listener; for pickup, selectType then loads the
    // airports of the city just set above.
    switch (info.type.selectType) {
      case ServiceType.SERVICE_CHARTER: typeGroup.check(R.id.rb_type_car); break;
      case ServiceType.SERVICE_PICKUP: typeGroup.check(R.id.rb_type_airport); break;
      case ServiceType.SERVICE_EXPERIENCE: typeGroup.check(R.id.rb_type_special); break;
      case ServiceType.SERVICE_LOCAL_LINE: typeGroup.check(R.id.rb_type_route); break;
      default: break;
    }
  }

  public void onAirportListLoaded(JSONArray airports) {
    // An empty or missing list leaves airportDialog null, so the next tap on the airport row asks
    // for the list again.
    if (airports == null || airports.isEmpty()) {
      ToastUtils.showShort("该城市暂无机场");
      return;
    }
    List<OptionDialog.Option> options = new ArrayList<>();
    for (int i = 0; i < airports.size(); i++) {
      JSONObject item = airports.getJSONObject(i);
      // Option text is the airport name and the value is its code, which is what airport stores.
      options.add(new OptionDialog.Option(item.getString("name"), item.getString("code")));
    }
    airportDialog = new OptionDialog(this);
    airportDialog.setTitleText("机场");
    airportDialog.setOptions(options);
    airportDialog.setOnOptionClickListener(new OptionDialog.OnOptionClickListener() {
      @Override public void onOptionClick(Dialog dialog, OptionDialog.Option option, int position) {
        airport = (String) option.value;
        airportText.setText(option.text);
      }
    });
  }

  public void onServiceCreated(String serviceId) {
    Intent intent = new Intent(this, ApplyServiceActivity.class);
    intent.putExtra("service_id", serviceId);
    startActivity(intent);
    // This screen finishes, so back from the step list does not return to type selection.
    finish();
  }
}

/*
 * Lets the user search for a destination, either to open its detail screen or to return it to the
 * caller as a result. onCreate reads the open mode and the caller tag, then sets up three lists
 * inside a ViewFlipper: saved history, hot places and search results. It then asks PlaceLoader to
 * fetch the city catalogue in the background. PlaceLoader keeps the parsed catalogue, and every
 * keystroke filters it through searchSpots. onTextChanged picks which flipper child is shown, and
 * click handlers either start another screen or call setResult and finish, depending on
 * openAction.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.CityAdapter;
import cn.beldevan.nilai.adapter.MapListAdapter;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.SearchCity;
import cn.beldevan.nilai.decoration.BottomDividerDecoration;
import cn.beldevan.nilai.decoration.GridSpacingDecoration;
import cn.beldevan.nilai.enums.ServiceType;
import cn.beldevan.nilai.fragment.SpotDetailFragment;
import cn.beldevan.nilai.history.LocalDatabase;
import cn.beldevan.nilai.navigation.Navigator;
import cn.beldevan.nilai.views.StatusLayout;

import com.alibaba.fastjson.JSON;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.AppContainer;
import com.zenteno.core.adapter.BaseAdapter2;
import com.zenteno.core.adapter.BaseHolder;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.KeyboardUtils;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchPlaceActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

  /**
   * Intent extra key for the open mode; onCreate reads it with ACTION_VIEW as the default, and it
   * is forwarded unchanged to DestinationActivity.
   */
  public static final String OPEN_ACTION = "open_action";
  /**
   * Intent extra key for the caller tag; finishOrOpenDestination compares the tag, ignoring case,
   * with EXTRA_FROM_FAB and with the SpotDetailFragment class name.
   */
  public static final String EXTRA_FROM = "extra_from";
  public static final String EXTRA_FROM_FAB = "extra_from_fab";

  /**
   * With ACTION_VIEW, a click starts a detail or list screen; with ACTION_SELECT, a click returns
   * name, spot_id and sometimes serviceType through setResult and closes this screen.
   */
  public static final int ACTION_VIEW = 0;
  public static final int ACTION_SELECT = 1;

  /**
   * 当地人
   */
  public static final int TYPE_LOCAL = -20;

  /**
   * Request code used when starting DestinationActivity; onActivityResult does not check it.
   */
  private static final int REQUEST_DESTINATION = 101;

  private EditText etSearch;
  private StatusLayout statusLayout;
  private ViewFlipper viewFlipper;
  private RecyclerView historyRecycler;
  private RecyclerView placeRecycler;
  private RecyclerView searchRecycler;
  private View historyLayout;

  /**
   * Holds the fetched catalogue; it is created once in onCreate and used both for the initial load
   * and for every search.
   */
  private PlaceLoader placeLoader;
  private MapListAdapter historyAdapter;

  /**
   * Decides in every click handler whether a click navigates (ACTION_VIEW) or returns a result
   * (ACTION_SELECT); any other value makes those clicks do nothing.
   */
  private int openAction;
  private String fromPage;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search_place);
    Intent intent = getIntent();
    openAction = intent.getIntExtra(OPEN_ACTION, ACTION_VIEW);
    fromPage = intent.getStringExtra(EXTRA_FROM);

    etSearch = ViewFinder.find(this, R.id.et_search);
    statusLayout = ViewFinder.find(this, R.id.layout_status);
    viewFlipper = ViewFinder.find(this, R.id.flipper);
    historyRecycler = ViewFinder.find(this, R.id.recycler_view_history);
    // Both grids turn off nested scrolling, so their scrolling is left to the enclosing layout;
    // each shows three columns with 14dp spacing.
    historyRecycler.setNestedScrollingEnabled(false);
    historyRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
    historyRecycler.addItemDecoration(new GridSpacingDecoration(3, SystemInfo.dp2px(14f), false));

    placeRecycler = ViewFinder.find(this, R.id.recycler_view_place);
    placeRecycler.setNestedScrollingEnabled(false);
    placeRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
    placeRecycler.addItemDecoration(new GridSpacingDecoration(3, SystemInfo.dp2px(14f), false));

    searchRecycler = ViewFinder.find(this, R.id.recycler_view_search);
    searchRecycler.addItemDecoration(new BottomDividerDecoration(0.5f, 0xffebebeb));
    searchRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

    historyLayout = findViewById(R.id.layout_history);
    findViewById(R.id.btn_back).setOnClickListener(this);
    findViewById(R.id.btn_clean).setOnClickListener(this);
    findViewById(R.id.tv_more_place).setOnClickListener(this);

    TextView btnToKefu = ViewFinder.find(this, R.id.btn_to_kefu);
    // The label is built from HTML markup in a string resource, so it can carry inline styling;
    // tapping it contacts the service id taken from the loaded catalogue.
    btnToKefu.setText(Html.fromHtml(SystemInfo.getResString(R.string.activity_search_place_no_search)));
    btnToKefu.setOnClickListener(this);

    placeLoader = new PlaceLoader(this);
    // The loading state stays until a background result reaches showPlaceList, loadSpots or
    // showError; a response status that matches none of those branches leaves it showing loading.
    statusLayout.showLoading();
    placeLoader.loadCityData();
    // The text watcher is attached only after placeLoader exists, because onTextChanged calls
    // placeLoader.searchSpots.
    etSearch.addTextChangedListener(this);

    historyAdapter = new MapListAdapter(0);
    // Visibility of the history header is decided once, from the adapter's count straight after
    // construction; later refreshes do not run this check again.
    if (historyAdapter.getItemCount() > 0) {
      historyLayout.setVisibility(View.VISIBLE);
    } else {
      historyLayout.setVisibility(View.GONE);
    }
    historyAdapter.setHeaderView(historyLayout);
    historyRecycler.setAdapter(historyAdapter);
    historyAdapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
      @Override
      public void onItemClick(RecyclerView.ViewHolder holder, int position) {
        // History rows are maps, so the name and spot_id values are cast to String; a row stored
        // without them gives null extras.
        Map<String, Object> item = historyAdapter.getRow(position);
        if (openAction == ACTION_VIEW) {
          Intent intent = new Intent(SearchPlaceActivity.this, SpotDetailActivity.class);
          intent.putExtra("spot_id", (String) item.get("spot_id"));
          startActivity(intent);
        } else if (openAction == ACTION_SELECT) {
          Intent intent = new Intent();
          intent.putExtra("name", (String) item.get("name"));
          intent.putExtra("spot_id", (String) item.get("spot_id"));
          setResult(RESULT_OK, intent);
          finish();
        }
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any returned Intent is passed on as this screen's own result and the screen closes, whatever
    // the request code, so a choice made in DestinationActivity reaches this screen's caller. A
    // return with null data keeps the search screen open.
    if(data!=null){
      setResult(resultCode, data);
      finish();
    }
  }

  /**
   * Shows search hits as single 48dp-high text rows; the list is replaced as a whole on every
   * search rather than appended to.
   */
  private static class SearchResultAdapter extends BaseAdapter2<BaseHolder> {

    private List<SearchCity.City> results = new ArrayList<>();

    private int itemHeight = SystemInfo.dp2px(48f);

    public Object getItemData(int index) {
      return getItem(index);
    }

    /**
     * Clears and refills the same list instance; callers must call notifyDataSetChanged
     * afterwards, which onTextChanged does on updates.
     */
    private void setResults(List<SearchCity.City> results) {
      this.results.clear();
      this.results.addAll(results);
    }

    public SearchCity.City getItem(int position) {
      return results.get(position);
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
      super.onBindViewHolder(holder, position);
      SearchCity.City item = results.get(position);
      TextView textView = (TextView) holder.itemView;
      // htmlName wins when it is present, so entries built per business show the coloured city
      // name followed by the business label. Plain spot-match entries fall back to name, and the
      // empty-text branch clears text left over from a recycled row.
      if (item.htmlName != null) {
        textView.setText(Html.fromHtml(item.htmlName));
      } else if (item.name != null) {
        textView.setText(item.name);
      } else {
        textView.setText("");
      }
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      TextView textView = new TextView(parent.getContext());
      textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
      textView.setTextColor(0xff000000);
      textView.setGravity(Gravity.CENTER_VERTICAL);
      // The fixed height is set both on the view and in its layout params, so every row gets the
      // same 48dp height.
      textView.setHeight(itemHeight);
      textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
      return new BaseHolder(textView, 0);
    }

    @Override
    public int getItemCount() {
      return results.size();
    }
  }

  @Override
  public void onClick(View v) {
    List<Object> list = new ArrayList<>();
    list.add(v);
    // The click is reported to MobileDispatcher before the switch runs, so every click is
    // recorded, including ids that match no case.
    MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/activity/SearchPlaceActivity", "onClick", "onClick(Landroid/view/View;)V");
    switch (v.getId()) {
      case R.id.btn_back:
        finish();
        KeyboardUtils.hideSoftInput(etSearch);
        break;
      case R.id.btn_clean:
        etSearch.setText("");
        break;
      case R.id.tv_more_place:
        // Chooses between closing, conditionally closing and opening DestinationActivity, based on
        // the activity-name list from AppContainer. With more than two entries whose index 1
        // starts with DestinationActivity's name, the screen just closes. With exactly two entries
        // whose index 1 starts with NewHomeActivity's name, the caller tag decides. Every other
        // case opens DestinationActivity for a result.
        List<String> names = AppContainer.getActivityNames();
        if (names.size() > 2 && names.get(1).startsWith(DestinationActivity.class.getName())) {
          finish();
        } else if (names.size() == 2 && names.get(1).startsWith(NewHomeActivity.class.getName())) {
          finishOrOpenDestination();
        } else {
          openDestinationForResult();
        }
        break;
      case R.id.btn_to_kefu:
        // spotData is null until the background parse succeeds, so a tap before then, or after a
        // failed load, does nothing.
        if (placeLoader.spotData != null) {
          Navigator.startMainPage(placeLoader.spotData.kefuId, 3);
        }
        break;
    }
  }

  private void finishOrOpenDestination() {
    // Closes unless the caller tag is EXTRA_FROM_FAB or the SpotDetailFragment class name,
    // compared ignoring case; a null tag also closes.
    if (!EXTRA_FROM_FAB.equalsIgnoreCase(fromPage) && !SpotDetailFragment.class.getName().equalsIgnoreCase(fromPage)) {
      finish();
    } else {
      openDestinationForResult();
    }
  }

  private void openDestinationForResult() {
    Intent intent = new Intent(this, DestinationActivity.class);
    // Forwards the open mode, so a selection made in DestinationActivity can come back through
    // onActivityResult.
    intent.putExtra(OPEN_ACTION, openAction);
    startActivityForResult(intent, REQUEST_DESTINATION);
  }

  @Override
  public void onBackPressed() {
    // Hides the keyboard before the default back handling closes the screen.
    KeyboardUtils.hideSoftInput(etSearch);
    super.onBackPressed();
  }

  /**
   * Loads and holds the city catalogue and searches it. The host is fetched with get() and
   * null-checked before every UI call posted to the main thread, so a closed host gets no updates.
   */
  private static final class PlaceLoader extends WeakHolder<SearchPlaceActivity> {

    /**
     * Filled with the "hot" entry of the catalogue; its cityList feeds the place grid, and it is
     * removed from spotList so it never appears in search results.
     */
    private SearchCity.City hotSpot;

    private SearchCity spotData;

    /**
     * Maps each business label found in a city's comma-separated business field to the action code
     * that the result click handler switches on; TYPE_LOCAL (-20) matches the label for local
     * people. A label not found here becomes action 0 and goes through the default branch.
     */
    private Map<String, Integer> actionMap = new android.support.v4.util.ArrayMap<>();

    private PlaceLoader(SearchPlaceActivity host) {
      super(host);
      actionMap.put("目的地", -10);
      actionMap.put("当地人", TYPE_LOCAL);
      actionMap.put("接送机", ServiceType.SERVICE_PICKUP);
      actionMap.put("包车", ServiceType.SERVICE_CHARTER);
      actionMap.put("徒步伴游", ServiceType.SERVICE_EXPERIENCE);
      actionMap.put("当地玩法", ServiceType.SERVICE_LOCAL_LINE);
      actionMap.put("私房发现", -70);
    }

    /**
     * A matching spot contributes all its cities; a matching city contributes one entry
     * per business it offers. City entries take precedence over spot entries.
     */
    private List<SearchCity.City> searchSpots(String key) {
      // Example with key "ab": a spot named "Abc" adds its whole cityList. In another spot, a city
      // "Xab" with business "包车,接送机" adds two entries with actions 7 and 9. Because oneList is not
      // empty, only those two entries are returned. Matching lowercases both sides; a null
      // catalogue gives an empty list.
      List<SearchCity.City> list = new ArrayList<>();
      if (spotData != null && !StringUtils.isEmpty(spotData.spotList)) {
        SearchCity.City temp;
        String searchKey = key.toLowerCase();
        List<SearchCity.City> oneList = new ArrayList<>();
        for (SearchCity.City spot : spotData.spotList) {
          if (!StringUtils.isEmpty(spot.searchName)) {
            if (spot.searchName.toLowerCase().contains(searchKey)) {
              if (StringUtils.isNotEmpty(spot.cityList)) {
                list.addAll(spot.cityList);
              }
            } else {
              for (SearchCity.City city : spot.cityList) {
                if (!StringUtils.isEmpty(city.searchName) && city.searchName.toLowerCase().contains(searchKey)) {
                  // Splitting on commas gives one entry per business, so a city with N businesses
                  // shows N rows.
                  String[] actionArray = city.business.split(",");
                  for (String action : actionArray) {
                    temp = new SearchCity.City();
                    temp.key = city.key;
                    temp.name = city.name;
                    temp.htmlName = new StringBuilder()
                            .append("<font color=\"#00aafc\">")
                            .append(city.name)
                            .append("</font>")
                            .append(action).toString();
                    temp.englishName = city.englishName;
                    temp.flag = city.flag;
                    temp.continent = city.continent;
                    temp.isSub = city.isSub;
                    temp.thumbnail = city.thumbnail;
                    Integer integer = actionMap.get(action);
                    temp.action = integer == null ? 0 : integer;
                    temp.type = city.type;
                    temp.business = city.business;
                    // The copy keeps the original business string and cityList, and only action
                    // and htmlName differ between the copies.
                    temp.cityList = city.cityList;
                    oneList.add(temp);
                  }
                }
              }
            }
          }
        }
        // Any city-level hit throws away all spot-level hits, which is the precedence rule stated
        // above.
        if (StringUtils.isNotEmpty(oneList)) {
          list = oneList;
        }
      }
      return list;
    }

    private void loadCityData() {
      // The network call and the JSON parse run off the main thread, and every UI change is posted
      // back to the main thread.
      AppContainer.runInBackground(new Runnable() {
        @Override
        public void run() {
          NilaiApi nilaiApi = new NilaiApi();
          ApiResponse response = nilaiApi.searchCity();
          if (response.isOk()) {
            try {
              // The data object is re-serialised and parsed into SearchCity; any exception in this
              // block, including the hot-entry handling below, shows the failure view through
              // loadSpots.
              SearchCity data = JSON.parseObject(response.toJsonObject().getJSONObject("data").toJSONString(), SearchCity.class);
              for (SearchCity.City city : data.spotList) {
                if ("hot".equals(city.key)) {
                  hotSpot = city;
                  break;
                }
              }
              // Taking the hot entry out of spotList means searchSpots never matches it; if no
              // "hot" key exists, hotSpot stays null.
              data.spotList.remove(hotSpot);
              spotData = data;
              AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                  SearchPlaceActivity host = get();
                  if (host != null) {
                    host.showPlaceList(hotSpot.cityList);
                  }
                }
              });
            } catch (Exception e) {
              AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                  SearchPlaceActivity host = get();
                  if (host != null) {
                    host.loadSpots();
                  }
                }
              });
            }
          } else if (response.getStatusCode() == -2) {
            AppContainer.postToMain(new Runnable() {
              @Override
              public void run() {
                SearchPlaceActivity host = get();
                if (host != null) {
                  host.loadSpots();
                }
              }
            });
          } else if (response.getStatusCode() == -3) {
            AppContainer.postToMain(new Runnable() {
              @Override
              public void run() {
                SearchPlaceActivity host = get();
                if (host != null) {
                  host.showError();
                }
              }
            });
          }
        }
      });
    }
  }

  public void loadSpots() {
    statusLayout.showFailure();
  }

  public void showError() {
    statusLayout.showFailure();
  }

  private void showPlaceList(final List<SearchCity.City> cityList) {
    final CityAdapter adapter = new CityAdapter();
    adapter.setCities(cityList);
    // A new CityAdapter is set each time this runs; it shows the hot spot's cities and switches
    // the status layout to content.
    placeRecycler.setAdapter(adapter);
    statusLayout.showContent();
    adapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
      @Override
      public void onItemClick(RecyclerView.ViewHolder holder, int position) {
        SearchCity.City item = adapter.getCity(position);
        if (openAction == ACTION_VIEW) {
          Intent intent = new Intent(SearchPlaceActivity.this, SpotDetailActivity.class);
          intent.putExtra("spot_id", item.key);
          startActivity(intent);
        } else if (openAction == ACTION_SELECT) {
          Intent intent = new Intent();
          intent.putExtra("name", item.name);
          intent.putExtra("spot_id", item.key);
          setResult(RESULT_OK, intent);
          finish();
        }
      }
    });
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Fewer than two characters shows flipper child 0, the history and hot places. With two or
    // more, an empty result shows child 2, the no-result view, and any hits show child 1.
    if (s.length() < 2) {
      viewFlipper.setDisplayedChild(0);
    } else {
      List<SearchCity.City> cityList = placeLoader.searchSpots(s.toString());
      if (StringUtils.isEmpty(cityList)) {
        viewFlipper.setDisplayedChild(2);
      } else {
        // The adapter and its click listener are created only once, on the first non-empty result.
        // Later searches reuse the adapter by swapping its data, so the listener is never attached
        // twice.
        if (searchRecycler.getAdapter() == null) {
          final SearchResultAdapter resultAdapter = new SearchResultAdapter();
          resultAdapter.setResults(cityList);
          searchRecycler.setAdapter(resultAdapter);
          resultAdapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
              SearchCity.City city = resultAdapter.getItem(position);
              // Routes on the action code from actionMap. -20 and -10 behave like the default
              // branch: open details or return a selection carrying serviceType. Codes 10 and 11
              // open SpotPlayListActivity on the tab of the same number, 9 and 7 both use tab 101,
              // and -70 opens NewPlayListActivity; these four cases ignore openAction.
              switch (city.action) {
                case TYPE_LOCAL:
                case -10:
                  if (openAction == ACTION_VIEW) {
                    Intent intent = new Intent(SearchPlaceActivity.this, SpotDetailActivity.class);
                    intent.putExtra("spot_id", city.key);
                    intent.putExtra("serviceType", city.action);
                    startActivity(intent);
                  } else if (openAction == ACTION_SELECT) {
                    Intent intent = new Intent();
                    intent.putExtra("name", city.name);
                    intent.putExtra("spot_id", city.key);
                    intent.putExtra("serviceType", city.action);
                    setResult(RESULT_OK, intent);
                    finish();
                  }
                  break;
                case ServiceType.SERVICE_EXPERIENCE:
                  Intent intent10 = new Intent(SearchPlaceActivity.this, SpotPlayListActivity.class);
                  intent10.putExtra("extra_spot_id", city.key);
                  intent10.putExtra("extra_spot_name", city.name);
                  intent10.putExtra("extra_tab", ServiceType.SERVICE_EXPERIENCE);
                  startActivity(intent10);
                  break;
                case ServiceType.SERVICE_PICKUP:
                case ServiceType.SERVICE_CHARTER:
                  Intent intent = new Intent(SearchPlaceActivity.this, SpotPlayListActivity.class);
                  intent.putExtra("extra_spot_id", city.key);
                  intent.putExtra("extra_spot_name", city.name);
                  intent.putExtra("extra_tab", ServiceType.SERVICE_CODE_101);
                  startActivity(intent);
                  break;
                case ServiceType.SERVICE_LOCAL_LINE:
                  Intent intent11 = new Intent(SearchPlaceActivity.this, SpotPlayListActivity.class);
                  intent11.putExtra("extra_spot_id", city.key);
                  intent11.putExtra("extra_spot_name", city.name);
                  intent11.putExtra("extra_tab", ServiceType.SERVICE_LOCAL_LINE);
                  startActivity(intent11);
                  break;
                case -70:
                  Intent destIntent70 = new Intent(SearchPlaceActivity.this, NewPlayListActivity.class);
                  destIntent70.putExtra("spot_id", city.key);
                  destIntent70.putExtra("city_name", city.name);
                  startActivity(destIntent70);
                  break;
                default:
                  if (openAction == ACTION_VIEW) {
                    Intent intent1 = new Intent(SearchPlaceActivity.this, SpotDetailActivity.class);
                    intent1.putExtra("spot_id", city.key);
                    intent1.putExtra("serviceType", city.action);
                    startActivity(intent1);
                  } else if (openAction == ACTION_SELECT) {
                    Intent intent2 = new Intent();
                    intent2.putExtra("name", city.name);
                    intent2.putExtra("spot_id", city.key);
                    intent2.putExtra("serviceType", city.action);
                    setResult(RESULT_OK, intent2);
                    finish();
                  }
                  break;
              }
              // Runs after every branch, even after finish() in select mode, so each clicked
              // result is saved to history and the history list is refreshed.
              LocalDatabase.getInstance().saveHistory(city.name, city.key, 0);
              historyAdapter.refresh(0);
            }
          });
        } else {
          SearchResultAdapter resultAdapter = (SearchResultAdapter) searchRecycler.getAdapter();
          resultAdapter.setResults(cityList);
          resultAdapter.notifyDataSetChanged();
        }
        searchRecycler.requestLayout();
        viewFlipper.setDisplayedChild(1);
      }
    }
  }

  @Override
  public void afterTextChanged(Editable s) {

  }
}

/*
 * Lets the user search for and pick journey places within one of several cities, then returns the
 * chosen places to the calling activity as JSON. onCreate reads the city list and options from the
 * intent, builds the screen and wires the listeners. A search from the keyboard or a city change
 * shows the loading page of the flipper and asks SpotCityPresenter for results. showSearchResults
 * fills the list and switches to the results page. selectedCity and journeyType are shared by
 * every search, and a manually entered place comes back through onActivityResult.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.SearchPlaceAdapter;
import cn.beldevan.nilai.data.Place;
import cn.beldevan.nilai.data.SpotCity;
import cn.beldevan.nilai.presenter.SpotCityPresenter;
import cn.beldevan.nilai.views.ActionToolBar;

import com.alibaba.fastjson.JSON;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.adapter.BaseAdapter2;
import com.zenteno.core.adapter.BaseHolder;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.KeyboardUtils;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class SearchJourneyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent keys read in onCreate: EXTRA_CITY holds a JSON array of cities, EXTRA_TYPE the
     * journey type (default -1), EXTRA_INDEX the starting city position (default 0) and
     * EXTRA_MULTI_SELECT whether several places can be picked (default true).
     */
    public static final String EXTRA_CITY = "city";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_INDEX = "index";
    public static final String EXTRA_MULTI_SELECT = "multiSelect";

    /**
     * onActivityResult acts on this code only, and only when the result is RESULT_OK.
     */
    private static final int REQUEST_EDIT_PLACE = 100;

    /**
     * 当前城市名称
     */
    private TextView tvCityName;

    /**
     * 搜索的关键词
     */
    private TextView tvSearchName;

    /**
     * 搜索框
     */
    private EditText etPlace;

    /**
     * 动画控件，作为不同状态的切换
     */
    private ViewFlipper flipper;

    /**
     * 动画对象
     */
    private AnimationDrawable loadingAnimation;

    /**
     * 地点列表适配器
     */
    private SearchPlaceAdapter placeAdapter;

    /**
     * 城市列表菜单
     */
    private PopupWindow cityPopup;

    /**
     * 地点搜索
     */
    private SpotCityPresenter placeSearcher;

    /**
     * 当前选择的城市
     */
    private SpotCity.City selectedCity;

    /**
     * 当前行程的类型
     */
    private int journeyType;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        // 获取相关参数
        List<SpotCity.City> cities;
        // A missing extra, an empty string, an empty list or any parse exception finishes the
        // activity before setContentView. The returns are needed because finish() does not stop
        // the rest of onCreate from running.
        try {
            final String citiesJson = intent.getStringExtra(EXTRA_CITY);
            if (StringUtils.isEmpty(citiesJson)) {
                finish();
                return;
            }

            cities = JSON.parseArray(citiesJson, SpotCity.City.class);
            if (StringUtils.isEmpty(cities)) {
                finish();
                return;
            }

            // Passed unchanged to every search; it stays -1 when the extra is absent.
            journeyType = intent.getIntExtra(EXTRA_TYPE, -1);
        } catch (Exception e) {
            finish();
            return;
        }

        // 设置界面
        setContentView(R.layout.activity_search_journey);

        final ActionToolBar toolBar = ViewFinder.findView(this, R.id.action_tool_bar);
        // 设置标题
        final String title = intent.getStringExtra(EXTRA_TITLE);
        TextView tvSearchLabel = ViewFinder.findView(this, R.id.tv_search_label);
        if (StringUtils.isNotEmpty(title)) {
            toolBar.setTitle(getResources().getString(R.string.activity_search_journey_title, title));
            tvSearchLabel.setText(getResources().getString(R.string.activity_search_journey_label, title));
        }
        toolBar.setOnClickListener(this);

        flipper = ViewFinder.findView(this, R.id.flipper);
        final ImageView ivLoading = ViewFinder.findView(this, R.id.iv_loading);
        // The cast needs the drawable of iv_loading to be an AnimationDrawable. Stopping it here
        // keeps it running only while a search is pending.
        loadingAnimation = (AnimationDrawable) ivLoading.getDrawable();
        // 停止动画
        loadingAnimation.stop();

        // 城市菜单
        tvCityName = ViewFinder.findView(this, R.id.tv_city_name);
        tvCityName.setOnClickListener(this);
        // 标题部分
        findViewById(R.id.layout_title).setOnClickListener(this);

        // 设置当前默认城市
        selectedCity = cities.get(intent.getIntExtra(EXTRA_INDEX, 0));
        tvCityName.setText(selectedCity.name);

        // 设置搜索关键词相关控件
        tvSearchName = ViewFinder.findView(this, R.id.tv_search_name);
        etPlace = ViewFinder.findView(this, R.id.et_place);

        // 获取recyclerView
        final RecyclerView recyclerView = ViewFinder.findView(this, R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        // 适配器
        final boolean multiSelect = intent.getBooleanExtra(EXTRA_MULTI_SELECT, true);
        // In single-select mode the confirm button is hidden, because a row tap returns its result
        // at once.
        if (!multiSelect) {
            toolBar.setRightButtonVisible(View.GONE);
        }
        placeAdapter = new SearchPlaceAdapter(multiSelect);
        placeAdapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener<SearchPlaceAdapter.PlaceViewHolder>() {
            @Override
            public void onItemClick(SearchPlaceAdapter.PlaceViewHolder holder, int position) {
                if (!multiSelect) {
                    // Single-select: the tapped place takes the selected city's spotId and is
                    // returned as a one-element list, which also finishes the activity.
                    final Place place = placeAdapter.getPlaces().get(position);
                    place.spotId = selectedCity.spotId;
                    final List<Place> places = new ArrayList<>();
                    places.add(place);
                    returnSelectedPlaces(places);
                } else {
                    // Multi-select: a tap only toggles the row's checkbox, and the checked places
                    // are collected when the right button is pressed.
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }
            }
        });
        recyclerView.setAdapter(placeAdapter);

        // 城市列表菜单
        setupCityPopup(cities);

        // 监听输入法上的“搜索”按钮
        etPlace.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action is consumed; returning false leaves other editor actions
                // to their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideKeyboard(etPlace);
                    // 播放动画
                    loadingAnimation.start();

                    final String name = etPlace.getText().toString();
                    // Requests the first page of 20 results for the typed name in the selected
                    // city. The last argument is "lat,lng", so lat 30.5 and lng 114.3 give
                    // "30.5,114.3".
                    placeSearcher.searchPlaces(1, 20, selectedCity.lat, selectedCity.spotId,
                            name, 0, journeyType, selectedCity.lat + "," + selectedCity.lng);
                    // Child 1 is the loading page; showSearchResults later moves to child 2.
                    flipper.setDisplayedChild(1);
                    tvSearchName.setText(getResources().getString(R.string.activity_search_journey_create_label, name));
                    return true;
                }
                return false;
            }
        });

        // Created after the listeners are registered, but they only read placeSearcher when the
        // user acts, and by then it is set.
        placeSearcher = new SpotCityPresenter(this);

        // The keyboard is opened after a delay of 1000 ms instead of straight away in onCreate.
        etPlace.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(etPlace);
            }
        }, 1000);

    }

    /**
     * 返回选择的数据到父activity
     *
     * @param places 被选中的地点列表
     */
    private void returnSelectedPlaces(List<Place> places) {
        // 返回结果
        final String data = JSON.toJSONString(places);
        Intent intent = new Intent();
        // The caller reads the places as a JSON array string from the "data" extra.
        intent.putExtra("data", data);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 显示搜索结果
     *
     * @param places 搜索结果
     */
    public void showSearchResults(List<Place> places) {
        // 传递数据到adapter
        placeAdapter.setPlaces(places);
        // 刷新ui
        placeAdapter.notifyDataSetChanged();

        // Switches from the loading page to the results page and stops the animation that the
        // search started.
        flipper.setDisplayedChild(2);
        // 停止动画
        loadingAnimation.stop();

        // 将当前城市的spot名称复制到每个地点
        for (Place place : places) {
            // Copies the current city's spotName into every returned place; this runs after the
            // adapter has been given the list.
            place.spotName = selectedCity.spotName;
        }
    }


    /**
     * 初始化城市选择菜单
     */
    private void setupCityPopup(List<SpotCity.City> cities) {
        cityPopup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The popup content is a NestedScrollView that wraps a RecyclerView of cities, so the
        // outer view does the scrolling.
        NestedScrollView scrollView = new NestedScrollView(getApplicationContext());
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setBackgroundResource(R.drawable.ic_menu_bg);

        // 垂直列表布局
        final RecyclerView recyclerView = new RecyclerView(getApplicationContext());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 关闭嵌套滚动，由外层的NestedScrollView负责滚动
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        final CityAdapter adapter = new CityAdapter();
        adapter.setCities(cities);
        recyclerView.setAdapter(adapter);

        scrollView.addView(recyclerView);

        cityPopup.setContentView(scrollView);
        // A background together with focusable and outside-touchable settings lets a tap outside
        // the popup dismiss it.
        cityPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cityPopup.setFocusable(true);
        cityPopup.setTouchable(true);
        cityPopup.setOutsideTouchable(true);

        adapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener<BaseHolder>() {
            @Override
            public void onItemClick(BaseHolder holder, int position) {
                // Updates the selected city and its label, then redraws the list so the highlight
                // moves, because bindCityHolder compares each row with tvCityName's text. The
                // popup is dismissed, and a non-empty search text is searched again in the new
                // city.
                selectedCity = adapter.getCity(position);
                tvCityName.setText(selectedCity.name);
                adapter.notifyDataSetChanged();
                cityPopup.dismiss();

                final String name = etPlace.getText().toString();
                if (StringUtils.isNotEmpty(name)) {
                    placeSearcher.searchPlaces(1, 20, selectedCity.lat, selectedCity.spotId,
                            name, 0, journeyType, selectedCity.lat + "," + selectedCity.lng);
                    loadingAnimation.start();
                    flipper.setDisplayedChild(1);
                    tvSearchName.setText(getResources().getString(R.string.activity_search_journey_create_label, name));
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles a place typed in by hand on EditJourneyPlaceActivity. It is built with source 1
        // and uses the returned city name as both cityName and spotName. It is then put at the top
        // of the list and pre-selected.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_EDIT_PLACE) {
                String name = data.getStringExtra("name");
                String cityName = data.getStringExtra("city");
                String address = data.getStringExtra("address");

                Place place = new Place();
                place.name = name;
                place.cityName = cityName;
                place.spotName = cityName;
                place.address = address;
                place.source = 1;

                placeAdapter.prependPlace(place);
                placeAdapter.selectPlace(place);
                placeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Passes the clicked view and this method's descriptor to MobileDispatcher.monitorListener
        // before dispatching on the view id.
        List<Object> params = new ArrayList<>();
        params.add(view);
        MobileDispatcher.monitorListener(params, "cn/beldevan/nilai/activity/SearchJourneyActivity", "onClick", "onClick(Landroid/view/View;)V");

        final int id = view.getId();
        if (id == R.id.btn_back) {
            KeyboardUtils.hideKeyboard(etPlace);
            finish();
        } else if (id == R.id.btn_right) {
            // Returns every checked place, as reported by the adapter.
            KeyboardUtils.hideKeyboard(view);
            returnSelectedPlaces(placeAdapter.getSelected());
        } else if (id == R.id.tv_city_name) {
            // The offsets place the popup over the city label instead of below it. For example, a
            // 60 px label gives a y offset of -70, so the popup starts 10 px above the label's top
            // and 10 px to the left.
            cityPopup.showAsDropDown(view, -10, -view.getHeight() - 10);
        } else if (id == R.id.layout_title) {
            // Opens the manual place editor with the typed text and the current city name, and
            // expects its result under REQUEST_EDIT_PLACE.
            final String name = etPlace.getText().toString();
            final Intent intent = new Intent(this, EditJourneyPlaceActivity.class);
            intent.putExtra("name", name);
            intent.putExtra("city", selectedCity.name);
            startActivityForResult(intent, REQUEST_EDIT_PLACE);
        }
    }

    /**
     * 城市列表适配器
     */
    public class CityAdapter extends BaseAdapter2 {
        /**
         * Must be set through setCities before the adapter is queried; setupCityPopup does this
         * before setAdapter.
         */
        private List<SpotCity.City> cities;
        /**
         * Row height and minimum width are converted from dp to pixels once, when the adapter is
         * created.
         */
        private int itemHeight = SystemInfo.dp2px(40f);
        private int itemMinWidth = SystemInfo.dp2px(80f);

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCityHolder((BaseHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createCityHolder(viewGroup, viewType);
        }

        @Override
        public Object getItem(int position) {
            return getCity(position);
        }

        public void setCities(List<SpotCity.City> cities) {
            this.cities = cities;
        }

        /**
         * Each row is a single centred TextView with raw pixel padding of 16 on the left and
         * right, wrapped directly in a BaseHolder.
         */
        public BaseHolder createCityHolder(ViewGroup viewGroup, int viewType) {
            final TextView tvName = new TextView(getApplicationContext());
            tvName.setTextSize(15f);
            tvName.setMinWidth(itemMinWidth);
            tvName.setGravity(Gravity.CENTER);
            tvName.setPadding(16, 0, 16, 0);
            tvName.setHeight(itemHeight);

            return new BaseHolder(tvName, viewType);
        }

        public void bindCityHolder(BaseHolder holder, int position) {
            // Lets the base adapter do its own binding before the city text and colour are set.
            super.onBindViewHolder(holder, position);

            SpotCity.City city = cities.get(position);
            final TextView tvName = (TextView) holder.tag;
            tvName.setText(city.name);

            // 当前选中的城市高亮显示
            if (tvCityName.getText().toString().equals(city.name)) {
                tvName.setTextColor(0xff00aafc);
            } else {
                tvName.setTextColor(0xff666666);
            }
        }

        public SpotCity.City getCity(int position) {
            return cities.get(position);
        }

        @Override
        public int getItemCount() {
            // Counts the cities in the list given to setCities.
            return cities.size();
        }
    }

}

/*
 * Shows a destination picker made of a grid of past choices, two lists that scroll together, and a
 * live search over the same data. DestinationPresenter loads the destination data off the main
 * thread and keeps a separately parsed copy for searching. It then posts the loaded data back to
 * showCities on the main thread. Typing two or more characters runs searchSpots, and the
 * ViewFlipper switches between the destination view, the results and a no-result page. A click
 * either opens a detail or play list screen or, when mode is 1, hands the chosen spot to the host
 * activity; search clicks also save a history entry.
 */
package cn.beldevan.nilai.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.CityGroupAdapter;
import cn.beldevan.nilai.adapter.DestinationPlaceAdapter;
import cn.beldevan.nilai.adapter.MapListAdapter;
import cn.beldevan.nilai.activity.NewHomeActivity;
import cn.beldevan.nilai.activity.NewPlayListActivity;
import cn.beldevan.nilai.activity.SpotDetailActivity;
import cn.beldevan.nilai.activity.SpotPlayListActivity;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.SearchCity;
import cn.beldevan.nilai.decoration.BottomDividerDecoration;
import cn.beldevan.nilai.decoration.GridSpacingDecoration;
import cn.beldevan.nilai.enums.ServiceType;
import cn.beldevan.nilai.history.LocalDatabase;
import cn.beldevan.nilai.views.ScrollLinearLayout;
import cn.beldevan.nilai.views.StatusLayout;

import com.alibaba.fastjson.JSON;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.adapter.BaseAdapter2;
import com.zenteno.core.adapter.BaseHolder;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.fragment.BaseFragment;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.image.KeyboardUtils;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DestinationFragment extends BaseFragment implements TextWatcher {
    private StatusLayout statusLayout;
    private ScrollLinearLayout scrollLayout;
    private ViewFlipper viewFlipper;       // 控制目的地、搜索结果和无结果状态的切换
    private RecyclerView cityRecycler;
    private RecyclerView placeRecycler;
    /**
     * Kept as a field so a tap in the place list can scroll the city list directly with
     * scrollToPositionWithOffset.
     */
    private LinearLayoutManager linearLayoutManager;
    private MapListAdapter historyAdapter;
    private DestinationPlaceAdapter placeAdapter;
    private CityGroupAdapter cityAdapter;
    /**
     * Shows the name of the city group currently at the top of cityRecycler; the scroll listener
     * keeps it updated.
     */
    private TextView stickyHeader;
    private EditText searchEdit;
    private RecyclerView searchRecycler;
    /**
     * The presenter is created in onCreateView, so it already exists when onViewCreated calls
     * loadSpots and when onTextChanged calls searchSpots.
     */
    private DestinationPresenter presenter;
    private ImageView cleanButton;

    // 0：打开目的地详情页；1：把选中的目的地交给宿主页面
    private int mode = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built before the view is inflated, because onViewCreated and the text watcher both call
        // into it.
        presenter = new DestinationPresenter(this);
        return inflater.inflate(R.layout.fragment_destination, container, false);
    }

    @Override
    public void onViewCreated(View contentView, @Nullable Bundle savedInstanceState) {
        // Finds the views, sets up the four lists and their listeners, and starts the data load;
        // the city and place adapters are only attached later by showCities.
        statusLayout = ViewFinder.find(contentView, R.id.layout_status);
        initToolbar(contentView);
        searchEdit = ViewFinder.find(contentView, R.id.et_search);
        searchEdit.addTextChangedListener(this);
        scrollLayout = ViewFinder.find(contentView, R.id.layout_scroll);
        viewFlipper = ViewFinder.find(contentView, R.id.view_flipper);
        final View historyView = contentView.findViewById(R.id.layout_history);
        RecyclerView historyRecycler = ViewFinder.find(contentView, R.id.recycler_view_preview);
        // The history grid has three columns with 14dp gaps, and nested scrolling is off so it
        // scrolls with the surrounding layout.
        historyRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        historyRecycler.setNestedScrollingEnabled(false);
        historyRecycler.addItemDecoration(new GridSpacingDecoration(3, SystemInfo.dp2px(14.0F), false));
        placeRecycler = ViewFinder.find(contentView, R.id.recycler_view_place);
        placeRecycler.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
        placeRecycler.addItemDecoration(new BottomDividerDecoration(0.5F, 0xffebebeb));
        cityRecycler = ViewFinder.find(contentView, R.id.recycler_view_city);
        searchRecycler = ViewFinder.find(contentView, R.id.recycler_view_search);
        searchRecycler.addItemDecoration(new BottomDividerDecoration(0.5F, 0xffebebeb));
        searchRecycler.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
        linearLayoutManager = new LinearLayoutManager(getContext(), 1, false);
        cityRecycler.setLayoutManager(linearLayoutManager);
        stickyHeader = ViewFinder.find(contentView, R.id.tv_sticky_header);
        // The load finishes later on the main thread through showCities or
        // statusLayout.showFailure, so the loading state set next is what the user sees meanwhile.
        presenter.loadSpots();
        statusLayout.showLoading();
        // A tap on the status layout, for example after a failure, shows loading again and repeats
        // the whole load.
        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusLayout.showLoading();
                presenter.loadSpots();
            }
        });
        historyAdapter = new MapListAdapter(1);
        // The history layout is used as the adapter's header view, so the header's visibility is
        // controlled separately below.
        historyAdapter.setHeaderView(historyView);
        historyRecycler.setAdapter(historyAdapter);

        // Keeps the sticky header and the place list in step with whichever city group lies under
        // the header while cityRecycler scrolls.
        cityRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private View curView;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                View view = recyclerView.findChildViewUnder(stickyHeader.getX(), stickyHeader.getY());
                // curView remembers the last child found, so the header text, selection and place
                // scroll only update when a different group reaches the header position.
                if (curView == null || curView != view) {
                    int pos = recyclerView.getChildAdapterPosition(view);
                    // Relies on cityAdapter and placeAdapter sharing the same spotList, so one
                    // adapter position means the same group in both lists.
                    SearchCity.City space = cityAdapter.getCity(pos);
                    stickyHeader.setText(space.name);
                    // 同步地点列表的选中位置
                    placeAdapter.setSelectedPosition(pos);
                    curView = view;
                    placeRecycler.smoothScrollToPosition(pos);
                }
            }
        });
        // Tapping a history entry uses its spot_id, and its name when a result is returned, from
        // the row map; the mode is read at click time, not when the listener is set.
        historyAdapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                Map<String, Object> map = historyAdapter.getRow(position);
                Activity activity = getActivity();
                if (activity != null) {
                    // Mode 0 opens the spot detail screen and leaves this screen in place.
                    if (mode == 0) {
                        Intent intent = new Intent(activity, SpotDetailActivity.class);
                        intent.putExtra("spot_id", (String) map.get("spot_id"));
                        activity.startActivity(intent);
                    } else if (mode == 1) {
                        // Mode 1 inside NewHomeActivity shows the spot in place; under any other
                        // host the spot is returned as the activity result and the activity
                        // finishes.
                        if(getActivity() instanceof NewHomeActivity){
                            ((NewHomeActivity)getActivity()).showSpot((String) map.get("spot_id"));
                        }else{
                            Intent intent = new Intent();
                            intent.putExtra("name",(String) map.get("name"));
                            intent.putExtra("spot_id", (String) map.get("spot_id"));
                            activity.setResult(Activity.RESULT_OK,intent);
                            activity.finish();
                        }
                    }
                }
            }
        });
        // Checked only once, when the view is created, so history rows added later by refresh do
        // not change this visibility here.
        if (historyAdapter.getItemCount() > 0) {
            historyView.setVisibility(View.VISIBLE);
        } else {
            historyView.setVisibility(View.GONE);
        }
    }

    /**
     * Adjusts the toolbar for the home screen and wires the back and clear buttons; it must run
     * after getActivity is available because the back click uses that activity.
     */
    private void initToolbar(View contentView) {
        final RelativeLayout toolbar = ViewFinder.find(contentView, R.id.toolbar);
        final FragmentActivity activity = getActivity();
        if (activity instanceof NewHomeActivity && Build.VERSION.SDK_INT >= 19) {   // 在主页面需要根据沉浸式状态栏的情况设置toolbar的高度和位置
            // The status bar height is added both as top padding and to the toolbar's height, so
            // the buttons move below the status bar and keep their size; a fixed 150px toolbar
            // with a 72px status bar becomes 222px tall with 72px padding.
            toolbar.setPadding(0, SystemInfo.statusBarHeight, 0, 0);
            toolbar.getLayoutParams().height += SystemInfo.statusBarHeight;
            toolbar.findViewById(R.id.btn_back).setVisibility(View.GONE);
        }
        toolbar.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                // The click is passed to MobileDispatcher.monitorListener together with the
                // listener's class and method names, and only then does the activity handle back.
                MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/fragment/DestinationFragment$3", "onClick",
                        "onClick(Landroid/view/View;)V");
                activity.onBackPressed();
            }
        });
        cleanButton = (ImageView) toolbar.findViewById(R.id.btn_clean);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/fragment/DestinationFragment$4", "onClick",
                        "onClick(Landroid/view/View;)V");
                // Setting empty text fires onTextChanged with length 0, which brings back the
                // destination view and the other clear icon.
                searchEdit.setText("");
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Runs on every edit and switches the flipper: child 0 for the destination view, child 2 when
     * nothing matches, and child 1 for results.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // One character, for example "t", is too short to search, so the full destination view
        // stays visible; "to" starts a search.
        if (s.length() < 2) {
            viewFlipper.setDisplayedChild(0);
            cleanButton.setImageResource(R.drawable.ic_search_place_clear_);
        } else {
            cleanButton.setImageResource(R.drawable.ic_search_place_clear);
            // The search runs on the main thread over data already in memory; before loadSpots has
            // finished it returns an empty list, so the no-result page shows.
            List<SearchCity.City> data = presenter.searchSpots(s.toString());
            if (StringUtils.isEmpty(data)) {
                viewFlipper.setDisplayedChild(2);
            } else {
                // The result adapter and its click listener are created only on the first
                // non-empty result; later searches replace its data in place.
                if (searchRecycler.getAdapter() == null) {
                    final SearchResultAdapter resultAdapter = new SearchResultAdapter();
                    resultAdapter.setData(data);
                    searchRecycler.setAdapter(resultAdapter);
                    resultAdapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
                        @Override
                        public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                            SearchCity.City city = resultAdapter.getCity(position);
                            // city.action comes from actionCodes in searchSpots, or is 0 when the
                            // business label is not in the map; 0 and -10 both fall to the default
                            // branch.
                            switch (city.action) {
                                case ServiceType.SERVICE_CHARTER:
                                    Intent intent = new Intent(getActivity(),SpotPlayListActivity.class);
                                    intent.putExtra("extra_spot_id",city.key);
                                    intent.putExtra("extra_spot_name",city.name);
                                    intent.putExtra("extra_tab",ServiceType.SERVICE_CHARTER);
                                    startActivity(intent);
                                    break;
                                case ServiceType.SERVICE_PICKUP:
                                    Intent intent9 = new Intent(getActivity(),SpotPlayListActivity.class);
                                    intent9.putExtra("extra_spot_id",city.key);
                                    intent9.putExtra("extra_spot_name",city.name);
                                    intent9.putExtra("extra_tab",ServiceType.SERVICE_PICKUP);
                                    startActivity(intent9);
                                    break;
                                case ServiceType.SERVICE_EXPERIENCE:
                                    Intent intent10 = new Intent(getActivity(),SpotPlayListActivity.class);
                                    intent10.putExtra("extra_spot_id",city.key);
                                    intent10.putExtra("extra_spot_name",city.name);
                                    intent10.putExtra("extra_tab",ServiceType.SERVICE_EXPERIENCE);
                                    startActivity(intent10);
                                    break;
                                case ServiceType.SERVICE_LOCAL_LINE:
                                    Intent intent11 = new Intent(getActivity(),SpotPlayListActivity.class);
                                    intent11.putExtra("extra_spot_id",city.key);
                                    intent11.putExtra("extra_spot_name",city.name);
                                    intent11.putExtra("extra_tab",ServiceType.SERVICE_LOCAL_LINE);
                                    startActivity(intent11);
                                    break;
                                // LOCAL_ACTION opens the same play list screen as the service
                                // cases but without an extra_tab.
                                case DestinationPresenter.LOCAL_ACTION:
                                    Intent intent_12 = new Intent(getActivity(),SpotPlayListActivity.class);
                                    intent_12.putExtra("extra_spot_id",city.key);
                                    intent_12.putExtra("extra_spot_name",city.name);
                                    startActivity(intent_12);
                                    break;
                               // Action -70 opens NewPlayListActivity, which takes city_name
                               // instead of the spot_name extras.
                               case -70:
                                   Intent intent_70 = new Intent(getActivity(),NewPlayListActivity.class);
                                   intent_70.putExtra("spot_id",city.key);
                                   intent_70.putExtra("city_name",city.name);
                                   startActivity(intent_70);
                                   break;
                                // Matches on destination names and unknown business labels end
                                // here and behave like a history click, but they also pass the
                                // action as serviceType.
                                case -10:
                                default:
                                    //用于页面跳转的目的地搜索
                                    if (mode == 0) {
                                        Intent intent10_ = new Intent(getActivity(), SpotDetailActivity.class);
                                        intent10_.putExtra("spot_id", city.key);
                                        intent10_.putExtra("serviceType", city.action);
                                        startActivity(intent10_);
                                        break;
                                    } else if (mode == 1) {
                                        if(getActivity() instanceof NewHomeActivity){
                                            ((NewHomeActivity)getActivity()).showSpot(city.key);
                                            KeyboardUtils.hideSoftInput(searchEdit);
                                        }else {
                                            Intent intent10_1 = new Intent();
                                            intent10_1.putExtra("name", city.name);
                                            intent10_1.putExtra("spot_id", city.key);
                                            intent10_1.putExtra("serviceType", city.action);
                                            getActivity().setResult(Activity.RESULT_OK, intent10_1);
                                            getActivity().finish();
                                        }
                                        break;
                                    }
                            }
                            // Runs after every branch of the switch, including the ones that
                            // finish the activity, so each search pick is stored and the history
                            // grid reloads.
                            LocalDatabase.getInstance().saveHistory(city.name, city.key, 1);
                            historyAdapter.refresh(0);
                        }
                    });
                } else {
                    // Only a SearchResultAdapter is ever set on searchRecycler, so this cast holds
                    // once the first adapter exists.
                    SearchResultAdapter adapter = (SearchResultAdapter) searchRecycler.getAdapter();
                    adapter.setData(data);
                    adapter.notifyDataSetChanged();
                }
                // The layout is requested again so the list measures its new rows before the
                // flipper shows it.
                searchRecycler.requestLayout();
                viewFlipper.setDisplayedChild(1);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Called on the main thread with the displayed copy of the data, not the search copy; the
     * place and city adapters share spotList so that their positions line up.
     */
    private void showCities(SearchCity city) {
        placeAdapter = new DestinationPlaceAdapter(city.spotList);
        placeRecycler.setAdapter(placeAdapter);
        cityAdapter = new CityGroupAdapter(city.spotList);
        cityAdapter.setSourceType(mode);
        cityAdapter.setListener(historyAdapter);
        cityAdapter.setScrollLayout(scrollLayout);
        cityRecycler.setAdapter(cityAdapter);
        // Takes the first group's name as the initial header, so spotList must hold at least one
        // entry.
        stickyHeader.setText(city.spotList.get(0).name);
        statusLayout.showContent();
        placeAdapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                // Taps are ignored while scrollLayout reports a scroll.
                if (!scrollLayout.isScrolled()) {
                    // Sound effects are switched on only for this call, because playSoundEffect
                    // plays nothing on a view whose sound effects are off, and then switched off
                    // again.
                    holder.itemView.setSoundEffectsEnabled(true);  // 点击时播放按键声音
                    holder.itemView.playSoundEffect(SoundEffectConstants.CLICK);
                    holder.itemView.setSoundEffectsEnabled(false);
                    placeAdapter.setSelectedPosition(position);
                    // Putting the group at the top with offset 0 triggers the city scroll
                    // listener, which then updates the sticky header to match.
                    linearLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
    }


    /**
     * Keeps the fragment through WeakHolder; get() can return null, so every callback posted to
     * the main thread checks it before touching views.
     */
    private final static class DestinationPresenter extends WeakHolder<DestinationFragment> {

        /**
         * Maps each business label from the data to an action code that the search click switch
         * branches on; labels not in the map become 0.
         */
        private Map<String, Integer> actionCodes = new ArrayMap<>();
        /**
         * Written on the background thread in loadSpots and read by searchSpots on the main
         * thread; it stays null until a load succeeds.
         */
        private SearchCity searchData;

        static final int LOCAL_ACTION = -20;

        public DestinationPresenter(DestinationFragment fragment) {
            super(fragment);
            actionCodes.put("目的地",-10);
            actionCodes.put("当地人",LOCAL_ACTION);
            actionCodes.put("接送机",ServiceType.SERVICE_PICKUP);
            actionCodes.put("包车",ServiceType.SERVICE_CHARTER);
            actionCodes.put("特色体验",ServiceType.SERVICE_EXPERIENCE);
            actionCodes.put("当地线路",ServiceType.SERVICE_LOCAL_LINE);
            actionCodes.put("私房发现",-70);
        }

        /**
         * Calls the API off the main thread; any parse exception or unsuccessful response ends in
         * showFailure, so the user can tap to retry.
         */
        public void loadSpots() {
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    NilaiApi api = new NilaiApi();
                    ApiResponse response = api.searchCity();
                    if (response.isSuccess()) {
                        try {
                            // The same JSON is parsed twice into separate objects: searchCity
                            // feeds the screen and searchData feeds the search, so a removal from
                            // one list leaves the other unchanged.
                            final SearchCity searchCity = JSON.parseObject(response.toJsonObject()
                                    .getJSONObject("data").toJSONString(), SearchCity.class);
                            searchData = JSON.parseObject(response.toJsonObject()
                                    .getJSONObject("data").toJSONString(), SearchCity.class);
                            // 从列表中将热门推荐去除
                            for (SearchCity.City space: searchCity.spotList) {
                                // The loop walks the displayed copy, passes the entry keyed "hot"
                                // to remove on the search copy, and stops after the first match.
                                if ("hot".equals(space.key)) {
                                    searchData.spotList.remove(space);
                                    break;
                                }
                            }
                            // The view update is posted to the main thread because this code runs
                            // on the background thread.
                            AppContainer.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    DestinationFragment fragment = get();
                                    if (fragment != null) {
                                        fragment.showCities(searchCity);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            showFailure();
                        }
                    } else {
                        showFailure();
                    }
                }
            });
        }

        /**
         * Both failure paths end here, so the failure state is always shown on the main thread and
         * only while the fragment is still reachable.
         */
        private void showFailure() {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    DestinationFragment fragment = get();
                    if (fragment != null) {
                        fragment.statusLayout.showFailure();
                    }
                }
            });
        }

        /**
         * Searches in two levels, case-insensitive: a group whose searchName contains the key adds
         * all its cities unchanged, and otherwise each matching city in that group adds one row
         * per business label.
         */
        private List<SearchCity.City> searchSpots(String key) {
            List<SearchCity.City> result = new ArrayList<>();
            if (searchData != null && !StringUtils.isEmpty(searchData.spotList)) {
                key = key.toLowerCase();
                List<SearchCity.City> cities = new ArrayList<>();
                for (SearchCity.City city : searchData.spotList) {
                    if (!StringUtils.isEmpty(city.searchName)) {
                        // For key "EU", the lowercased key "eu" matches a group searchName
                        // "Europe", so every city in that group is added with no highlight or
                        // action.
                        if (city.searchName.toLowerCase().contains(key)) {
                            if (StringUtils.isNotEmpty(city.cityList)) {
                                result.addAll(city.cityList);
                            }
                        } else {
                            for (SearchCity.City cityItem : city.cityList) {
                                if (!StringUtils.isEmpty(cityItem.searchName) && cityItem.searchName.toLowerCase().contains(key)) {
                                    // The business string is split on commas, so a matching city
                                    // with business "A,B" yields two rows that share its key and
                                    // name, with actions from actionCodes for "A" and "B".
                                    String[] item = cityItem.business.split(",");
                                    for (String business : item) {
                                        SearchCity.City searchItem = new SearchCity.City();
                                        searchItem.key = cityItem.key;
                                        searchItem.name = cityItem.name;
                                        // htmlName puts the city name in a colored font tag
                                        // followed by the business label, and SearchResultAdapter
                                        // renders it with Html.fromHtml.
                                        searchItem.htmlName =   // 高亮处理查找到的名称
                                                "<font color=\"#00aafc\">" + cityItem.name + "</font>" + business;
                                        searchItem.englishName = cityItem.englishName;
                                        searchItem.flag = cityItem.flag;
                                        searchItem.continent = cityItem.continent;
                                        searchItem.isSub = cityItem.isSub;
                                        searchItem.thumbnail = cityItem.thumbnail;
                                        Integer action = actionCodes.get(business);
                                        searchItem.action = action == null ? 0 : action;

                                        searchItem.type = cityItem.type;
                                        searchItem.business = cityItem.business;
                                        searchItem.cityList = cityItem.cityList;

                                        cities.add(searchItem);
                                    }
                                }
                            }
                        }
                    }
                }
                // Rows built for single matched cities take priority: if there are any, the group
                // matches gathered in result are dropped.
                if (StringUtils.isNotEmpty(cities)) {
                    result = cities;
                } else if (StringUtils.isNotEmpty(result)) {

                }
            }
            return result;
        }

    }

    /**
     * Each row is a plain TextView 48dp high that shows htmlName when set, else name, else empty
     * text.
     */
    private static class SearchResultAdapter extends BaseAdapter2 {
        /**
         * The dp value is converted to pixels once per adapter and used for both the view height
         * and its layout params.
         */
        private int itemHeight = SystemInfo.dp2px(48.0F);
        private List<SearchCity.City> cities = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((BaseHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int position) {
            return getCity(position);
        }

        /**
         * Copies the entries into the adapter's own list, so later changes to the caller's list do
         * not affect it; the caller must still call notifyDataSetChanged.
         */
        private void setData(List<SearchCity.City> data) {
            cities.clear();
            cities.addAll(data);
        }

        public SearchCity.City getCity(int position) {
            return cities.get(position);
        }

        /**
         * The base class binding runs first, and then the text is set from the row at this
         * position.
         */
        public void bindItem(BaseHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            SearchCity.City city = cities.get(position);
            final TextView textView = (TextView) holder.itemView;
            if (city.htmlName != null) {
                textView.setText(Html.fromHtml(city.htmlName));
            } else if (city.name != null) {
                textView.setText(city.name);
            } else {
                textView.setText("");
            }
        }

        /**
         * The view is built in code rather than inflated, with a full-width layout and text
         * centered vertically.
         */
        public BaseHolder createItemView(ViewGroup parent, int viewType) {
            final TextView view = new TextView(parent.getContext());
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            view.setTextColor(Color.BLACK);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setHeight(itemHeight);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            return new BaseHolder(view, 0);
        }
    }

    /**
     * Sets the click mode, 0 or 1 as used by the handlers above; click handlers read it at click
     * time, but showCities passes it to cityAdapter only once, when the data arrives.
     */
    public void setMode(int mode){
        this.mode = mode;
    }
}

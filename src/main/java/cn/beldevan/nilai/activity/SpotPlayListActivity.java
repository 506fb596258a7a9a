/*
 * Shows a four-tab list screen in which each tab's RecyclerView is fed by its own ParamLoader. A
 * shared overlay serves as a city picker, a per-tab filter list or a per-tab sort list. On start,
 * onCreate shows a loading state and TermLoader fetches the sort and filter terms in the
 * background. loadData then runs on the UI thread, builds the OptionAdapters, records their
 * default choices and opens the first tab. After that, onPageSelected passes spotId and the stored
 * choices to a tab's loader the first time the tab is shown, while option clicks and city changes
 * update a loader directly and start its refresh spinner through RefreshCallback. spotId,
 * spotName, activeMenu and the two selection maps keyed by page index form the state that these
 * paths share.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.GuideListLoader;
import cn.beldevan.nilai.adapter.ParamLoader;
import cn.beldevan.nilai.adapter.SpotGuideAdapter;
import cn.beldevan.nilai.adapter.SpotListAdapter;
import cn.beldevan.nilai.adapter2.RefreshFetchAdapter;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.KeyValue;
import cn.beldevan.nilai.data.QueryTerm;
import cn.beldevan.nilai.data.SearchCity;
import cn.beldevan.nilai.data.SpotDetailEntity;
import cn.beldevan.nilai.decoration.BottomDividerDecoration;
import cn.beldevan.nilai.enums.ServiceType;
import cn.beldevan.nilai.navigation.Navigator;
import cn.beldevan.nilai.views.StatusLayout;
import cn.beldevan.nilai.views.TabSelectCityLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.AppContainer;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.adapter.BaseAdapter2;
import com.zenteno.core.adapter.BaseHolder;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 玩乐界面
 */
public class SpotPlayListActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Intent extra holding the start tab code; loadData maps 7, 9 and 101 to page 1, 10 to page 2
     * and 11 to page 3, and any other value or a missing extra (-1) to page 0.
     */
    public static final String EXTRA_TAB = "extra_tab";
    /**
     * Intent extra with the spot id; it seeds spotId, which every loader filter call receives and
     * which a city choice can later replace or clear to null.
     */
    public static final String EXTRA_SPOT_ID = "extra_spot_id";
    /**
     * Intent extra with the label shown in the city button; a null label leaves the button text as
     * the layout defines it.
     */
    public static final String EXTRA_SPOT_NAME = "extra_spot_name";
    public static final String EXTRA_SERVICE_TYPE = "extra_service_type";

    /**
     * Switches the whole screen between loading, failure and content; it shows content only after
     * the term request succeeds.
     */
    private StatusLayout statusLayout;

    /**
     * Root of the overlay; clicking its background closes it, and it hosts both cityLayout and
     * optionsList, only one of which is visible at a time.
     */
    private View optionsLayout;
    private TabSelectCityLayout cityLayout;
    /**
     * Filter button; it is hidden on page 0, because no filter adapter is assigned for the guide
     * tab.
     */
    private View optionsButton;
    /**
     * One RecyclerView reused by the filter and sort panels; its adapter and layout manager are
     * swapped each time a panel opens.
     */
    private RecyclerView optionsList;
    private ViewPager viewPager;

    private TextView cityText;
    private TextView optionText;
    private TextView sortText;

    private SpotPagerAdapter pagerAdapter;
    private TermLoader termLoader;

    /**
     * Raw tab code from the intent, read once in loadData to choose the start page and, for 7 and
     * 9, a preset filter.
     */
    private int initialTab;
    private String spotId;
    private String spotName;

    // -1: 无弹层, 0: 城市, 1: 筛选, 2: 排序
    private int activeMenu = -1;

    /**
     * Shared layout managers, so that switching panels swaps an existing manager rather than
     * creating a new one on every open.
     */
    private LinearLayoutManager listLayoutManager;
    private GridLayoutManager gridLayoutManager;

    /**
     * Sort adapters for pages 0 to 3, built from term types 1 to 4 in loadData; they stay null if
     * the term request fails.
     */
    private OptionAdapter sortAdapter;
    private OptionAdapter sortAdapter2;
    private OptionAdapter sortAdapter3;
    private OptionAdapter sortAdapter4;

    /**
     * Filter adapters for pages 1 to 3, built from term types 2 to 4; page 0 has none.
     */
    private OptionAdapter queryAdapter;
    private OptionAdapter queryAdapter2;
    private OptionAdapter queryAdapter3;

    /**
     * Chosen sort and filter entries keyed by page index (0 to 3); onPageSelected reads them to
     * build the first request for a page and to restore the button labels.
     */
    private SparseArray<KeyValue> sortSelections = new SparseArray<>();
    private SparseArray<KeyValue> querySelections = new SparseArray<>();

    /**
     * Builds the views first, because loadData, which runs after the background term request,
     * fills adapters and text views that initViews looks up. The screen then stays in its loading
     * state until that request answers.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_paly_list);

        termLoader = new TermLoader(this);

        Intent intent = getIntent();
        initialTab = intent.getIntExtra(EXTRA_TAB, -1);
        spotId = intent.getStringExtra(EXTRA_SPOT_ID);
        spotName = intent.getStringExtra(EXTRA_SPOT_NAME);

        statusLayout = (StatusLayout) ViewFinder.findView(this, R.id.layout_status);

        initViews();

        statusLayout.showLoading();
        termLoader.onRefreshFinished();
    }

    /**
     * Reports each click to MobileDispatcher.monitorListener before handling it. Each of the three
     * overlay buttons toggles its panel: tapping sort once shows the sort list and sets activeMenu
     * to 2, and tapping it again while the overlay is visible with activeMenu still 2 hides it and
     * resets activeMenu to -1. Tapping a different button while the overlay is open switches the
     * panel instead of closing it.
     */
    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/activity/SpotPlayListActivity", "onClick",
                "onClick(Landroid/view/View;)V");
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_city: //选择城市
                if (optionsLayout.getVisibility() != View.GONE && activeMenu == 0) {
                    optionsLayout.setVisibility(View.GONE);
                    activeMenu = -1;
                } else {
                    showCityPicker();
                    activeMenu = 0;
                }
                break;
            // Tapping the dimmed overlay background closes whichever panel is showing;
            // onPageSelected also calls this branch to close the overlay on a tab change.
            case R.id.layout_options:
                optionsLayout.setVisibility(View.GONE);
                activeMenu = -1;
                break;
            case R.id.btn_options: //筛选
                if (optionsLayout.getVisibility() != View.GONE && activeMenu == 1) {
                    optionsLayout.setVisibility(View.GONE);
                    activeMenu = -1;
                } else {
                    showOptionList(true);
                    activeMenu = 1;
                }
                break;
            case R.id.btn_sort:   //排序
                if (optionsLayout.getVisibility() != View.GONE && activeMenu == 2) {
                    optionsLayout.setVisibility(View.GONE);
                    activeMenu = -1;
                } else {
                    showSortList(true);
                    activeMenu = 2;
                }
                break;
        }
    }

    /**
     * Configures the header for the newly shown tab and, the first time the tab is shown, sends
     * the first request to its loader. The request runs only when the loader is not yet loaded and
     * already has a data listener, which createPage sets. Each tab builds its query from spotId,
     * that page's stored sort choice and stored filter choice, and passes null for any missing
     * choice.
     */
    @Override
    public void onPageSelected(int position) {
        KeyValue sort = sortSelections.get(position);
        if (position == 0) { // 向导列表
            optionsButton.setVisibility(View.GONE);
            ParamLoader p = pagerAdapter.pages[position];
            RefreshFetchAdapter.DataChangeListener callback = p.getDataListener();
            // Page 0 passes null for both middle filter arguments; only spotId and the sort value
            // reach the guide loader.
            if (!p.isLoaded() && callback != null) {
                ((SpotPagerAdapter.RefreshCallback) callback).showLoading();
                p.setFilters(spotId, null, null, sort != null ? sort.value : null);
            }
        } else {
            ParamLoader p = pagerAdapter.pages[position];
            KeyValue query = querySelections.get(position);
            RefreshFetchAdapter.DataChangeListener callback = p.getDataListener();
            // Filter arguments sit in different slots per page: page 1 passes the filter as the
            // third setFilters argument, page 2 passes it fifth to setAllFilters with "10", and
            // page 3 passes it sixth with "11". For example, with sort value s and filter value q
            // on page 3, the call is setAllFilters(spotId, "1", "11", s, null, q).
            switch (position) {
                case 1: {
                    // Default label for the filter button; the stored choice below replaces it
                    // once a filter has been picked for this page.
                    optionText.setText("接送机");
                    if (!p.isLoaded() && callback != null) {
                        ((SpotPagerAdapter.RefreshCallback) callback).showLoading();
                        p.setFilters(spotId, "1", query != null ? query.value : null, sort != null ? sort.value : null);
                    }
                }
                break;
                case 2: {
                    optionText.setText("选择主题");
                    if (!p.isLoaded() && callback != null) {
                        ((SpotPagerAdapter.RefreshCallback) callback).showLoading();
                        p.setAllFilters(spotId, "1", "10", sort != null ? sort.value : null, query != null ? query.value : null, null);
                    }
                }
                break;
                case 3: {
                    optionText.setText("筛选");
                    if (!p.isLoaded() && callback != null) {
                        ((SpotPagerAdapter.RefreshCallback) callback).showLoading();
                        p.setAllFilters(spotId, "1", "11", sort != null ? sort.value : null, null, query != null ? query.value : null);
                    }
                }
                break;
            }
            optionsButton.setVisibility(View.VISIBLE);

            // A recorded filter choice always overrides the default label set in the switch above.
            if (querySelections.get(position) != null) {
                optionText.setText(querySelections.get(position).key);
            }
        }

        if (spotName != null) {
            cityText.setText(spotName);
        }

        if (sortSelections.get(position) != null) {
            sortText.setText(sortSelections.get(position).key);
        }

        // Routes through the overlay background click so that a panel left open from the previous
        // tab closes and activeMenu returns to -1.
        onClick(optionsLayout);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void initViews() {

        optionsLayout = findViewById(R.id.layout_options);
        optionsLayout.setOnClickListener(this);
        TabLayout tabLayout = (TabLayout) ViewFinder.findView(this, R.id.layout_tabs);
        cityLayout = (TabSelectCityLayout) ViewFinder.findView(this, R.id.layout_city);
        cityLayout.setSpotId(spotId);
        optionsList = (RecyclerView) ViewFinder.findView(this, R.id.recycler_view_options);
        viewPager = (ViewPager) ViewFinder.findView(this, R.id.view_pager);
        // A limit larger than the four pages keeps every page instantiated, so each loader
        // receives its data listener and onPageSelected can cast it to a RefreshCallback for any
        // tab.
        viewPager.setOffscreenPageLimit(6);
        viewPager.addOnPageChangeListener(this);
        pagerAdapter = new SpotPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        // Tab labels come from the adapter's getPageTitle, so the titles array order must match
        // the pages array order.
        tabLayout.setupWithViewPager(viewPager);

        cityText = (TextView) ViewFinder.findView(this, R.id.tv_city);
        if (spotName != null) {
            cityText.setText(spotName);
        }
        optionText = (TextView) ViewFinder.findView(this, R.id.tv_option);

        sortText = (TextView) ViewFinder.findView(this, R.id.tv_sort);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_city).setOnClickListener(this);
        optionsButton = findViewById(R.id.btn_options);
        optionsButton.setOnClickListener(this);
        findViewById(R.id.btn_sort).setOnClickListener(this);

        // Both managers are built with the application context so they do not hold this activity;
        // the grid lays filter items out three per row.
        listLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 3);

        // Choosing the current spotId only closes the overlay. Any other city sets the label with
        // "全部" removed, clears spotId to null for the "hot" key, and updates spotName so later tab
        // changes show the new label.
        cityLayout.setOnCitySelected(new TabSelectCityLayout.OnCitySelectedListener() {
            @Override
            public void onCitySelected(SearchCity.City city) {
                if (city.key.equals(spotId)) {
                    optionsLayout.setVisibility(View.GONE);
                } else {
                    String cityName = city.name.replace("全部", "");
                    cityText.setText(cityName);
                    if ("hot".equals(city.key)) {
                        spotId = null;
                    } else {
                        spotId = city.key;
                    }
                    spotName = cityName;
                    optionsLayout.setVisibility(View.GONE);
                    // Only the visible page reloads at once. The other pages are marked as not
                    // loaded, so onPageSelected sends them a fresh request with the new spotId
                    // when they are next shown.
                    ParamLoader p = pagerAdapter.pages[viewPager.getCurrentItem()];
                    for (ParamLoader other : pagerAdapter.pages) {
                        if (other != p) {
                            other.setLoaded(false);
                        }
                    }

                    // The current page is given spotId, not the display name, and its spinner is
                    // started so the user sees the reload.
                    p.setCityName(spotId);

                    RefreshFetchAdapter.DataChangeListener callback = p.getDataListener();
                    if (callback != null) {
                        ((SpotPagerAdapter.RefreshCallback) callback).showLoading();
                    }
                }
            }
        });
    }

    /**
     * Hides the option list before showing the overlay, so the city picker and the option list
     * never appear together.
     */
    private void showCityPicker() {
        optionsList.setVisibility(View.GONE);
        cityLayout.setVisibility(View.VISIBLE);
        optionsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sort panels always use the vertical list manager, and each page index picks its own adapter.
     * When showOptionList is false, only the adapter and manager are swapped and the overlay's
     * visibility is left as it is.
     */
    private void showSortList(boolean showOptionList) {
        int position = viewPager.getCurrentItem();
        optionsList.setLayoutManager(listLayoutManager);

        switch (position) {
            case 0: // 向导列表
                optionsList.setAdapter(sortAdapter);
                break;
            case 1:// 用车
                optionsList.setAdapter(sortAdapter2);
                break;
            case 2:// 体验
                optionsList.setAdapter(sortAdapter3);
                break;
            case 3: // 线路
                optionsList.setAdapter(sortAdapter4);
                break;
        }

        if (!showOptionList)
            return;

        cityLayout.setVisibility(View.GONE);
        optionsList.setVisibility(View.VISIBLE);
        optionsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Page 2 shows its filters in the three-column grid and pages 1 and 3 use the list. Page 0
     * keeps whatever adapter the list already holds, but its filter button is hidden, so this path
     * is not reached from the UI there.
     */
    private void showOptionList(boolean showOptionList) {
        int position = viewPager.getCurrentItem();

        switch (position) {
            case 0: // 向导列表
                break;
            case 1:// 用车
                optionsList.setLayoutManager(listLayoutManager);
                optionsList.setAdapter(queryAdapter);
                break;
            case 2:// 体验
                optionsList.setLayoutManager(gridLayoutManager);
                optionsList.setAdapter(queryAdapter2);
                break;
            case 3: // 线路
                optionsList.setLayoutManager(listLayoutManager);
                optionsList.setAdapter(queryAdapter3);
                break;
        }

        if (!showOptionList)
            return;

        cityLayout.setVisibility(View.GONE);
        optionsList.setVisibility(View.VISIBLE);
        optionsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called on the UI thread once the term request ends. On failure, only the failure view is
     * shown and all option adapters stay null. On success, each adapter starts with its first
     * entry selected, and that entry is recorded as the page's default choice, so the first
     * request already carries a sort value.
     */
    private void loadData(boolean isSuccess) {
        if (!isSuccess) {
            statusLayout.showFailure();
        } else {
            sortAdapter = new OptionAdapter(termLoader.getSortList(1));
            if (sortAdapter.getSelected() != null) {
                sortSelections.put(0, sortAdapter.getSelected());
            }
            sortAdapter2 = new OptionAdapter(termLoader.getSortList(2));
            if (sortAdapter2.getSelected() != null) {
                sortSelections.put(1, sortAdapter2.getSelected());
            }
            sortAdapter3 = new OptionAdapter(termLoader.getSortList(3));
            if (sortAdapter3.getSelected() != null) {
                sortSelections.put(2, sortAdapter3.getSelected());
            }

            sortAdapter4 = new OptionAdapter(termLoader.getSortList(4));
            if (sortAdapter4.getSelected() != null) {
                sortSelections.put(3, sortAdapter4.getSelected());
            }

            // Filter list type 2 belongs to page 1. Start codes 7 and 9 preselect its third and
            // second entries, and since the getters return the stored list itself, those are the
            // same objects as in the adapter's items, so the identity check in onBindViewHolder
            // highlights them.
            queryAdapter = new OptionAdapter(termLoader.getQueryList(2));
            if (initialTab == ServiceType.SERVICE_CHARTER) {
                queryAdapter.selected = termLoader.getQueryList(2).get(2);
                optionText.setText(queryAdapter.selected.key);
            } else if (initialTab == ServiceType.SERVICE_PICKUP) {
                queryAdapter.selected = termLoader.getQueryList(2).get(1);
                optionText.setText(queryAdapter.selected.key);
            }
            if (queryAdapter.getSelected() != null) {
                querySelections.put(1, queryAdapter.getSelected());
            }
            queryAdapter2 = new OptionAdapter(termLoader.getQueryList(3));
            if (queryAdapter2.getSelected() != null) {
                querySelections.put(2, queryAdapter2.getSelected());
            }
            queryAdapter3 = new OptionAdapter(termLoader.getQueryList(4));
            if (queryAdapter3.getSelected() != null) {
                querySelections.put(3, queryAdapter3.getSelected());
            }
            // setCurrentItem leads to onPageSelected for pages 1 to 3, which then applies the
            // choices recorded above.
            switch (initialTab) {
                case ServiceType.SERVICE_CHARTER:
                    viewPager.setCurrentItem(1);
                    break;
                case ServiceType.SERVICE_EXPERIENCE:
                    viewPager.setCurrentItem(2);
                    break;
                case ServiceType.SERVICE_PICKUP:
                    viewPager.setCurrentItem(1);
                    break;
                case ServiceType.SERVICE_CODE_101:
                    viewPager.setCurrentItem(1);
                    break;
                case ServiceType.SERVICE_LOCAL_LINE:
                    viewPager.setCurrentItem(3);
                    break;
                // Page 0 is already current, and selecting the current page reports no change, so
                // onPageSelected is called directly to send the first request for the guide tab.
                default:
                    onPageSelected(0);
            }
            statusLayout.showContent();
        }
    }

    /**
     * Builds one swipe-refresh list per tab. The loaders in pages are created once with the
     * adapter and serve as both the RecyclerView adapter and the fetcher, so the activity reaches
     * a tab's data through pages[index].
     */
    private final class SpotPagerAdapter extends PagerAdapter {
        private String[] titles = new String[]{"向导", "用车", "体验", "线路"};
        /**
         * Fixed order: index 0 uses GuideListLoader, 1 uses SpotGuideAdapter, and 2 and 3 use
         * separate SpotListAdapter instances, so the two last tabs keep independent data and
         * filters.
         */
        private ParamLoader[] pages = new ParamLoader[]{
                new GuideListLoader(), new SpotGuideAdapter(), new SpotListAdapter(), new SpotListAdapter()
        };

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The inflated root is cast to SwipeRefreshLayout, so view_spot_play_list must have one as
         * its root element. Every page gets a RefreshCallback as its data listener, and the casts
         * to RefreshCallback elsewhere in the activity rely on this.
         */
        public View createPage(final ViewGroup container, final int position) {
            View view = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.view_spot_play_list, container, false);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(
                    new LinearLayoutManager(
                            container.getContext(), LinearLayoutManager.VERTICAL, false));
            container.addView(view);
            final ParamLoader loader = pages[position];
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(loader);
            }

            SwipeRefreshLayout layout = (SwipeRefreshLayout) view;
            // Pull-to-refresh asks the page's own loader to refresh; the RefreshCallback set below
            // stops the spinner when the loader reports that it is done.
            layout.setOnRefreshListener(new RefreshListener(loader));
            if (position == 0) { // 向导列表
                recyclerView.addItemDecoration(new BottomDividerDecoration(10.0F, Color.TRANSPARENT));
                loader.setDataListener(new RefreshCallback(layout));

                // Guide items open a main page with the item's guideId; a null item at the clicked
                // position is ignored.
                loader.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                        SpotDetailEntity item = (SpotDetailEntity) loader.getItem(position);
                        if (item != null) {
                            Navigator.startMainPage(item.guideId, 0);
                        }
                    }
                });
            } else if (position == 1) { // 用车
                recyclerView.addItemDecoration(new BottomDividerDecoration(10.0F, Color.TRANSPARENT));
                loader.setDataListener(new RefreshCallback(layout));
            } else if (position == 2) { // 体验
                recyclerView.setBackgroundColor(Color.WHITE);
                recyclerView.addItemDecoration(new BottomDividerDecoration(20.0F, Color.TRANSPARENT));
                loader.setDataListener(new RefreshCallback(layout));
                loader.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                        SpotListAdapter.SpotServiceItem item = (SpotListAdapter.SpotServiceItem) loader.getItem(position);
                        startActivity(ServiceDetailActivity.createIntent(getApplicationContext(), item.serviceId, 0));
                    }
                });
            } else if (position == 3) { // 线路
                recyclerView.setBackgroundColor(Color.WHITE);
                recyclerView.addItemDecoration(new BottomDividerDecoration(20.0F, Color.TRANSPARENT));
                loader.setDataListener(new RefreshCallback(layout));
                loader.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                        SpotListAdapter.SpotServiceItem item = (SpotListAdapter.SpotServiceItem) loader.getItem(position);
                        startActivity(ServiceDetailActivity.createIntent(getApplicationContext(), item.serviceId, 0));
                    }
                });
            }
            // The pages are made at the first layout of the content, after the terms arrived: the
            // page already selected then loads now.
            if (position == viewPager.getCurrentItem() && sortAdapter != null && !loader.isLoaded()) onPageSelected(position);
            return view;
        }

        /**
         * Removes the view that createPage returned, which is also the key object, so
         * isViewFromObject matches by identity.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Passes swipe gestures to the loader it was built with; a null loader makes the refresh a
         * no-op.
         */
        private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
            private ParamLoader p;

            private RefreshListener(ParamLoader p) {
                this.p = p;
            }

            @Override
            public void onRefresh() {
                if (p != null) {
                    p.refresh();
                }
            }
        }

        /**
         * Mirrors the loader's state on the SwipeRefreshLayout: the activity calls showLoading
         * before it changes filters, and the loader ends the spinner through onRefreshFinished.
         * Load-more completion is ignored.
         */
        private class RefreshCallback implements RefreshFetchAdapter.DataChangeListener {
            private SwipeRefreshLayout refreshLayout;

            private RefreshCallback(SwipeRefreshLayout refreshLayout) {
                this.refreshLayout = refreshLayout;
            }

            public void showLoading() {
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onRefreshFinished() {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onLoadMoreFinished() {

            }
        }
    }

    /**
     * Single-choice list of KeyValue options. A tap marks the tapped entry as selected and then
     * sends item.value to one loader, chosen by which activity field holds this adapter.
     */
    private final class OptionAdapter extends BaseAdapter2<BaseHolder> {
        /**
         * One LayoutParams instance with a 48dp height is shared by every row this adapter
         * creates.
         */
        private ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, SystemInfo.dp2px(48.0F));
        private List<KeyValue> items = new ArrayList<>();
        /**
         * Compared by reference, not by equals, so it must be one of the objects in items in order
         * to be highlighted.
         */
        private KeyValue selected;
        /**
         * Opaque ARGB colours for the selected row and the other rows.
         */
        private int selectedColor = 0xff00aafc;
        private int normalColor = 0xff424242;

        /**
         * Copies the list so that later changes to the source list do not change the rows, and
         * preselects the first entry. An empty or null-free empty list leaves selected null, and
         * loadData then records no default for that page.
         */
        private OptionAdapter(List<KeyValue> items) {
            this.items.addAll(items);
            if (StringUtils.isNotEmpty(items)) {
                this.selected = items.get(0);
            }
        }

        @Override
        public KeyValue getItem(int position) {
            return items.get(position);
        }

        @Override
        public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setTextSize(16);
            view.setGravity(Gravity.CENTER);
            view.setLayoutParams(layoutParams);
            return new BaseHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(BaseHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            KeyValue item = items.get(position);
            TextView itemView = (TextView) holder.itemView;
            if (item == selected) {
                itemView.setTextColor(selectedColor);
            } else {
                itemView.setTextColor(normalColor);
            }
            itemView.setText(item.key);

            // A recycled row keeps its Click in the view tag, so a listener is created only once
            // per TextView; bind then points it at the row's current item and adapter.
            Object tag = itemView.getTag();
            Click c;
            if (tag == null) {
                c = new Click();
                itemView.setTag(c);
                itemView.setOnClickListener(c);
            } else {
                c = (Click) tag;
            }
            c.bind(item, this);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public KeyValue getSelected() {
            return selected;
        }

        /**
         * Row click handler, rebound on every bind because a recycled row can show a different
         * entry.
         */
        private class Click implements View.OnClickListener {
            private OptionAdapter adapter;
            private KeyValue item;

            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list,
                        "cn/beldevan/nilai/activity/SpotPlayListActivity$OptionAdapter$Click", "onClick",
                        "onClick(Landroid/view/View;)V");
                // Assigns the selection of the OptionAdapter that created this Click, which is the
                // same adapter that bind stores.
                selected = item;
                optionsLayout.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                ParamLoader p;

                // The choice is stored under the current page index, while the loader index in
                // each branch is fixed. The two agree because each adapter is shown only on its
                // own page, for example sortAdapter3 only while page 2 is current.
                int position = viewPager.getCurrentItem();

                // Sort adapters pass the value to setCategoryId on their page's loader. The filter
                // adapters call setSortKey (page 1), setTypeId (page 2) and setRegionId (page 3),
                // each after starting that page's spinner.
                if (adapter == sortAdapter) {
                    sortText.setText(item.key);
                    sortSelections.put(position, item);
                    if (pagerAdapter != null) {
                        p = pagerAdapter.pages[0];
                        RefreshFetchAdapter.DataChangeListener callback = p.getDataListener();
                        if (callback != null) {
                            ((SpotPagerAdapter.RefreshCallback) callback).showLoading();
                        }
                        p.setCategoryId(item.value);
                    }
                } else if (adapter == sortAdapter2) {
                    sortText.setText(item.key);
                    sortSelections.put(position, item);
                    if (pagerAdapter != null) {
                        p = pagerAdapter.pages[1];
                        RefreshFetchAdapter.DataChangeListener callback = p.getDataListener();
                        if (callback != null) {
                            ((SpotPagerAdapter.RefreshCallback) callback).showLoading();
                        }
                        p.setCategoryId(item.value);
                    }
                } else if (adapter == sortAdapter3) {
                    sortText.setText(item.key);
                    sortSelections.put(position, item);
                    if (pagerAdapter != null) {
                        p = pagerAdapter.pages[2];
                        RefreshFetchAdapter.DataChangeListener callback = p.getDataListener();
                        if (callback != null) {
                            ((SpotPagerAdapter.RefreshCallback) callback).showLoading();
                        }
                        p.setCategoryId(item.value);
                    }
                } else if (adapter == sortAdapter4) {
                    sortText.setText(item.key);
                    sortSelections.put(position, item);
                    if (pagerAdapter != null) {
                        p = pagerAdapter.pages[3];
                        RefreshFetchAdapter.DataChangeListener callback = p.getDataListener();
                        if (callback != null) {
                            ((SpotPagerAdapter.RefreshCallback) callback).showLoading();
                        }
                        p.setCategoryId(item.value);
                    }
                } else if (adapter == queryAdapter) {
                    optionText.setText(item.key);
                    querySelections.put(position, item);
                    if (pagerAdapter != null) {
                        p = pagerAdapter.pages[1];
                        RefreshFetchAdapter.DataChangeListener callback = p.getDataListener();
                        if (callback != null) {
                            ((SpotPagerAdapter.RefreshCallback) callback).showLoading();
                        }
                        p.setSortKey(item.value);
                    }
                } else if (adapter == queryAdapter2) {
                    optionText.setText(item.key);
                    querySelections.put(position, item);
                    if (pagerAdapter != null) {
                        p = pagerAdapter.pages[2];
                        RefreshFetchAdapter.DataChangeListener callback = p.getDataListener();
                        if (callback != null) {
                            ((SpotPagerAdapter.RefreshCallback) callback).showLoading();
                        }
                        p.setTypeId(item.value);
                    }
                } else if (adapter == queryAdapter3) {
                    optionText.setText(item.key);
                    querySelections.put(position, item);
                    if (pagerAdapter != null) {
                        p = pagerAdapter.pages[3];
                        RefreshFetchAdapter.DataChangeListener callback = p.getDataListener();
                        if (callback != null) {
                            ((SpotPagerAdapter.RefreshCallback) callback).showLoading();
                        }
                        p.setRegionId(item.value);
                    }
                }
                optionsLayout.setVisibility(View.GONE);
            }

            private void bind(KeyValue item, OptionAdapter adapter) {
                this.item = item;
                this.adapter = adapter;
            }
        }
    }

    /**
     * Loads the sort and filter terms off the main thread and then calls loadData on the activity.
     * The activity is read through get(), and a null result skips the callback, for example when
     * the screen has already closed.
     */
    private static final class TermLoader extends WeakHolder<SpotPlayListActivity> {
        private NilaiApi repository = new NilaiApi();
        /**
         * Term data keyed by the server's type field; it stays null until a request succeeds, and
         * the getters then return empty lists.
         */
        private SparseArray<QueryTerm> queryTerms;

        private TermLoader(SpotPlayListActivity activity) {
            super(activity);
        }

        /**
         * Runs the term request on a background thread, then posts loadData to the UI thread with
         * the success flag. Because of that post, queryTerms is fully built before loadData reads
         * it.
         */
        private void onRefreshFinished() {
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    ApiResponse apiResponse = repository.queryTerm();
                    final boolean isSuccess = apiResponse.isOk();
                    if (isSuccess) {
                        queryTerms = new SparseArray<>();
                        // Each entry carries a typeName, a type and its sortList and queryList,
                        // both sent as JSON strings and parsed into KeyValue lists. An empty
                        // string leaves the list null, and the getters treat that as empty.
                        JSONArray queryList = apiResponse.toJsonObject().getJSONObject("data").getJSONArray("list");
                        int len = queryList.size();
                        for (int i = 0; i < len; i++) {
                            JSONObject jsonObject = queryList.getJSONObject(i);
                            QueryTerm queryTerm = new QueryTerm();
                            queryTerm.typeName = jsonObject.getString("typeName");
                            String sortListJson = jsonObject.getString("sortList");
                            if (StringUtils.isNotEmpty(sortListJson)) {
                                queryTerm.sortList = JSON.parseArray(sortListJson, KeyValue.class);
                            }
                            String queryListJson = jsonObject.getString("queryList");
                            if (StringUtils.isNotEmpty(queryListJson)) {
                                queryTerm.queryList = JSON.parseArray(queryListJson, KeyValue.class);
                            }
                            // Entries that share a type overwrite each other, so the last one
                            // wins. A missing type reads as 0, and no page asks for type 0.
                            int type = jsonObject.getIntValue("type");
                            queryTerms.put(type, queryTerm);
                        }
                    }
                    final SpotPlayListActivity activity = get();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.loadData(isSuccess);
                            }
                        });
                    }
                }
            });
        }

        /**
         * Returns the sort entries for a term type (1 to 4 for pages 0 to 3), or an immutable
         * empty list when there are no terms, no such type or no entries. The stored list itself
         * is returned, not a copy.
         */
        private List<KeyValue> getSortList(int type) {
            if (queryTerms != null) {
                QueryTerm term = queryTerms.get(type);
                if (term != null) {
                    if (StringUtils.isNotEmpty(term.sortList)) {
                        return term.sortList;
                    }
                }
            }
            return Collections.emptyList();
        }

        /**
         * Same lookup as getSortList, for filter entries (types 2 to 4 for pages 1 to 3). It
         * returns the stored list itself, which lets loadData preselect an entry by reference.
         */
        private List<KeyValue> getQueryList(int type) {
            if (queryTerms != null) {
                QueryTerm term = queryTerms.get(type);
                if (term != null) {
                    if (StringUtils.isNotEmpty(term.queryList)) {
                        return term.queryList;
                    }
                }
            }
            return Collections.emptyList();
        }
    }
}

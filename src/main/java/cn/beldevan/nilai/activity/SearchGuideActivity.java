/*
 * Lists guide spots for a search, with a spot filter and a sort filter shown as drop-down popups
 * above a paged RecyclerView. Startup shows the loading state and asks the presenter for the
 * searchable cities, and the filter buttons stay disabled until enableFilters is called. Picking a
 * city or a sort order resets page to 1 and calls the presenter's loadSpots, whose results come
 * back through onDataLoaded or onLoadError. The fields page, loading, hasMore, keyword and
 * sortType are shared by the popups, the scroll listener and these callbacks, and together they
 * decide when another page is requested. A dimmed mask view, the toolbar and the back button each
 * close an open popup before doing anything else.
 */
package cn.beldevan.nilai.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.FilterListAdapter;
import cn.beldevan.nilai.adapter.SelectableArrayAdapter;
import cn.beldevan.nilai.adapter.SpotDetailAdapter;
import cn.beldevan.nilai.data.SearchCity;
import cn.beldevan.nilai.data.SpotDetailEntity;
import cn.beldevan.nilai.decoration.ColorDividerDecoration;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.presenter.SearchGuidePresenter;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.StatusLayout;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 旅游地导游搜索
 */
public class SearchGuideActivity extends BaseActivity {
    private static final String TAG = SearchGuideActivity.class.getSimpleName();

    private SearchGuidePresenter presenter;

    private ActionToolBar toolBar;

    private LinearLayout radioGroup;
    private RadioButton spotRadio;
    private RadioButton sortRadio;

    private View anchorView;
    private View maskView;

    private PopupWindow sortPopup;
    private PopupWindow spotPopup;

    private List<SpotDetailEntity> spotList;

    private StatusLayout statusLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SpotDetailAdapter adapter;
    /**
     * Last adapter position seen on screen, refreshed on every scroll; the idle check uses it to
     * tell that the end of the list is visible.
     */
    private int lastVisiblePosition;
    /**
     * True while a request is in flight; it stops the scroll listener from asking for the same
     * page twice.
     */
    private boolean loading;
    /**
     * Cleared when a page returns fewer than 20 items, which stops scroll loading for the current
     * query.
     */
    private boolean hasMore = true;
    /**
     * Next page to request; it starts at 1 and onDataLoaded increments it after each successful
     * load, so it equals 1 only before the first result of a query arrives.
     */
    private int page = 1;
    /**
     * Current city key passed to loadSpots; it is empty for the nationwide search chosen in the
     * spot popup.
     */
    private String keyword = "";

    /**
     * One-based index into the search_guide_sort string array: row 0 of the sort popup maps to 1,
     * row 1 to 2, and so on.
     */
    private int sortType = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        presenter = new SearchGuidePresenter(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_guide);

        initViews();
        initListeners();
        // The loading flag is set before the city request too, so the scroll listener cannot start
        // a spot load while cities are loading.
        statusLayout.showLoading();
        loading = true;
        presenter.loadSearchCity();
    }

    private void initViews() {
        toolBar = (ActionToolBar) ViewFinder.find(this, R.id.action_tool_bar);
        radioGroup = (LinearLayout) ViewFinder.find(this, R.id.radio_group);
        // Filter buttons start disabled because the spot popup is built from the presenter's city
        // data, which has not arrived yet.
        setFiltersEnabled(false);
        anchorView = ViewFinder.find(this,R.id.anchor_line);
        spotRadio = (RadioButton) ViewFinder.find(this, R.id.rb_select_spot);
        sortRadio = (RadioButton) ViewFinder.find(this, R.id.rb_select_sort);
        maskView = findViewById(R.id.view_bg);

        statusLayout = (StatusLayout) findViewById(R.id.layout_status);
        // list
        initRecyclerView();
    }

    private void initRecyclerView(){
        spotList = new ArrayList<>();
        recyclerView = (RecyclerView) ViewFinder.find(this, R.id.recycler_view);
        adapter = new SpotDetailAdapter(this,spotList);
        recyclerView.setAdapter(adapter);
        // The cast relies on the layout giving this RecyclerView a LinearLayoutManager; the scroll
        // listener needs its findLastVisibleItemPosition.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // 增加分隔符
        float height = SystemInfo.dp2px(10.0F);
        recyclerView.addItemDecoration(new ColorDividerDecoration(0, height));
    }

    /**
     * Shows the full-screen loading state and requests the current page; callers reset page to 1
     * first so the result replaces the list.
     */
    private void loadPage(String keyword) {
        statusLayout.showLoading();
        loading = true;
        this.presenter.loadSpots(keyword, page, sortType);
    }

    /**
     * Enables or disables every child of the radio group, not only the two known buttons.
     */
    private void setFiltersEnabled(boolean enabled){
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(enabled);
        }
    }

    private void initListeners() {
        toolBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                List<Object> args = new ArrayList<>();
                args.add(v);
                args.add(event);
                // Hands the view and event to MobileDispatcher.monitorListener before the touch is
                // handled; each listener below opens with the same kind of call.
                MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/activity/SearchGuideActivity$1", "onTouch",
                        "onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
                // On a press the touch is consumed only when a popup was open and has just been
                // closed, so the toolbar behaves normally otherwise.
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    return dismissPopups();
                }
                return false;
            }
        });
        toolBar.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Debounced clicks: the back button goes through onBackPressed, which closes a
                // popup before leaving, while tapping the title only closes popups.
                if (v.getId() == R.id.btn_back) {
                    onBackPressed();
                } else if (v.getId() == R.id.tv_action_bar_title) {
                    dismissPopups();
                }
            }
        });

        // The mask is clickable only while a popup is shown (see setMaskVisible), so tapping the
        // dimmed area closes the popup.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> args = new ArrayList<>();
                args.add(v);
                MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/activity/SearchGuideActivity$3", "onClick",
                        "onClick(Landroid/view/View;)V");
                Logger.debug(TAG, "viewBg onClick");
                dismissPopups();
            }
        });

        spotRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> args = new ArrayList<>();
                args.add(v);
                MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/activity/SearchGuideActivity$4", "onClick",
                        "onClick(Landroid/view/View;)V");
                Logger.debug(TAG, "onclick  is " + v.getId());
                // Closes the other popup first so that only one drop-down is open at a time.
                if (sortPopup != null && sortPopup.isShowing()){
                    sortPopup.dismiss();
                }
                toggleSpotPopup();
            }
        });

        sortRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> args = new ArrayList<>();
                args.add(v);
                MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/activity/SearchGuideActivity$5", "onClick",
                        "onClick(Landroid/view/View;)V");
                Logger.debug(TAG, "onclick  is " + v.getId());
                if (spotPopup != null && spotPopup.isShowing()){
                    spotPopup.dismiss();
                }
                toggleSortPopup();
            }
        });

        statusLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Retry from the failure or empty screen: without city data the city request is
                // repeated, otherwise the current page is reloaded with the current keyword.
                if (presenter.getCity() == null) {
                    presenter.loadSearchCity();
                } else {
                    loadPage(keyword);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 20 items loaded, scrolling until position 19 is the last visible
                // one and then stopping gives 19 + 1 == 20 and requests page 2, provided hasMore
                // is true and no load is running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        // 已经滑动到了最底部
                        lastVisiblePosition + 1 == adapter.getItemCount() &&
                        // 是否有更多数据需要进行加载
                        hasMore &&
                        // 正在加载中的时候，不要进行重复加载
                        !loading) {
                    loading = true;
                    // Unlike loadPage this does not show the loading screen, so the existing rows
                    // stay visible while the next page loads.
                    presenter.loadSpots(keyword, page,sortType);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded on every scroll event so the idle check above sees the final position.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Builds the popup lazily on first use, then either shows it under the anchor line with the
     * mask or closes it if it is already open; the dismiss listener unchecks the button and hides
     * the mask.
     */
    private void toggleSortPopup(){
        if (sortPopup == null){
            initSortPopup();
        }
        if (!sortPopup.isShowing()) {
            sortRadio.setChecked(true);
            sortPopup.showAsDropDown(anchorView,0,0);
            setMaskVisible(true);
        }else{
            sortPopup.dismiss();
        }
    }

    private void toggleSpotPopup(){
        if (spotPopup == null){
            initSpotPopup();
        }
        if (!spotPopup.isShowing()) {
            spotRadio.setChecked(true);
            spotPopup.showAsDropDown(anchorView,0,0);
            setMaskVisible(true);
        }else{
            spotPopup.dismiss();
        }
    }

    // 收起弹出窗口
    private boolean dismissPopups() {
        // Closes at most one popup, checking the spot popup first, and reports whether anything
        // was closed so touch and back handling know the event was used.
        if (spotPopup != null && spotPopup.isShowing()) {
            spotPopup.dismiss();
            return true;
        }else if (sortPopup != null && sortPopup.isShowing()){
            sortPopup.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Builds the two-column spot filter from presenter.getCity(), with countries on the left and
     * the chosen country's cities on the right; nothing is built when the city data or its spot
     * list is missing.
     */
    private void initSpotPopup() {
        SearchCity city = presenter.getCity();
        if (city == null || city.spotList == null) {
            return;
        }
        View contentView = View.inflate(this, R.layout.popup_search_guide_filter, null);
        ListView lvCountry = (ListView) contentView.findViewById(R.id.lv_country);
        ListView lvCity = (ListView) contentView.findViewById(R.id.lv_city);
        final List<SearchCity.City> spots = city.spotList;
        final FilterListAdapter countryAdapter = new FilterListAdapter(this, R.layout.item_filter_country, spots, 1);
        final List<SearchCity.City> cities = new ArrayList<>();
        // Index 0 is the nationwide entry, so the city column is first filled from index 1; spots
        // must therefore hold at least two entries.
        cities.addAll(spots.get(1).cityList);
        final FilterListAdapter cityAdapter = new FilterListAdapter(this, R.layout.item_filter_city, cities, 2);
        // -1 leaves no city row highlighted until the user taps one.
        cityAdapter.setSelectedPosition(-1);
        lvCountry.setAdapter(countryAdapter);
        lvCity.setAdapter(cityAdapter);

        lvCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<Object> args = new ArrayList<>();
                args.add(parent);
                args.add(view);
                args.add(Integer.valueOf(position));
                args.add(Long.valueOf(id));
                MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/activity/SearchGuideActivity$8",
                        "onItemClick", "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
                countryAdapter.setSelectedPosition(position);
                countryAdapter.notifyDataSetChanged();
                cities.clear();
                // Position 0 again shows the cities of index 1, because the nationwide entry's own
                // city list is not used.
                if(position == 0){
                    cities.addAll(spots.get(1).cityList);
                }else {
                    cities.addAll(spots.get(position).cityList);
                }
                cityAdapter.notifyDataSetChanged();
                // 点中的是全国,则直接搜索
                if (position == 0) {
                    if (spotPopup.isShowing()) {
                        spotPopup.dismiss();
                    }
                    setSpotText(spots.get(position).name);
                    cityAdapter.setSelectedText(spots.get(position).name);
                    // An empty keyword searches everywhere; search itself decides whether a reload
                    // is needed.
                    search("");
                }
            }
        });
        lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<Object> args = new ArrayList<>();
                args.add(parent);
                args.add(view);
                args.add(Integer.valueOf(position));
                args.add(Long.valueOf(id));
                MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/activity/SearchGuideActivity$9",
                        "onItemClick", "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
                // Tapping a city marks it by name, closes the popup, shows its name on the spot
                // button and searches with its key.
                cityAdapter.setSelectedText(cities.get(position).name);
                cityAdapter.notifyDataSetChanged();
                if (spotPopup.isShowing()) {
                    spotPopup.dismiss();
                }
                setSpotText(cities.get(position).name);
                search(cities.get(position).key);
            }
        });

        // The popup is not focusable and ignores outside touches, so taps outside it land on the
        // mask view, which closes it.
        spotPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        spotPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        spotPopup.setOutsideTouchable(false);
        spotPopup.setAnimationStyle(R.style.popupFadeInOrOutAnimation);
        // Every way of closing the popup, whether an item pick, a mask tap, the toolbar or back,
        // ends here, hiding the mask and unchecking the button.
        spotPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setMaskVisible(false);
                spotRadio.setChecked(false);
            }
        });
    }

    /**
     * The sort popup is a single ListView over the search_guide_sort string array, and the adapter
     * highlights the chosen row.
     */
    private void initSortPopup() {
        ListView sortList = (ListView) View.inflate(this, R.layout.popup_search_guide_sort, null);
        final String[] initArray = getResources().getStringArray(R.array.search_guide_sort);
        final SelectableArrayAdapter<String> sortAdapter = new SelectableArrayAdapter<>(this, R.layout.item_search_guide_sort_text, initArray);
        sortList.setAdapter(sortAdapter);
        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<Object> args = new ArrayList<>();
                args.add(parent);
                args.add(view);
                args.add(Integer.valueOf(position));
                args.add(Long.valueOf(id));
                MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/activity/SearchGuideActivity$11",
                        "onItemClick", "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V");
                if (sortPopup.isShowing()) {
                    sortPopup.dismiss();
                }
                sortAdapter.setSelectedPosition(position);
                sortAdapter.notifyDataSetChanged();
                // 点中的和当前的排序方式不同则需要重新加载
                if (sortType != position + 1) {
                    setSortText(initArray[position]);
                    sortType = position + 1;
                    page = 1;
                    loadPage(keyword);
                }
            }
        });
        sortPopup = new PopupWindow(sortList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        sortPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        sortPopup.setOutsideTouchable(false);
        sortPopup.setAnimationStyle(R.style.popupFadeInOrOutAnimation);
        sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setMaskVisible(false);
                sortRadio.setChecked(false);
            }
        });
    }

    /**
     * Because page is incremented after each successful load, page != 1 holds once any result has
     * arrived, so a repeated keyword still reloads; only before the first result does an equal
     * keyword, compared ignoring case, skip the request. Example: with keyword "" and page 2 after
     * the first result, choosing nationwide again reloads page 1.
     */
    private void search(String keyword) {
        if (!this.keyword.equalsIgnoreCase(keyword) || page != 1) {
            this.keyword = keyword;
            page = 1;
            loadPage(keyword);
        }
    }

    /**
     * Clickability is switched together with visibility so the mask catches taps only while it is
     * showing.
     */
    private void setMaskVisible(boolean show) {
        if (show) {
            maskView.setVisibility(View.VISIBLE);
            maskView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
            maskView.setClickable(true);
        } else {
            // The fade-out is started just before the view is hidden.
            maskView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
            maskView.setVisibility(View.GONE);
            maskView.setClickable(false);
        }
    }

    /**
     * Public entry that turns the filter buttons on; until it is called both buttons stay
     * disabled.
     */
    public void enableFilters(){
        setFiltersEnabled(true);
    }

    /**
     * Empty names are ignored so the button keeps its previous label.
     */
    private void setSpotText(String spot) {
        if (!TextUtils.isEmpty(spot)) {
            spotRadio.setText(spot);
        }
    }

    private void setSortText(String sort){
        if (!TextUtils.isEmpty(sort)) {
            sortRadio.setText(sort);
        }
    }

    /**
     * Handles one loaded page; clear is true when the rows replace the list rather than being
     * appended to it.
     */
    public void onDataLoaded(boolean clear,List<SpotDetailEntity> data){
        // The page counter advances even for an empty page, so page is 2 after any first result.
        page++;
        loading = false;
        // An empty first page clears the old list, stops further scroll loads, shows the empty
        // state and returns early.
        if (clear && data.size() == 0){
            spotList.clear();
            hasMore = false;
            adapter.notifyDataSetChanged();
            statusLayout.showEmpty();
            return;
        }
        if (clear){
            spotList.clear();
        }
        // Twenty items count as a full page: 20 rows keep scroll loading on, while 13 rows end it.
        hasMore = data.size() >= 20;
        spotList.addAll(data);
        adapter.notifyDataSetChanged();
        statusLayout.showContent();
    }

    public void onLoadError(){
        // The failure screen is shown when nothing is listed yet or a first page failed; when a
        // later page fails the list stays and loading is cleared so a later scroll can retry.
        if (spotList == null || spotList.size() == 0 || page == 1){
            statusLayout.showFailure();
        }
        loading = false;
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open popup and leaves the screen only when none was open.
        if (!dismissPopups()){
            super.onBackPressed();
        }
    }
}

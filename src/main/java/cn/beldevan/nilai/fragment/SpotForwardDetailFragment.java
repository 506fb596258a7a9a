/*
 * Shows a paged list of entries for one spot, loaded lazily through SpotGuidePresenter using the
 * spot id, service type, show-service flag and sort order from the arguments. Each request asks
 * for the current page, and the public callbacks onDataLoaded, onLoadFailed and showEmptyView
 * update the list and the StatusLayout. The scroll listener and these callbacks share the loading
 * flag, hasMore and the page counter. Together they let reaching the end of the list fetch the
 * next page with only one request outstanding at a time, and they stop paging after a short page.
 */
package cn.beldevan.nilai.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.SpotDetailAdapter;
import cn.beldevan.nilai.activity.SpotForwardServiceActivity;
import cn.beldevan.nilai.data.SpotDetailEntity;
import cn.beldevan.nilai.decoration.ColorDividerDecoration;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.presenter.SpotGuidePresenter;
import cn.beldevan.nilai.views.StatusLayout;
import com.zenteno.core.display.SystemInfo;

import java.util.ArrayList;
import java.util.List;

public class SpotForwardDetailFragment extends LazyFragment {

    public static final String ARG_SPOT_ID = "spotId";
    public static final String ARG_SERVICE_TYPE = "serviceType";
    public static final String ARG_IS_SHOW_SERVICE = "isShowService";
    public static final String ARG_SORT = "sort";

    private StatusLayout statusLayout;
    private RecyclerView recyclerView;

    private String spotId;
    private int serviceType;
    private int isShowService;
    private int sort;

    /**
     * Index of the last visible item, refreshed on every scroll and read when scrolling stops.
     */
    private int lastVisiblePosition;
    private boolean loading;//防止多次触发加载数据
    private int page = 1;//请求页码

    private SpotDetailAdapter adapter;
    private List<SpotDetailEntity> spotList;
    private LinearLayoutManager layoutManager;
    /**
     * Set to false once a page returns fewer than 20 items; nothing here sets it back to true.
     */
    private boolean hasMore = true;

    private SpotGuidePresenter presenter;

    public static SpotForwardDetailFragment newInstance(String spotId, int serviceType, int isShowService, int sort) {
        Bundle args = new Bundle();
        args.putString(ARG_SPOT_ID, spotId);
        args.putInt(ARG_SERVICE_TYPE, serviceType);
        args.putInt(ARG_IS_SHOW_SERVICE, isShowService);
        args.putInt(ARG_SORT, sort);
        SpotForwardDetailFragment fragment = new SpotForwardDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Views and listeners are set up before the first load, so the status layout exists when
     * loadData shows the loading state.
     */
    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        setContentView(R.layout.fragment_spot_forward_detail);
        presenter = new SpotGuidePresenter(this);

        spotId = getArguments().getString(ARG_SPOT_ID);
        serviceType = getArguments().getInt(ARG_SERVICE_TYPE);
        isShowService = getArguments().getInt(ARG_IS_SHOW_SERVICE);
        sort = getArguments().getInt(ARG_SORT);

        initViews();
        initListeners();
        loadData();
    }

    private void initViews() {
        statusLayout = (StatusLayout) findViewById(R.id.layout_status);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        spotList = new ArrayList<>();
        adapter = new SpotDetailAdapter(getContext(), spotList);
        recyclerView.setAdapter(adapter);
        // The layout must give the RecyclerView a LinearLayoutManager, because both this cast and
        // findLastVisibleItemPosition depend on it.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        float dividerHeightInDp = 10;
        float dividerHeight = SystemInfo.dpToPx(dividerHeightInDp);
        ColorDividerDecoration decoration = new ColorDividerDecoration(0, dividerHeight);
        recyclerView.addItemDecoration(decoration);
    }

    private void initListeners() {
        // Tapping the status layout, for example on the failure view, requests the current page
        // again.
        statusLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                loadData();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                /**
                 * 滚动到屏幕最底部且有下一页的时候再加载数据
                 */
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisiblePosition + 1 == adapter.getItemCount() && hasMore && !loading) {
                    // For example, with 20 items this fires when the scroll settles with item 19
                    // visible and no request is outstanding.
                    loadData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * 获取心意向导或预约服务列表
     */
    private void loadData() {
        statusLayout.showLoading();
        // Set before the request so the scroll listener cannot start a second one; onDataLoaded
        // and onLoadFailed clear it.
        loading = true;
        presenter.loadGuides(spotId, page, isShowService, serviceType, sort);
    }

    /**
     * 心意向导或预约服务 数据加载成功
     */
    public void onDataLoaded(boolean isRefresh, List<SpotDetailEntity> data) {
        // The page counter advances on every successful response, including an empty first page,
        // so the next request asks for the following page.
        page++;
        loading = false;
        if (isRefresh && data.size() == 0) {
            statusLayout.showEmpty();
        } else {
            if (isRefresh) {
                spotList.clear();
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof SpotForwardServiceActivity) {
                    // On a refresh the list is cleared and the guide count of the first item goes
                    // to the host SpotForwardServiceActivity. With any other host the method
                    // returns here, leaving the list cleared.
                    SpotDetailEntity entity = data.get(0);
                    ((SpotForwardServiceActivity) activity).showGuideNum(entity.guideNum);
                } else {
                    return;
                }
            }
            // 20 is treated as the full page size: a page of 20 items keeps paging on, while a
            // page of 7 ends it.
            if (data.size() < 20) {
                hasMore = false;
            }
            spotList.addAll(data);
            adapter.notifyDataSetChanged();
            statusLayout.showContent();
        }
    }

    /**
     * 心意向导或预约服务 数据加载失败
     */
    public void showEmptyView() {
        statusLayout.showEmpty();
    }

    public void onLoadFailed() {
        // Items already loaded stay visible after a failed next-page request; only an empty list
        // shows the failure view. Clearing loading lets a later scroll try again.
        if (spotList == null || spotList.size() == 0) {
            statusLayout.showFailure();
        } else {
            statusLayout.showContent();
        }
        loading = false;
    }
}

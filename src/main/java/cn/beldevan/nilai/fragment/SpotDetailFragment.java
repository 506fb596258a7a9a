/*
 * Shows one spot's detail page as a grid list under a header that fades in and flips as the list
 * scrolls. Loading goes through SpotListPresenter, which reports back to onSpotDetailLoaded,
 * onMoreSpotsLoaded or onLoadFailed. The first load replaces the list, resizes the grid from the
 * group sizes and rebuilds the spacing decorations. Reaching the end of the list asks for further
 * pages while hasMore is true and no load is running. Choosing another destination or a search
 * result reloads through onActivityResult.
 */
package cn.beldevan.nilai.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.DestinationActivity;
import cn.beldevan.nilai.activity.SearchPlaceActivity;
import cn.beldevan.nilai.adapter.SpotDetailAdapter;
import cn.beldevan.nilai.data.SpotDetailEntity;
import cn.beldevan.nilai.decoration.HeaderSpacingDecoration;
import cn.beldevan.nilai.decoration.RangeSpacingDecoration;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.presenter.SpotListPresenter;
import cn.beldevan.nilai.views.StatusLayout;

import com.zenteno.core.display.PreferenceUtil;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.fragment.BaseFragment;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class SpotDetailFragment extends BaseFragment {

    /**
     * Preference key under which loadSpot records the last requested spot id.
     */
    public static final String PREF_SELECTED_SPOT_ID = "sp_selected_spot_id";

    public static final String ARG_SPOT_ID = "spotId";
    public static final String ARG_ANCHOR_TYPE = "anchorType";

    private StatusLayout statusLayout;
    private ViewFlipper viewFlipper;
    // 城市
    private TextView cityNameText;
    private RelativeLayout searchLayout;
    private ImageButton searchButton;
    // 列表
    private RecyclerView recyclerView;
    // 当前城市ID
    private String spotId;
    // 当前城市锚点
    private int anchorType;

    /**
     * onCreateView reads both arguments, so the fragment must be built here or given the same
     * arguments.
     */
    public static SpotDetailFragment newInstance(@NonNull String spotId, int anchorType) {
        Bundle args = new Bundle();
        args.putString(ARG_SPOT_ID, spotId);
        args.putInt(ARG_ANCHOR_TYPE, anchorType);
        SpotDetailFragment fragment = new SpotDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private GridLayoutManager layoutManager;
    /**
     * Updated on every scroll and compared with the item count to detect that the end of the list
     * was reached.
     */
    private int lastVisiblePosition;
    /**
     * Set before each request and cleared in every presenter callback, so two page loads never
     * overlap.
     */
    private boolean isLoading;

    private SpotListPresenter spotPresenter;

    private List<SpotDetailEntity> spotList;

    private static final int DEFAULT_SPAN_COUNT = 1;
    private int spanCount = DEFAULT_SPAN_COUNT;
    /**
     * Starts at 1 and is incremented by both success callbacks, so it names the next page to
     * request.
     */
    private int page = 1;
    private boolean hasMore = true;

    private SpotDetailAdapter adapter;

    /**
     * Both decorations are kept so they can be removed before replacements are added. Without
     * that, each reload would stack its spacing on top of the old spacing.
     */
    private RangeSpacingDecoration sectionDecoration;

    private HeaderSpacingDecoration dividerDecoration;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here so it exists before onViewCreated calls loadSpot.
        spotPresenter = new SpotListPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.spotId = getArguments().getString(ARG_SPOT_ID);
        this.anchorType = getArguments().getInt(ARG_ANCHOR_TYPE);
        return inflater.inflate(R.layout.fragment_spot_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusLayout = (StatusLayout) ViewFinder.find(view, R.id.layout_status);
        viewFlipper = (ViewFlipper) ViewFinder.find(view, R.id.view_flipper);
        cityNameText = (TextView) ViewFinder.find(view, R.id.tv_city_name);
        searchLayout = (RelativeLayout) ViewFinder.find(view, R.id.rl_search_destination);
        searchButton = (ImageButton) ViewFinder.find(view, R.id.ib_search_city);

        initRecyclerView(view);
        bindListeners();

        loadSpot(spotId);

        // On API 19 and above, the header content is pushed down by the status bar height and the
        // header grows by the same amount, keeping its content area the same size.
        if (Build.VERSION.SDK_INT >= 19) {
            viewFlipper.setPadding(0, SystemInfo.statusBarHeight, 0, 0);
            viewFlipper.getLayoutParams().height += SystemInfo.statusBarHeight;
        }
    }

    private void initRecyclerView(View v) {
        spotList = new ArrayList<>();

        recyclerView = (RecyclerView) ViewFinder.find(v, R.id.recycler_view);

        adapter = new SpotDetailAdapter(getContext(), spotList, onDestinationClick);
        recyclerView.setAdapter(adapter);
        // 布局管理器
        layoutManager = new GridLayoutManager(getContext(), spanCount);
        // The lookup is installed before the manager is attached, so the first layout already uses
        // it.
        setupSpanSizeLookup();
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setupSpanSizeLookup() {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 1 take one span each, so with spanCount 4 up to four of them
                // share a row. Every other type uses layoutManager.getSpanCount().
                if (adapter.getItemViewType(position) != 1) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
    }

    public void loadSpot(String spotId) {
        // The id is saved before the request is made, whether or not the load succeeds.
        PreferenceUtil.put(PREF_SELECTED_SPOT_ID, (Object) spotId);
        isLoading = true;
        statusLayout.showLoading();
        spotPresenter.loadSpotDetail(spotId);
    }

    private void bindListeners() {
        // Tapping the status layout, for example after an error, repeats the detail request for
        // the current spotId.
        statusLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                statusLayout.showLoading();
                spotPresenter.loadSpotDetail(spotId);
            }
        });

        cityNameText.setOnClickListener(onDestinationClick);
        searchLayout.setOnClickListener(onSearchClick);
        searchButton.setOnClickListener(onSearchClick);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only once scrolling stops on the last item. With 25 items, a last
                // visible position of 24 triggers the request for the current page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    if (hasMore && !isLoading) {
                        isLoading = true;
                        spotPresenter.loadGuideList(spotId, page);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                updateTitleAlpha(recyclerView);
            }
        });
    }

    private void updateTitleAlpha(RecyclerView recyclerView) {
        View child = recyclerView.getChildAt(0);
        if (child != null) {
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            // Only when the first visible item is position 0 is this value used, to drive the
            // header alpha.
            int scrollHeight = (firstPosition + 1) * child.getHeight() - layoutManager.getDecoratedBottom(child);
            if (firstPosition == 0) {
                float maxOffset = SystemInfo.dp2px(222.0F);
                // Alpha rises linearly over 222dp of scroll. With a maxOffset of 666px, a scroll
                // of 333 gives 255 * 0.5 = 127.5, which is cast to 127. Anything at or past
                // maxOffset gives 255, and negative results are clamped to 0.
                int curAlpha = (int) ((scrollHeight >= maxOffset) ? 255 : 255 * (scrollHeight / maxOffset));
                viewFlipper.getBackground().mutate().setAlpha(curAlpha < 0 ? 0 : curAlpha);
                if (viewFlipper.getDisplayedChild() != 0) {
                    viewFlipper.setDisplayedChild(0);
                }
            } else {
                // Once the first item has scrolled away, the second header child is shown fully
                // opaque.
                viewFlipper.setDisplayedChild(1);
                if (viewFlipper.getDisplayedChild() != 1) {
                    viewFlipper.setDisplayedChild(1);
                }
                viewFlipper.getBackground().mutate().setAlpha(255);
            }
        }
    }

    /**
     * Handles the first page by replacing the list. The span count is updated before notifying the
     * adapter so the grid lays out with the new column count, and the decorations are rebuilt
     * afterwards. The city name comes from the first entry, so an empty list throws
     * IndexOutOfBoundsException. The header is reset to transparent before scrolling to the
     * anchor.
     */
    public void onSpotDetailLoaded(List<SpotDetailEntity> spotList, SparseIntArray groupSizeMap) {
        page++;
        isLoading = false;
        updateSpanCount(groupSizeMap);
        this.spotList.clear();
        this.spotList.addAll(spotList);
        adapter.notifyDataSetChanged();
        updateDecorations(groupSizeMap);
        cityNameText.setText(spotList.get(0).name);
        viewFlipper.getBackground().mutate().setAlpha(0);
        statusLayout.showContent();
        scrollToAnchor();
    }

    private void updateSpanCount(SparseIntArray groupSizeMap) {
        // SparseIntArray.get returns 0 for a missing key. Eight hot spots give 4 columns, 1 to 6
        // give 3, and none gives 1.
        int hotSpotCount = groupSizeMap.get(1);
        if (hotSpotCount > 0) {
            spanCount = hotSpotCount > 6 ? 4 : 3;
        } else {
            spanCount = DEFAULT_SPAN_COUNT;
        }

        layoutManager.setSpanCount(spanCount);
        // The lookup is reinstalled after the span count changes.
        setupSpanSizeLookup();
    }

    private void scrollToAnchor() {
        // Anchor type -20 waits 500 ms, then scrolls to the adapter's header position with a 49dp
        // offset. Every other anchor type calls b(0, 0) instead.
        if (anchorType == -20) {
            viewFlipper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int anchorChildTitlePosition = adapter.getHeaderPosition();
                    Logger.debug("anchorChildTitlePosition", "" + anchorChildTitlePosition);
                    int offset = SystemInfo.dp2px(49.0F);
                    layoutManager.scrollToPositionWithOffset(anchorChildTitlePosition, offset);
                }
            }, 500);
        } else {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    public void updateDecorations(SparseIntArray groupSizeMap) {
        // Keys 5, 1 and 2 hold the hot start position, the hot spot count and the activity start
        // position, and a missing key reads as 0. With a start of 3, 8 hot spots and an activity
        // start of 2, the 1dp spacing covers positions 3 to 11 and the 10dp top spacing begins at
        // 13.
        int hotStartPosition = groupSizeMap.get(5);
        int hotSpotSize = groupSizeMap.get(1);

        int activityStartPosition = groupSizeMap.get(2);

        int hotEndPosition = hotStartPosition + hotSpotSize;

        {
            float space = SystemInfo.dp2px(1.0F);
            if (sectionDecoration != null) {
                recyclerView.removeItemDecoration(sectionDecoration);
            }
            sectionDecoration = new RangeSpacingDecoration(spanCount, space, hotStartPosition, hotEndPosition);
            recyclerView.addItemDecoration(sectionDecoration);
        }
        {
            int topSpacingStartPos = hotEndPosition + activityStartPosition;
            float topSpacing = SystemInfo.dp2px(10.0F);
            if (dividerDecoration != null) {
                recyclerView.removeItemDecoration(dividerDecoration);
            }
            dividerDecoration = new HeaderSpacingDecoration(topSpacingStartPos, topSpacing);
            recyclerView.addItemDecoration(dividerDecoration);
        }
    }

    public void onMoreSpotsLoaded(List<SpotDetailEntity> spotList) {
        page++;
        isLoading = false;
        // A page with fewer than 20 items is taken as the last one: 12 items stop further loads.
        if (spotList.size() < 20) {
            hasMore = false;
        }
        this.spotList.addAll(spotList);
        adapter.notifyDataSetChanged();
    }

    public void onLoadFailed() {
        isLoading = false;
        // The error view stays until the status layout's click listener retries.
        statusLayout.showFailure();
    }

    private static final int REQUEST_DESTINATION = 1;

    NoDoubleClickListener onDestinationClick = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            Intent intent = new Intent(getActivity(), DestinationActivity.class);
            // The DestinationActivity result comes back to onActivityResult under
            // REQUEST_DESTINATION.
            intent.putExtra("open_action", 1);
            startActivityForResult(intent, REQUEST_DESTINATION);
        }
    };

    private static final int REQUEST_SEARCH_PLACE = 2;

    NoDoubleClickListener onSearchClick = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            Intent intent = new Intent(getActivity(), SearchPlaceActivity.class);
            intent.putExtra("open_action", 1);
            intent.putExtra("extra_from", SpotDetailFragment.class.getName());
            startActivityForResult(intent, REQUEST_SEARCH_PLACE);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with data is handled. A destination result keeps anchorType, while a
        // search result replaces it with "serviceType" (0 if absent). Both call the presenter
        // directly rather than loadSpot, so the saved preference keeps its previous value.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_DESTINATION && data != null) {
                String spotId = data.getStringExtra("spot_id");
                this.spotId = spotId;
                page = 1;
                hasMore = true;
                isLoading = true;
                spotPresenter.loadSpotDetail(spotId);
            } else if (requestCode == REQUEST_SEARCH_PLACE && data != null) {
                String spotId = data.getStringExtra("spot_id");
                anchorType = data.getIntExtra("serviceType", 0);
                this.spotId = spotId;
                page = 1;
                hasMore = true;
                isLoading = true;
                spotPresenter.loadSpotDetail(spotId);
            }
        }
    }

}

/*
 * Shows one user's journeys as vertically stacked cards, loading them the first time the fragment
 * is visible with views built and user info set. setUserInfo and setUserVisibleHint both lead to
 * loadData, which starts the adapter's load and sets the loaded flag. Later loads come from
 * swipe-to-refresh or a local broadcast, and the broadcast is ignored until that first load.
 * Tapping a card opens a demand detail or a journey screen depending on its forward type. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package cn.beldevan.nilai.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.DemandDetailsActivity;
import cn.beldevan.nilai.activity.JourneyActivity;
import cn.beldevan.nilai.adapter.JourneyCardAdapter;
import cn.beldevan.nilai.data.Journey;
import cn.beldevan.nilai.data.ToUserInfo;

import com.zenteno.core.adapter.BaseAdapter2.OnItemClickListener;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.fragment.BaseFragment;
import com.zenteno.core.image.ViewFinder;

public class JourneyListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private JourneyCardAdapter journeyAdapter;
    private ToUserInfo userInfo;
    /**
     * Set by loadData; keeps setUserVisibleHint from loading twice and gates broadcast-driven
     * refreshes.
     */
    private boolean loaded = false;
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.zenteno.action.ACTION_UPDATE_JOURNEY".equals(intent.getAction())) {
                // Before the first load there is nothing to refresh, so the broadcast is dropped.
                if (loaded) onRefresh();
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // journeyAdapter is non-null only after onViewCreated, which also sets refreshLayout; the
        // isRefreshing check avoids starting a second load while one runs.
        if (!loaded && isVisibleToUser && journeyAdapter != null && userInfo != null && !refreshLayout.isRefreshing()) {
            journeyAdapter.setUserId(userInfo.toUser.userId);
            loadData();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.zenteno.action.ACTION_UPDATE_JOURNEY");
        // Registered with the local broadcast manager here and unregistered in onDestroy, so
        // updates arrive for the fragment's whole created lifetime.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_journey_custom, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        refreshLayout = (SwipeRefreshLayout) ViewFinder.findView(view, R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) ViewFinder.findView(view, R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Leaves a 16dp gap below each card; top, left and right offsets are zero.
        final int padding = SystemInfo.dpToPx(16.0f);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, padding);
            }
        });
        journeyAdapter = new JourneyCardAdapter(this);
        recyclerView.setAdapter(journeyAdapter);
        journeyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                Journey.Info journey = journeyAdapter.getJourney(position);
                if (journey != null) {
                    // forwardType 1 opens demand details and 2 opens the journey screen; other
                    // values or missing nested info ignore the tap. Both read the user's id, so
                    // userInfo must be set by then.
                    if (journey.forwardType == 1) {
                        if (journey.demandInfo != null) {
                            Intent intent = new Intent(getActivity(), DemandDetailsActivity.class);
                            intent.putExtra("demand_id", journey.demandInfo.demandId);
                            intent.putExtra("user_id", userInfo.toUser.userId);
                            startActivity(intent);
                        }
                    } else if (journey.forwardType == 2) {
                        if (journey.journeyInfo != null) {
                            Intent intent = new Intent(getActivity(), JourneyActivity.class);
                            intent.putExtra("journey_id", journey.journeyInfo.journeyId);
                            intent.putExtra("user_id", userInfo.toUser.userId);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Swipe refresh calls the adapter directly and leaves loaded unchanged.
        journeyAdapter.loadJourneys();
    }

    public void loadData() {
        // Before onViewCreated there is no layout, so nothing happens and loaded stays false,
        // letting setUserVisibleHint retry later.
        if (refreshLayout != null) {
            setRefreshing(true);
            journeyAdapter.loadJourneys();
            loaded = true;
        }
    }

    public void setRefreshing(final boolean refreshing) {
        // Posted so it runs on the view's message queue after pending layout, scrolling to the top
        // before toggling the spinner.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
                refreshLayout.setRefreshing(refreshing);
            }
        });
    }

    /**
     * Passes the user id to the adapter once views exist; a visible fragment loads at once, even
     * when loaded is already true.
     */
    public void setUserInfo(ToUserInfo userInfo) {
        this.userInfo = userInfo;
        if (journeyAdapter != null) journeyAdapter.setUserId(userInfo.toUser.userId);
        if (getUserVisibleHint()) loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after super, matching the registration in onCreate.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateReceiver);
    }
}

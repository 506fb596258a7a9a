/*
 * Shows a pull-to-refresh, vertically scrolling list of play cards backed by PlayCardAdapter.
 * Query parameters can be set before the view exists: they create the adapter early and mark a
 * pending load that onViewCreated runs. Scrolling to a bottom row tagged "bottom" asks the adapter
 * for more, tapping a card opens its detail, and the parent methods forward list events to a
 * NewPlayListActivity host on the main thread.
 */
package cn.beldevan.nilai.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.NewPlayListActivity;
import cn.beldevan.nilai.adapter.PlayCardAdapter;
import cn.beldevan.nilai.data.TGPlay;
import cn.beldevan.nilai.navigation.Navigator;

import com.zenteno.core.AppContainer;
import com.zenteno.core.adapter.BaseAdapter2;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.fragment.BaseFragment;

public class PlayListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private PlayCardAdapter adapter;

    /**
     * Set by setQueryParams so that a load requested before the view exists runs once
     * onViewCreated has set up the list.
     */
    private boolean pendingLoad = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play_list, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Does nothing before the view exists or while a refresh is running. When the fragment is
        // shown holding fewer than two items, it reloads.
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            if (!hidden && adapter.getItemCount() < 2) {
                refresh();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        refreshLayout = ViewFinder.find(view, R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = ViewFinder.find(view, R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Keeps an adapter that setQueryParams may already have created, so its parameters are not
        // lost.
        if (adapter == null) {
            adapter = new PlayCardAdapter(this);
        }
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false at the end of the list; if the last visible
                // child is the "bottom" row, it switches to a loading tip and spinner and asks the
                // adapter for the next page.
                if (!recyclerView.canScrollVertically(1)) {
                    View view = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    if (view.getTag() != null && "bottom".equals(view.getTag().toString())) {
                        TextView textView = (TextView) view.findViewById(R.id.tv_tip);
                        textView.setText(SystemInfo.getResString(R.string.load_more_ing));
                        View progress = view.findViewById(R.id.view_progress);
                        progress.setVisibility(View.VISIBLE);
                        adapter.loadMore();
                    }
                }
            }
        });

        adapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, final int position) {
                TGPlay play = adapter.getItem(position);
                Navigator.startPlayDetail(play.playId);
            }
        });

        // Reuses onHiddenChanged(false) so the pending load passes the same refreshing and
        // item-count checks.
        if (pendingLoad) {
            onHiddenChanged(false);
            pendingLoad = false;
        }
    }

    /**
     * Shows the spinner itself because this refresh does not come from a swipe.
     */
    public void refresh() {
        setRefreshing(true);
        adapter.refresh();
    }

    /**
     * id becomes the keyword and target becomes the district; the load waits for onViewCreated
     * through pendingLoad.
     */
    public void setQueryParams(String id, String category, String target, String order) {
        if (adapter == null) {
            adapter = new PlayCardAdapter(this);
        }
        adapter.setKeyword(id);
        adapter.setCategory(category);
        adapter.setDistrict(target);
        adapter.setSortOrder(order);
        pendingLoad = true;
    }

    public void setRefreshing(final boolean refreshing) {
        // The change is posted to the layout's queue so it takes effect from any thread and after
        // the layout is attached.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refreshing);
            }
        });
    }

    @Override
    public void onRefresh() {
        adapter.refresh();
    }

    /**
     * The host is told to refresh only when it is a NewPlayListActivity with a callback set, and
     * the call is posted to the main thread; the three methods below follow the same pattern.
     */
    public void refreshParentList() {
        final Activity activity = getActivity();
        if (activity != null && activity instanceof NewPlayListActivity) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    NewPlayListActivity parent = (NewPlayListActivity) activity;
                    if (parent.callback != null) {
                        parent.callback.refreshList();
                    }
                }
            });
        }
    }

    /**
     * Asks the host's callback to load data.
     */
    public void loadParentData() {
        final Activity activity = getActivity();
        if (activity != null && activity instanceof NewPlayListActivity) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    NewPlayListActivity parent = (NewPlayListActivity) activity;
                    if (parent.callback != null) {
                        parent.callback.loadData();
                    }
                }
            });
        }
    }

    /**
     * Asks the host's callback to clear its list.
     */
    public void clearParentList() {
        final Activity activity = getActivity();
        if (activity != null && activity instanceof NewPlayListActivity) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    NewPlayListActivity parent = (NewPlayListActivity) activity;
                    if (parent.callback != null) {
                        parent.callback.clearList();
                    }
                }
            });
        }
    }

    /**
     * Tells the host's callback that the data changed.
     */
    public void notifyParentChanged() {
        final Activity activity = getActivity();
        if (activity != null && activity instanceof NewPlayListActivity) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    NewPlayListActivity parent = (NewPlayListActivity) activity;
                    if (parent.callback != null) {
                        parent.callback.notifyChanged();
                    }
                }
            });
        }
    }
}

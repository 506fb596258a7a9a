/*
 * Shows the activity notices in a pull-to-refresh list backed by NoticeAdapter, which loads its
 * own data and reports when a refresh ends so the spinner can be stopped. Tapping an unread notice
 * marks it read in memory, redraws that row at once, and then sends the read call to the server on
 * a background thread.
 */
package cn.beldevan.nilai.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.NoticeAdapter;
import cn.beldevan.nilai.adapter2.RefreshFetchAdapter;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.Notice;
import cn.beldevan.nilai.views.ActionToolBar;

import com.zenteno.core.AppContainer;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.adapter.BaseAdapter2;
import com.zenteno.core.image.ViewFinder;

/**
 * 活动通知列表: 点击一条通知即标记为已读
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private NoticeAdapter adapter;
    private NilaiApi api = new NilaiApi();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        ActionToolBar actionToolBar = ViewFinder.findView(this, R.id.action_tool_bar);
        actionToolBar.setTitle(getString(R.string.notice_title));
        actionToolBar.setOnClickListener(this);
        refreshLayout = ViewFinder.findView(this, R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = ViewFinder.findView(this, R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NoticeAdapter();
        // onRefreshFinished is the only place the spinner is cleared, for the first load as well
        // as for each pull-to-refresh.
        adapter.setDataListener(new RefreshFetchAdapter.DataChangeListener() {
            @Override
            public void onRefreshFinished() {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onLoadMoreFinished() {
            }
        });
        adapter.setOnItemClickListener(new BaseAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                final Notice notice = adapter.getItem(position);
                // Only unread items (isNew == 1) do any work, so repeated taps on the same notice
                // send at most one read request. The row is marked read before the request is
                // sent, and the request's result is not examined.
                if (notice.isNew == 1) {
                    notice.isNew = 0;
                    adapter.notifyItemChanged(position);
                    AppContainer.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            api.readActivity(notice.activityId);
                        }
                    });
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The spinner is switched on by hand because refresh() is called directly here rather than
        // by a user pull, so no progress would show otherwise.
        refreshLayout.setRefreshing(true);
        adapter.refresh();
    }

    @Override
    public void onRefresh() {
        adapter.refresh();
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive through the tool bar listener are filtered by id, and only the back
        // button closes the page.
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }
}

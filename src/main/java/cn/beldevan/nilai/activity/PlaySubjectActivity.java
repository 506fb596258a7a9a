/*
 * Shows one play subject: reads a subject id from the launching intent, fetches the subject on a
 * background thread through SubjectLoader, and fills a list of TGPlay cards and the toolbar title.
 * The same loadSubject call serves both the first load and each swipe-to-refresh. showSubject is
 * the only place results reach the views; it and showLoadFailed (failure status, its refresh
 * button loads again) clear both the loading status and the refresh spinner. Tapping a card opens
 * that play's detail screen; the toolbar handles back and, for type 2 users, opens
 * PlayTypeActivity.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.PlayCardListAdapter;
import cn.beldevan.nilai.api.PlayApi;
import cn.beldevan.nilai.data.TGPlay;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.navigation.Navigator;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.StatusLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.AppContainer;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.adapter.BaseAdapter2.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class PlaySubjectActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Intent extra key for the subject id; onCreate finishes the activity when the value is
     * missing or empty.
     */
    public static final String EXTRA_SUBJECT_ID = "subject_id";

    private ActionToolBar toolBar;
    private StatusLayout statusLayout;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private PlayCardListAdapter adapter;

    private String subjectId;

    /**
     * Created at the end of onCreate and reused by onRefresh, so every refresh goes through the
     * same PlayApi instance.
     */
    private SubjectLoader loader;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subjectId = getIntent().getStringExtra(EXTRA_SUBJECT_ID);
        // Returning before setContentView means no views and no loader are created for an invalid
        // launch.
        if (StringUtils.isEmpty(subjectId)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_play_subject);

        toolBar = (ActionToolBar) ViewFinder.find(this, R.id.toolbar);
        toolBar.setOnClickListener(this);

        statusLayout = (StatusLayout) ViewFinder.find(this, R.id.layout_status);
        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusLayout.showLoading();
                loader.loadSubject(subjectId);
            }
        });
        refreshLayout = (SwipeRefreshLayout) ViewFinder.find(this, R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) ViewFinder.find(this, R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new PlayCardListAdapter();
        recyclerView.setAdapter(adapter);
        User user = UserSession.getInstance().getUser();
        // only users of type 2 get the right toolbar button
        if (user == null || user.type != 2) {
            toolBar.setRightButtonTextVisible(View.GONE);
        }

        loader = new SubjectLoader(this);
        // The status layout shows loading only for the first fetch; later refreshes rely on the
        // swipe spinner instead.
        statusLayout.showLoading();
        loader.loadSubject(subjectId);
    }

    /**
     * Runs on the UI thread, posted there by SubjectLoader; it stops the refresh spinner, replaces
     * the adapter items and switches the status layout to its content.
     */
    private void showSubject(String title, List<TGPlay> list) {
        refreshLayout.setRefreshing(false);
        toolBar.setTitle(title);
        adapter.setItems(list);
        statusLayout.showContent();

        // The listener is set again on every load; it reads the item at the clicked position from
        // the adapter, so it always sees the latest list.
        adapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int i) {
                TGPlay play = adapter.getItem(i);
                Navigator.startPlayDetail(play.playId);
            }
        });
    }


    /**
     * Runs on the UI thread when a load does not succeed; it stops the refresh spinner and shows
     * the failure status, whose refresh button loads again.
     */
    private void showLoadFailed() {
        refreshLayout.setRefreshing(false);
        statusLayout.showFailure();
    }

    @Override
    public void onRefresh() {
        loader.loadSubject(subjectId);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is wrapped in a list and passed to MobileDispatcher.monitorListener
        // with this class and method signature before the click is handled.
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/activity/PlaySubjectActivity", "onClick",
                "onClick(Landroid/view/View;)V");
        int id = v.getId();
        // Ids other than btn_back and btn_right_text are ignored.
        switch (id) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_right_text:
                startActivity(new Intent(this, PlayTypeActivity.class));
                break;
        }
    }


    /**
     * Static, so it holds no implicit reference to the activity and reaches it only through
     * getTarget.
     */
    private static final class SubjectLoader extends WeakHolder<PlaySubjectActivity> {
        private PlayApi api;

        private SubjectLoader(PlaySubjectActivity play) {
            super(play);
            this.api = new PlayApi();
        }

        private void loadSubject(final String subjectId) {
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Runs on the background thread; only an OK response fills the list, otherwise
                    // showLoadFailed is posted to the activity.
                    final ApiResponse response = api.getPlaySubject(subjectId);
                    if (response.isOk()) {
                        final JSONObject data = response.toJsonObject().getJSONObject("data");
                        // The "list" array is turned back into a JSON string so fastjson can bind
                        // each element to a TGPlay.
                        final List<TGPlay> list = JSON.parseArray(data.getJSONArray("list").toJSONString(), TGPlay.class);
                        final PlaySubjectActivity activity = getTarget();
                        // A null target means the activity is no longer available, and the parsed
                        // result is dropped.
                        if (activity != null) {
                            // View updates must happen on the main thread, so showSubject is
                            // posted there, with the title read from the same "data" object as the
                            // list.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.showSubject(data.getString("title"), list);
                                }
                            });
                        }
                    } else {
                        final PlaySubjectActivity activity = getTarget();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.showLoadFailed();
                                }
                            });
                        }
                    }
                }
            });
        }
    }
}

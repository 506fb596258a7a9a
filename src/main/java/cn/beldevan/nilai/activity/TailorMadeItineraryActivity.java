/*
 * Lists the local people returned by NilaiApi.getDemandGuideList as cards. loadGuides runs the
 * call on a background thread, parses the "guideList" field of a good response, and posts the
 * result to the main thread, where StatusLayout switches between loading, failure, empty and
 * content. The guides list is shared with PeopleCardAdapter and is changed only on the main
 * thread. A tap on the status layout loads again, so a failed or empty load can be retried.
 */
package cn.beldevan.nilai.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.PeopleCardAdapter;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.GuideListEntity;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.StatusLayout;

import com.alibaba.fastjson.JSON;
import com.zenteno.core.AppContainer;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 定制行程：已提交需求的用户在这里看到为其定制行程的当地人，点击进入当地人主页沟通
 */
public class TailorMadeItineraryActivity extends BaseActivity {

    private StatusLayout statusLayout;
    /**
     * Shared with the adapter; it is refilled in place, so the adapter sees new data after
     * notifyDataSetChanged.
     */
    private List<GuideListEntity> guides = new ArrayList<>();
    private PeopleCardAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tailor_made_itinerary);
        ActionToolBar toolBar = ViewFinder.findView(this, R.id.action_tool_bar);
        toolBar.setTitle(getString(R.string.tailor_made_itinerary));
        statusLayout = ViewFinder.findView(this, R.id.layout_status);
        RecyclerView recyclerView = ViewFinder.findView(this, R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PeopleCardAdapter(this, guides);
        recyclerView.setAdapter(adapter);
        statusLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                loadGuides();
            }
        });
        loadGuides();
    }

    private void loadGuides() {
        statusLayout.showLoading();
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = new NilaiApi().getDemandGuideList();
                // A failed response gives null and shows the failure state, while a good response
                // with an empty list shows the empty state, so the two cases stay apart.
                final List<GuideListEntity> list = response.isOk()
                        ? JSON.parseArray(response.toJsonObject().getString("guideList"), GuideListEntity.class) : null;
                // Views and the shared list are touched only inside this main-thread runnable.
                AppContainer.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (list == null) {
                            statusLayout.showFailure();
                        } else if (list.isEmpty()) {
                            statusLayout.showEmpty();
                        } else {
                            // The list is replaced rather than appended to, so a retry does not
                            // duplicate cards.
                            guides.clear();
                            guides.addAll(list);
                            adapter.notifyDataSetChanged();
                            statusLayout.showContent();
                        }
                    }
                });
            }
        });
    }
}

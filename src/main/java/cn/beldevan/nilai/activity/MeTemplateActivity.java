/*
 * Shows the user's journey templates in a vertical list that is loaded off the main thread by the
 * nested presenter and bound back on the main thread. The presenter holds the activity through
 * WeakHolder and checks getHost() before binding, so a result that arrives with no host is
 * dropped. A popup opened from the toolbar's right button switches the adapter into delete mode,
 * and the toolbar's text button switches it back. The presenter is also handed to the adapter as
 * its listener. A local broadcast registered in onCreate and unregistered in onDestroy either
 * reloads the list or closes the screen.
 */
package cn.beldevan.nilai.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.MeTemplateAdapter;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.Journey;
import cn.beldevan.nilai.views.ActionToolBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.AppContainer;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.core.log.Logger;
import com.zenteno.core.adapter.BaseAdapter2.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class MeTemplateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys read in onCreate. A missing journey id defaults to 0 and a missing edit
     * flag defaults to false.
     */
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_JOURNEY_ID = "journey_id";
    public static final String EXTRA_EDIT = "edit";

    private MeTemplatePresenter presenter;

    private ActionToolBar toolBar;
    private RecyclerView recyclerView;
    /**
     * Stays null until the first successful load reaches bindJourneys. Each later reload replaces
     * it with a new instance over the new list.
     */
    private MeTemplateAdapter adapter;
    private PopupWindow popupWindow;

    private String userId;
    /**
     * Both journeyId and edit are not used on this screen; they are forwarded unchanged to
     * EditTemplateActivity when a template row is tapped.
     */
    private int journeyId;
    private boolean edit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_template);

        Intent intent = getIntent();
        userId = intent.getStringExtra(EXTRA_USER_ID);
        journeyId = intent.getIntExtra(EXTRA_JOURNEY_ID, 0);
        edit = intent.getBooleanExtra(EXTRA_EDIT, false);

        toolBar = ViewFinder.find(this, R.id.action_tool_bar);
        toolBar.setRightButtonResource(R.drawable.ic_action_tool_bar_right_option);
        toolBar.setRightButtonText(SystemInfo.getResString(R.string.activity_edit_journey_menu_complete));
        toolBar.setOnClickListener(this);

        recyclerView = ViewFinder.find(this, R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Computed once, when the decoration is created, not on each layout pass.
            int offset = SystemInfo.dp2px(16);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                // Adds a 16dp gap below every row, the last row included.
                outRect.set(0, 0, 0, offset);
            }


        });
        // Building the popup before the first load lets the right button open it even while the
        // list is still empty. Its delete item does nothing until an adapter exists.
        initPopupMenu();
        presenter = new MeTemplatePresenter(this);
        // Returns at once. The list appears later, when the background result is posted to
        // bindJourneys.
        presenter.loadJourneys();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.zenteno.action.ACTION_UPDATE_TEMPLATE");
        // Must stay paired with the unregisterReceiver call in onDestroy on the same
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/activity/MeTemplateActivity", "onClick",
                "onClick(Landroid/view/View;)V");
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_right) {
            //显示菜单
            if (popupWindow != null) {
                // The negative offsets move the popup 20dp left and 48dp up from the anchor's
                // lower-left corner, so it sits over the toolbar instead of hanging below it.
                popupWindow.showAsDropDown(v, -SystemInfo.dp2px(20), -SystemInfo.dp2px(48));
            }
        } else if (id == R.id.btn_right_text) {
            // Leaves delete mode, reversing the popup item's steps: the icon button comes back,
            // the text button hides and the adapter stops editing.
            toolBar.setRightButtonTextVisible(View.GONE);
            toolBar.setRightButtonVisible(View.VISIBLE);
            adapter.setEditing(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first means no later broadcast can call loadJourneys or finish on a
        // destroyed activity.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void bindJourneys(List<Journey.Info> journeys) {
        // A new adapter is built for every load, so a reload replaces the whole list rather than
        // merging into it.
        adapter = new MeTemplateAdapter(journeys);
        adapter.setListener(presenter);

        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                Journey.Info info = adapter.getJourney(position);
                // Rows without journeyInfo are ignored, and no row opens an editor while the
                // adapter is in delete mode.
                if (info.journeyInfo != null && !adapter.getEditing()) {
                    //点击模版项
                    Intent intent = new Intent(MeTemplateActivity.this,
                            EditTemplateActivity.class);
                    // The screen's own journeyId goes out as journey_id. The tapped template's id
                    // goes out as template_id.
                    intent.putExtra("journey_id", journeyId);
                    intent.putExtra("template_id", info
                            .journeyInfo.journeyId);
                    intent.putExtra("user_id", userId);
                    intent.putExtra("extra_edit", edit);
                    intent.putExtra("extra_create", false);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Static, so it keeps no implicit reference to the activity. It reaches the activity only
     * through getHost(), which callers check for null.
     */
    public static class MeTemplatePresenter extends WeakHolder<MeTemplateActivity> {
        private NilaiApi api = new NilaiApi();

        public MeTemplatePresenter(MeTemplateActivity context) {
            super(context);
        }

        public void loadJourneys() {
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Runs on a background thread. If the response is not ok, or has no data
                    // object, nothing is posted and the current list stays as it is.
                    ApiResponse response = api.getJourneyTemplateList();
                    if (response.isOk()) {
                        JSONObject data = response.toJsonObject().getJSONObject("data");
                        if (data != null) {
                            // The list arrives as a JSON string inside data. One extra entry with
                            // viewType -1 is then appended, so three templates become four rows.
                            final List<Journey.Info> journeys = JSON.parseArray(data.getString("list"),
                                    Journey.Info.class);
                            //列表末尾追加一项
                            Journey.Info info = new Journey.Info();
                            info.viewType = -1;
                            journeys.add(info);

                            // Views may only be touched on the main thread, so binding is posted
                            // there.
                            AppContainer.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    MeTemplateActivity activity = getHost();
                                    if (activity != null) {
                                        activity.bindJourneys(journeys);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }

        /**
         * Only logs the outcome. The displayed list is not changed or reloaded here.
         */
        public void deleteJourney(final int journeyId) {
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    ApiResponse response = api.deleteJourneyTemplate(journeyId);
                    if (response.isOk()) {
                        Logger.info("TAG", "delete ok");
                    } else {
                        Logger.error("TAG", "delete fail");
                    }
                }
            });
        }

    }

    /**
     * Builds a one-item popup menu in code, using the application context for its views.
     */
    private void initPopupMenu() {
        LinearLayout menuLayout = new LinearLayout(getApplicationContext());
        menuLayout.setBackgroundResource(R.drawable.ic_menu_bg);
        menuLayout.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(getApplicationContext());
        textView.setPadding(SystemInfo.dp2px(12), 0, SystemInfo.dp2px(12), 0);
        textView.setHeight(SystemInfo.dp2px(40));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(14);
        textView.setTextColor(0xFF666666);
        textView.setText(SystemInfo.getResString(R.string.activity_edit_journey_menu_delete));
        menuLayout.addView(textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/activity/MeTemplateActivity$4", "onClick",
                        "onClick(Landroid/view/View;)V");
                // Before the first load creates an adapter, the tap is ignored and the popup stays
                // open.
                if (adapter != null) {
                    popupWindow.dismiss();
                    //切换到删除模式
                    toolBar.setRightButtonVisible(View.GONE);
                    toolBar.setRightButtonTextVisible(View.VISIBLE);
                    adapter.setEditing(true);
                }
            }
        });

        popupWindow = new PopupWindow(menuLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background together with outside-touchable lets a tap outside the popup
        // dismiss it. Transparent, so only the menu layout's own background shows.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The two flags are checked independently. If both are set, a reload starts and the
            // screen also closes.
            if ("cn.zenteno.action.ACTION_UPDATE_TEMPLATE".equals(intent.getAction())) {
                if (intent.getBooleanExtra("update", false)) {
                    presenter.loadJourneys();
                }
                if (intent.getBooleanExtra("create", false)) {
                    finish();
                }
            }
        }
    };

}

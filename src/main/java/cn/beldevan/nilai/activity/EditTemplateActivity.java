/*
 * Shows a template's days and places in a JourneyDayAdapter, then either saves them or applies the
 * template to a journey. With "extra_create" it starts with one empty day. Otherwise the template
 * detail is fetched on a background thread and handed to the adapter on the UI thread. In edit
 * mode, submit saves the adapter's days as JSON; otherwise it applies templateId to journeyId.
 * Places chosen on another screen come back through onActivityResult with request code 200.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.JourneyDayAdapter;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.constants.AppConstants;
import cn.beldevan.nilai.data.JourneyDetail;
import cn.beldevan.nilai.data.Place;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.zenteno.core.AppContainer;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 模版: extra_create 新建, extra_edit 编辑 template_id 的各天地点并保存 (发 ACTION_UPDATE_TEMPLATE update);
 * 不可编辑时把模版用到行程 journey_id 上 (发 create, 关闭模版列表)
 */
public class EditTemplateActivity extends BaseActivity implements View.OnClickListener {

    private NilaiApi api = new NilaiApi();
    private JourneyDayAdapter dayAdapter;
    /**
     * Both ids come from the intent and are 0 when the extra is missing.
     */
    private int journeyId, templateId;
    /**
     * edit decides whether days can be changed and which request submit sends. create skips
     * loading and makes the save use id 0.
     */
    private boolean edit, create;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_template);
        Intent intent = getIntent();
        journeyId = intent.getIntExtra("journey_id", 0);
        templateId = intent.getIntExtra("template_id", 0);
        edit = intent.getBooleanExtra("extra_edit", false);
        create = intent.getBooleanExtra("extra_create", false);

        ActionToolBar toolBar = ViewFinder.find(this, R.id.action_tool_bar);
        toolBar.setTitle(getResources().getString(R.string.activity_edit_template_title));
        toolBar.setOnClickListener(this);
        RecyclerView recyclerView = ViewFinder.find(this, R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        dayAdapter = new JourneyDayAdapter();
        recyclerView.setAdapter(dayAdapter);
        View addDay = findViewById(R.id.btn_add_day);
        addDay.setOnClickListener(this);
        // Only edit mode offers adding days.
        addDay.setVisibility(edit ? View.VISIBLE : View.GONE);
        TextView submit = ViewFinder.find(this, R.id.btn_submit);
        submit.setOnClickListener(this);
        // The same button reads "complete" when editing and "use" when applying the template.
        submit.setText(edit ? R.string.activity_edit_journey_menu_complete : R.string.activity_edit_template_use);

        if (create) {
            addDay();
        } else {
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final ApiResponse response = api.getJourneyDetail(templateId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed response, or one without a day list, shows the failure
                            // toast and leaves the adapter empty.
                            JourneyDetail detail = response.isOk() ? response.toObject(JourneyDetail.class) : null;
                            if (detail != null && detail.list != null) {
                                for (JourneyDetail.Info day : detail.list) {
                                    // Every day handed to the adapter gets a non-null places list,
                                    // the same as days made by addDay.
                                    if (day.places == null) day.places = new ArrayList<>();
                                }
                                dayAdapter.setDays(detail.list, edit);
                            } else {
                                ToastUtils.showShort(getResources().getString(R.string.status_message_failure));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Appends one empty day. If the adapter reports no items, the day goes in through setDays so
     * the edit flag is passed along; otherwise it is added with addDay. In create mode onCreate
     * calls this once, so the user starts with one day.
     */
    private void addDay() {
        JourneyDetail.Info day = new JourneyDetail.Info();
        day.places = new ArrayList<>();
        if (dayAdapter.getItemCount() == 0) {
            List<JourneyDetail.Info> days = new ArrayList<>();
            days.add(day);
            dayAdapter.setDays(days, edit);
        } else {
            dayAdapter.addDay(day);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_add_day) {
            addDay();
        } else if (id == R.id.btn_submit) {
            submit();
        }
    }

    /** 从 AddJourneyActivity 返回的地点加到对应的那天; 模版不带服务价格 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled only for request 200 when "result_type" is not 1. A missing "result_type" reads
        // as -1 and is handled.
        if (resultCode == RESULT_OK && requestCode == 200 && data.getIntExtra("result_type", -1) != 1) {
            String json = data.getStringExtra("data");
            // An empty JSON string gives null, and the next check skips both null and empty lists.
            List<Place> places = StringUtils.isEmpty(json) ? null : JSON.parseArray(json, Place.class);
            if (StringUtils.isNotEmpty(places)) {
                // The target day index comes from the "day" extra, or -1 when it is missing.
                dayAdapter.addPlacesToDay(data.getIntExtra("day", -1), places, false);
            }
        }
    }

    private void submit() {
        // The day list is taken on the UI thread before the background request starts.
        final List<JourneyDetail.Info> days = dayAdapter.getDays();
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Edit mode saves with id 0 when creating, or templateId otherwise, sending the
                // day count and the days as JSON. Otherwise the server is asked to apply the
                // template to the journey.
                final ApiResponse response = edit
                        ? api.saveJourney(create ? 0 : templateId, 1, -1, days.size(), null, 0, null, JSON.toJSONString(days))
                        : api.addJourneyWithTemplate(journeyId, templateId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the screen stays open with a toast, so submit can be tried
                        // again.
                        if (!response.isOk()) {
                            ToastUtils.showShort(getResources().getString(R.string.activity_edit_journey_submit_template_error_tip));
                            return;
                        }
                        Intent intent = new Intent(AppConstants.Actions.UPDATE_TEMPLATE);
                        // Receivers tell a saved edit from an applied template by which boolean
                        // extra is present.
                        intent.putExtra(edit ? "update" : "create", true);
                        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(getApplicationContext());
                        broadcasts.sendBroadcast(intent);
                        if (!edit) {
                            // Applying a template changes the journey, so journey screens also get
                            // UPDATE_JOURNEY.
                            broadcasts.sendBroadcast(new Intent(AppConstants.Actions.UPDATE_JOURNEY));
                        }
                        finish();
                    }
                });
            }
        });
    }
}

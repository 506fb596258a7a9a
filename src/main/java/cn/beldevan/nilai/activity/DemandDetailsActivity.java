/*
 * Shows a demand as a list of title and value rows, in one of two modes. With demand_params, it
 * parses the filled-in form and calls addDemand with its flag set to true to get the details; the
 * submit button then publishes with the flag set to false, broadcasts CLOSE_EDIT_DEMAND and
 * closes. With demand_id, it fetches the stored details, and the bottom_button extra decides
 * whether the submit button shows; that button then just closes, because no params exist. Each
 * request runs through AppContainer.runInBackground and posts its result back with runOnUiThread.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.constants.AppConstants;
import cn.beldevan.nilai.data.DemandDetail;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.ToastUtils;
import com.alibaba.fastjson.JSON;
import com.zenteno.core.AppContainer;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

/**
 * 需求详情: 预览并发布 EditDemandActivity 填写的需求 (demand_params), 或查看已发布的需求 (demand_id)
 */
public class DemandDetailsActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_DEMAND_PARAMS = "demand_params";
    public static final String EXTRA_DEMAND_ID = "demand_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_BOTTOM_BUTTON = "bottom_button";

    private NilaiApi repository = new NilaiApi();
    private DemandDetail.Params params;
    private LinearLayout contentLayout;
    private TextView submitButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_details);
        ActionToolBar actionToolBar = ViewFinder.findView(this, R.id.action_tool_bar);
        actionToolBar.setOnClickListener(this);
        contentLayout = ViewFinder.findView(this, R.id.layout_content);
        submitButton = ViewFinder.findView(this, R.id.btn_submit);
        submitButton.setOnClickListener(this);

        Intent intent = getIntent();
        String json = intent.getStringExtra(EXTRA_DEMAND_PARAMS);
        if (StringUtils.isNotEmpty(json)) {
            // 预览: 服务器按填写内容算出详情, 发布前不保存
            params = JSON.parseObject(json, DemandDetail.Params.class);
            load(null);
        } else {
            submitButton.setVisibility(intent.getBooleanExtra(EXTRA_BOTTOM_BUTTON, false) ? View.VISIBLE : View.GONE);
            // A missing id becomes "0".
            load(String.valueOf(intent.getIntExtra(EXTRA_DEMAND_ID, 0)));
        }
    }

    private void load(final String demandId) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                // A null id selects the preview request. Both calls run off the main thread, and
                // only the UI update is posted back.
                final ApiResponse response = demandId == null ? repository.addDemand(params, true) : repository.getDemandDetail(demandId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isOk()) {
                            // The details are parsed from the response's data field; showDetail
                            // tolerates a null result or a null list.
                            showDetail(JSON.parseObject(response.toJsonObject().getString("data"), DemandDetail.class));
                        } else {
                            ToastUtils.showShort(getResources().getString(R.string.status_message_failure));
                        }
                    }
                });
            }
        });
    }

    private void showDetail(DemandDetail detail) {
        // Old rows are removed first, so a reload never duplicates them.
        contentLayout.removeAllViews();
        if (detail == null || detail.list == null) {
            return;
        }
        for (DemandDetail.TVI item : detail.list) {
            TextView text = new TextView(this);
            // Each row reads like "title：value", with a full-width colon.
            text.setText(item.title + "：" + item.value);
            // setPadding takes pixels, so the 8 is not scaled by screen density.
            text.setPadding(0, 8, 0, 8);
            contentLayout.addView(text);
        }
    }

    private void submit() {
        // The button is disabled while the request runs so a second tap cannot publish twice; it
        // is re-enabled on both outcomes.
        submitButton.setEnabled(false);
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                final ApiResponse response = repository.addDemand(params, false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submitButton.setEnabled(true);
                        if (response.isOk()) {
                            // 发布成功, 关闭编辑页
                            LocalBroadcastManager.getInstance(getApplicationContext())
                                    .sendBroadcast(new Intent(AppConstants.Actions.CLOSE_EDIT_DEMAND));
                            ToastUtils.showShort(getResources().getString(R.string.activity_demand_details_submit_ok));
                            finish();
                        } else {
                            ToastUtils.showShort(getResources().getString(R.string.status_message_failure));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_submit) {
            // params is null in view mode, so there the button only closes the screen.
            if (params != null) {
                submit();
            } else {
                finish();
            }
        }
    }
}

/*
 * Chooser step for one journey day. It opens either the place picker or the service form with the
 * same day extra, and on a successful result it forwards that child's result intent unchanged to
 * its own caller and closes.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.views.ActionToolBar;

import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;

/**
 * 给行程的某一天 (extra "day", 从1开始) 添加地点或服务; 选中的结果连同 day 原样返回给编辑页
 */
public class AddJourneyActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_ADD = 200;

    private int day;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_journey);
        // Defaults to -1 when the caller passes no day; that value then appears in the title and
        // is passed on as is.
        day = getIntent().getIntExtra("day", -1);
        ActionToolBar toolBar = ViewFinder.find(this, R.id.action_tool_bar);
        toolBar.setTitle(getResources().getString(R.string.activity_add_journey_title, day));
        toolBar.setOnClickListener(this);
        findViewById(R.id.btn_add_place).setOnClickListener(this);
        findViewById(R.id.btn_add_service).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_add_place) {
            // Both children share REQUEST_ADD, so onActivityResult cannot tell them apart; the
            // returned extras differ instead, because the service form adds result_type.
            startActivityForResult(new Intent(this, AddJourneyInfoActivity.class).putExtra("day", day), REQUEST_ADD);
        } else if (id == R.id.btn_add_service) {
            startActivityForResult(new Intent(this, AddJourneyServiceActivity.class).putExtra("day", day), REQUEST_ADD);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child leaves this screen open so the user can pick the other option.
        if (requestCode == REQUEST_ADD && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}

/*
 * Form for the transfer and charter prices of one day. It prefills both fields from string extras,
 * and on confirm it returns result_type 1, the day and both prices as ints with RESULT_OK.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.views.ActionToolBar;

import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

/**
 * 某一天的服务: 接送机 (js_price) 和包车 (bc_price) 的价格, 留空即不需要。
 * 返回 result_type 1, day 和两个价格 (int)
 */
public class AddJourneyServiceActivity extends BaseActivity implements View.OnClickListener {

    private EditText jsPriceEdit, bcPriceEdit;
    private int day;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_service);
        Intent intent = getIntent();
        day = intent.getIntExtra("day", -1);
        ActionToolBar toolBar = ViewFinder.find(this, R.id.action_tool_bar);
        toolBar.setTitle(getResources().getString(R.string.activity_add_service_title));
        toolBar.setOnClickListener(this);
        jsPriceEdit = ViewFinder.find(this, R.id.et_js_price);
        bcPriceEdit = ViewFinder.find(this, R.id.et_bc_price);
        jsPriceEdit.setText(intent.getStringExtra("js_price"));
        bcPriceEdit.setText(intent.getStringExtra("bc_price"));
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    /**
     * Blank input gives 0, the value for a service that is not needed. Otherwise the text must be
     * a plain integer: " 300 " becomes 300, while "12.5" or a value beyond int range makes
     * parseInt throw NumberFormatException.
     */
    private static int price(EditText edit) {
        String text = edit.getText().toString().trim();
        return StringUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_confirm) {
            Intent data = new Intent();
            // result_type 1 marks this as a service result, since the place picker's result
            // carries no such extra.
            data.putExtra("result_type", 1);
            data.putExtra("day", day);
            data.putExtra("js_price", price(jsPriceEdit));
            data.putExtra("bc_price", price(bcPriceEdit));
            setResult(RESULT_OK, data);
            finish();
        }
    }
}

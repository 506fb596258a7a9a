/*
 * Form for a place the user types in by hand. Name and city start from the "name" and "city"
 * extras, and the address starts empty. The right text button needs a non-empty trimmed name and
 * city, then returns all three trimmed values under the same keys with RESULT_OK. Back hides the
 * keyboard and finishes without a result.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.ToastUtils;

import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.KeyboardUtils;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

/**
 * 自定义地点：搜索不到的地点由用户填写名称、城市和地址（"name"、"city" 为初始值），完成时以同名 extra 返回
 */
public class EditJourneyPlaceActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEdit;
    private EditText cityEdit;
    private EditText addressEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_journey_place);

        ActionToolBar toolBar = ViewFinder.find(this, R.id.action_tool_bar);
        toolBar.setOnClickListener(this);
        nameEdit = ViewFinder.find(this, R.id.et_name);
        cityEdit = ViewFinder.find(this, R.id.et_city);
        addressEdit = ViewFinder.find(this, R.id.et_address);
        nameEdit.setText(getIntent().getStringExtra("name"));
        cityEdit.setText(getIntent().getStringExtra("city"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            // The keyboard is hidden before finishing so it is not left open when the screen
            // closes.
            KeyboardUtils.hideKeyboard(nameEdit);
            finish();
        } else if (v.getId() == R.id.btn_right_text) {
            String name = nameEdit.getText().toString().trim();
            String city = cityEdit.getText().toString().trim();
            // The name is checked before the city, so when both are blank only the name message
            // appears.
            if (StringUtils.isEmpty(name)) {
                ToastUtils.showShort(getString(R.string.edit_journey_place_name_empty));
                return;
            }
            if (StringUtils.isEmpty(city)) {
                ToastUtils.showShort(getString(R.string.edit_journey_place_city_empty));
                return;
            }
            KeyboardUtils.hideKeyboard(nameEdit);
            Intent data = new Intent();
            data.putExtra("name", name);
            data.putExtra("city", city);
            // The address is optional; a blank field returns an empty string.
            data.putExtra("address", addressEdit.getText().toString().trim());
            setResult(RESULT_OK, data);
            finish();
        }
    }
}

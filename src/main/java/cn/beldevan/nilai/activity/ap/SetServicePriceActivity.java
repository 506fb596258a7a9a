/*
 * Lets the user type a whole-number price and, only for the experience type, pick a per-person or
 * per-time unit, then returns them as the activity result. onCreate fills the fields from the
 * intent extras. The commit click checks and normalizes the price, adds the unit only for that
 * type, hides the keyboard and finishes with RESULT_OK. Back finishes without setting a result.
 */
package cn.beldevan.nilai.activity.ap;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.enums.ServiceType;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.BottomButton;
import cn.beldevan.nilai.views.ToastUtils;

import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.KeyboardUtils;
import com.zenteno.core.image.ViewFinder;

/**
 * Enters the total price of a service for ServicePriceActivity: "price" (digits), "label" and
 * "wenan" (the suggestion) are shown; a special experience (type 10) also chooses its unit
 * (1 per person, 2 per time). The result holds "price" and "extra_price_unit".
 */
public class SetServicePriceActivity extends BaseActivity {

  private EditText priceEdit;
  private RadioGroup unitGroup;
  private int serviceType;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_set_service_price);
    Intent intent = getIntent();
    // Defaults to -1 when the extra is missing, which does not match the experience type, so the
    // unit choice is then hidden.
    serviceType = intent.getIntExtra("type", -1);

    ActionToolBar toolBar = ViewFinder.find(this, R.id.action_tool_bar);
    toolBar.setOnClickListener(clickListener);
    ((TextView) ViewFinder.find(this, R.id.tv_label)).setText(intent.getStringExtra("label"));
    ((TextView) ViewFinder.find(this, R.id.tv_wenan)).setText(intent.getStringExtra("wenan"));
    priceEdit = ViewFinder.find(this, R.id.et_price);
    priceEdit.setText(intent.getStringExtra("price"));
    unitGroup = ViewFinder.find(this, R.id.rg_price_unit);
    if (serviceType == ServiceType.SERVICE_EXPERIENCE) {
      // Only a stored unit of 2 selects per time; 1, a missing extra or any other value selects
      // per person.
      unitGroup.check(intent.getIntExtra("extra_price_unit", 1) == 2 ? R.id.rb_unit_time : R.id.rb_unit_person);
    } else {
      unitGroup.setVisibility(View.GONE);
    }
    BottomButton saveButton = ViewFinder.find(this, R.id.btn_bottom);
    saveButton.setOnClickListener(clickListener);
  }

  private final NoDoubleClickListener clickListener = new NoDoubleClickListener() {
    @Override public void onDebouncedClick(View v) {
      int id = v.getId();
      if (id == R.id.btn_back) {
        KeyboardUtils.hideSoftInput(v);
        finish();
      } else if (id == R.id.tv_commit) {
        String price = priceEdit.getText().toString().trim();
        // An empty price clears it; anything else must be a whole amount above 0.
        if (!price.isEmpty() && !price.matches("0*[1-9][0-9]{0,7}")) {
          ToastUtils.showShort("请输入正确的服务价格！");
          return;
        }
        Intent data = new Intent();
        // Parsing drops leading zeros, so "00120" is returned as "120"; an empty price is returned
        // as the empty string.
        data.putExtra("price", price.isEmpty() ? price : String.valueOf(Integer.parseInt(price)));
        if (serviceType == ServiceType.SERVICE_EXPERIENCE) {
          // Maps the checked button back to the codes read in onCreate: per time gives 2, anything
          // else gives 1.
          data.putExtra("extra_price_unit", unitGroup.getCheckedRadioButtonId() == R.id.rb_unit_time ? 2 : 1);
        }
        KeyboardUtils.hideSoftInput(v);
        setResult(RESULT_OK, data);
        finish();
      }
    }
  };
}

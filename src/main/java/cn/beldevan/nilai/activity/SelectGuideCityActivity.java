/*
 * Lets a user choose a city and then moves on to the personal edit screen with that city. Tapping
 * the city row opens CityPickerDialog, and the confirm button stays disabled until a picked city
 * has isApply equal to 1. Picking any other city shows a dialog offering contact with customer
 * service and leaves the current choice unchanged. Confirming passes the displayed city name as
 * extra_area and closes this screen.
 */
package cn.beldevan.nilai.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.SearchCity;
import cn.beldevan.nilai.dialog.CityPickerDialog;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.navigation.Navigator;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.BottomButton;
import cn.beldevan.nilai.views.ToastUtils;

import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.display.PreferenceUtil;
import com.zenteno.core.image.ViewFinder;

public class SelectGuideCityActivity extends BaseActivity {
  private BottomButton confirmButton;
  private RelativeLayout cityLayout;
  private TextView cityText;


  ActionToolBar actionToolBar;
  private CityPickerDialog cityPicker;
  private AlertDialog contactDialog;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_guide_city);

    // The picker is created once and reused; its listener is attached in bindListeners and it is
    // dismissed in onDestroy.
    cityPicker=new CityPickerDialog(this);

    actionToolBar = ViewFinder.find(this, R.id.action_tool_bar);
    cityLayout = ViewFinder.find(this, R.id.rl_guide_city);
    cityText = ViewFinder.find(this, R.id.tv_guide_city);
    confirmButton = ViewFinder.find(this, R.id.btn_bottom);
    // Disabled at start so the next screen cannot open without a chosen city; only a successful
    // pick enables it.
    confirmButton.setEnabled(false);

    bindListeners();
  }

  private void bindListeners() {
    actionToolBar.setOnClickListener(new NoDoubleClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        if (v.getId() == R.id.btn_back) {
          onBackPressed();
        }
      }
    });

    cityLayout.setOnClickListener(new NoDoubleClickListener() {
      @Override
      public void onDebouncedClick(View v) {
           cityPicker.show();
      }
    });

    confirmButton.setOnClickListener(new NoDoubleClickListener() {
      @Override
      public void onDebouncedClick(View v) {
          Intent intent = PersonalEditActivity.newIntent(SelectGuideCityActivity.this,
                  PersonalEditActivity.SHOW_TYPE_ID_CARD, false);
          // Sends the text shown in the city label, which only a pick with isApply 1 sets.
          intent.putExtra("extra_area", cityText.getText().toString());
          startActivity(intent);
          finish();
      }
    });

    cityPicker.setOnCityPickedListener(new CityPickerDialog.OnCityPickedListener() {
      @Override
      public void onCityPicked(SearchCity.City city) {
        // Only isApply 1 counts as open for applications; any other value, including 0, shows the
        // contact dialog and keeps the earlier selection and button state.
        if (city.isApply != 1) {
          showContactDialog();
        }
        else {
          cityText.setText(city.name);
          confirmButton.setEnabled(true);
        }
      }
    });
  }

  @Override
  protected void onDestroy() {
    // Dismissing the picker here stops it outliving the activity window when the screen is
    // destroyed while the picker is open.
    if(cityPicker!=null&&cityPicker.isShowing()){
      cityPicker.dismiss();
    }
    if (contactDialog != null && contactDialog.isShowing()) {
      contactDialog.dismiss();
    }
    super.onDestroy();
  }

  private void showContactDialog() {
    // The dialog is built on first use and then reused for later refused picks.
    if (contactDialog != null) {
      contactDialog.show();
    } else {
      contactDialog = buildContactDialog();
      if (contactDialog != null) {
        contactDialog.show();
      }
    }
  }

  private AlertDialog buildContactDialog() {
    return new AlertDialog.Builder(this)
            .setTitle("抱歉，此地区已暂停当地人招募，如有疑问请联系客服")
            .setPositiveButton("联系客服", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                callCustomerService();
              }
            })
            .setNegativeButton("取消", null).create();
  }

  /**
   * 联系客服
   */
  private void callCustomerService() {
    // The id is read from the "kefuids" preference; an empty or missing value shows a toast
    // instead of opening the chat.
    String kefuId = PreferenceUtil.getString("kefuids");
    if (TextUtils.isEmpty(kefuId)) {
      ToastUtils.showShort(getString(R.string.toast_jump_2_kefu_error));
    } else {
      Navigator.startMainPage(kefuId, 1);
    }
  }
}

/*
 * Drives the checklist screen for one service application through the presenter. onCreate wires
 * the clicks, registers a local receiver and asks the presenter to load the info for the service
 * id. showInfo, given the raw JSON and the parsed info, decides which steps are visible and paints
 * each step's state. Each step screen is opened with the last JSON stored by showInfo, and the
 * receiver refreshes that JSON after any ACTION_UPDATE_APPLY_SERVICE broadcast. A submit goes
 * through the presenter and ends in onSubmitResult.
 */
package cn.beldevan.nilai.activity.ap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.ApplyServiceInfo;
import cn.beldevan.nilai.enums.ServiceType;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.presenter.ApplyServicePresenter;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.BottomButton;
import cn.beldevan.nilai.views.ToastUtils;

import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

/**
 * The steps of one service application ("service_id"): car, description, price, route and photos,
 * each with its state; a step opens its editing screen with the service id, its type and the
 * loaded info as "json". The list reloads when a step has been saved (ACTION_UPDATE_APPLY_SERVICE)
 * and the application is submitted for review once every step is complete.
 */
public class ApplyServiceActivity extends BaseActivity {

  /**
   * Local broadcast action: this screen sends it after a successful submit, and the receiver below
   * reloads the info whenever it arrives.
   */
  public static final String ACTION_UPDATE_APPLY_SERVICE = "cn.zenteno.action.ACTION_UPDATE_APPLY_SERVICE";

  private ApplyServicePresenter presenter;
  private String serviceId;
  /**
   * Raw JSON of the last loaded info, passed unchanged to each step screen as "json".
   */
  private String infoJson;
  /**
   * Null until the first load arrives; until then, clicks on the steps and on the submit button
   * are ignored.
   */
  private ApplyServiceInfo applyInfo;

  /**
   * Reloads for the same service id, so the step states refresh after a step screen has saved.
   */
  private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      presenter.loadApplyInfo(serviceId);
    }
  };

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_apply_service);
    serviceId = getIntent().getStringExtra("service_id");
    presenter = new ApplyServicePresenter(this);

    ActionToolBar toolBar = ViewFinder.find(this, R.id.action_tool_bar);
    toolBar.setOnClickListener(clickListener);
    findViewById(R.id.layout_car).setOnClickListener(clickListener);
    findViewById(R.id.layout_explain).setOnClickListener(clickListener);
    findViewById(R.id.layout_price).setOnClickListener(clickListener);
    findViewById(R.id.layout_route).setOnClickListener(clickListener);
    findViewById(R.id.layout_image).setOnClickListener(clickListener);
    BottomButton submitButton = ViewFinder.find(this, R.id.btn_bottom);
    submitButton.setOnClickListener(clickListener);

    // Registered through LocalBroadcastManager on the application context, so only broadcasts sent
    // inside this app reach it; onDestroy must unregister it with the same manager.
    LocalBroadcastManager.getInstance(getApplicationContext())
        .registerReceiver(updateReceiver, new IntentFilter(ACTION_UPDATE_APPLY_SERVICE));
    presenter.loadApplyInfo(serviceId);
  }

  @Override protected void onDestroy() {
    // Pairs with the registration in onCreate, so the receiver does not keep reloading for a
    // destroyed screen.
    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(updateReceiver);
    super.onDestroy();
  }

  private final NoDoubleClickListener clickListener = new NoDoubleClickListener() {
    @Override public void onDebouncedClick(View v) {
      int id = v.getId();
      // Back is checked before the null check on applyInfo, so it still works before the info has
      // loaded.
      if (id == R.id.btn_back) {
        finish();
      } else if (applyInfo == null) {
        return;
      } else if (id == R.id.layout_car) {
        openStep(CarServiceEditActivity.class);
      } else if (id == R.id.layout_explain) {
        openStep(ServiceDescriptionActivity.class);
      } else if (id == R.id.layout_price) {
        openStep(ServicePriceActivity.class);
      } else if (id == R.id.layout_route) {
        openStep(ServiceLinesActivity.class);
      } else if (id == R.id.layout_image) {
        openStep(ServicePhotoActivity.class);
      } else if (id == R.id.tv_commit) {
        // The flag must be exactly 1; any other value blocks submitting and shows the toast
        // instead.
        if (applyInfo.isAllComplete != 1) {
          ToastUtils.showShort("请先完善所有服务信息！");
          return;
        }
        presenter.loadServiceDetail(serviceId);
      }
    }
  };

  /**
   * Every step screen gets the same three extras: the service id, the selected type (0 when the
   * info has no type block) and the stored JSON.
   */
  private void openStep(Class<?> step) {
    Intent intent = new Intent(this, step);
    intent.putExtra("service_id", serviceId);
    intent.putExtra("type", applyInfo.type == null ? 0 : applyInfo.type.selectType);
    intent.putExtra("json", infoJson);
    startActivity(intent);
  }

  public void showInfo(String json, ApplyServiceInfo info) {
    infoJson = json;
    applyInfo = info;
    // With no type block the type is 0, which hides both the car step and the route step below.
    int type = info.type == null ? 0 : info.type.selectType;
    // The type line is written only when a city is known, e.g. SERVICE_PICKUP in city X shows "接送机
    // · X"; otherwise the view keeps its previous text.
    if (info.type != null && info.type.selectCity != null) {
      ((TextView) ViewFinder.find(this, R.id.tv_service_type)).setText(typeName(type) + " · " + info.type.selectCity.name);
    }
    // Only car hire, airport transfer and local routes need a car; only local routes have lines.
    findViewById(R.id.layout_car).setVisibility(type == ServiceType.SERVICE_CHARTER || type == ServiceType.SERVICE_PICKUP || type == ServiceType.SERVICE_LOCAL_LINE ? View.VISIBLE : View.GONE);
    findViewById(R.id.layout_route).setVisibility(type == ServiceType.SERVICE_LOCAL_LINE ? View.VISIBLE : View.GONE);
    // A missing section counts as incomplete (0) with no reason, so it shows "未完善".
    showState(R.id.tv_car_state, info.car == null ? 0 : info.car.isComplete, info.car == null ? null : info.car.reason);
    showState(R.id.tv_explain_state, info.explain == null ? 0 : info.explain.isComplete, info.explain == null ? null : info.explain.reason);
    showState(R.id.tv_price_state, info.price == null ? 0 : info.price.isComplete, info.price == null ? null : info.price.reason);
    showState(R.id.tv_route_state, info.route == null ? 0 : info.route.isComplete, info.route == null ? null : info.route.reason);
    showState(R.id.tv_image_state, info.image == null ? 0 : info.image.isComplete, info.image == null ? null : info.image.reason);
  }

  /**
   * A non-empty failure reason takes precedence over the completion flag. Without a reason,
   * isComplete 1 shows "已完成" and any other value shows "未完善", each in its own color.
   */
  private void showState(int viewId, int isComplete, String reason) {
    TextView stateView = ViewFinder.find(this, viewId);
    if (StringUtils.isNotEmpty(reason)) {
      stateView.setText(reason);
      stateView.setTextColor(0xFFFF6E40);
    } else {
      stateView.setText(isComplete == 1 ? "已完成" : "未完善");
      stateView.setTextColor(isComplete == 1 ? 0xFF78D277 : 0xFF9E9E9E);
    }
  }

  /**
   * Gives the display name for a service type; unknown types give an empty string, so the type
   * line then starts with " · ".
   */
  static String typeName(int type) {
    switch (type) {
      case ServiceType.SERVICE_CHARTER: return "包车";
      case ServiceType.SERVICE_PICKUP: return "接送机";
      case ServiceType.SERVICE_EXPERIENCE: return "特色体验";
      case ServiceType.SERVICE_LOCAL_LINE: return "当地线路";
      default: return "";
    }
  }

  /**
   * On success the update broadcast lets registered screens reload before this one closes; on
   * failure the screen stays open so the submit can be retried.
   */
  public void onSubmitResult(boolean success) {
    if (success) {
      ToastUtils.showShort("提交成功，请等待审核");
      LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(ACTION_UPDATE_APPLY_SERVICE));
      finish();
    } else {
      ToastUtils.showShort("提交失败");
    }
  }
}

/*
 * Shows one of two fragments in the same container and submits the car step through the presenter.
 * The JSON handed over by the step list is parsed once into applyInfo, and that object goes to
 * whichever fragment is shown. save reads the post parameters from that fragment and adds the
 * service id and the car flag; showEditResult closes the screen on success.
 */
package cn.beldevan.nilai.activity.ap;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.ApplyServiceInfo;
import cn.beldevan.nilai.data.Car;
import cn.beldevan.nilai.fragment.ServiceEditCarInfoFragment;
import cn.beldevan.nilai.fragment.ServiceEditCarListFragment;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.presenter.ApplyServicePresenter;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.BottomButton;
import cn.beldevan.nilai.views.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

/**
 * The car step of a service ("service_id"): the applicant's cars to choose one
 * (ServiceEditCarListFragment), or, with none yet or on adding or editing one, the car's details
 * (ServiceEditCarInfoFragment). Saving sends the chosen car's id, or the car's details.
 */
public class CarServiceEditActivity extends BaseActivity {

  private ApplyServicePresenter presenter;
  private ApplyServiceInfo applyInfo;
  private String serviceId;
  private ServiceEditCarListFragment listFragment;
  private ServiceEditCarInfoFragment infoFragment;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_car_service_edit);
    presenter = new ApplyServicePresenter(this);
    serviceId = getIntent().getStringExtra("service_id");
    applyInfo = JSON.parseObject(getIntent().getStringExtra("json"), ApplyServiceInfo.class);

    ActionToolBar toolBar = ViewFinder.find(this, R.id.action_tool_bar);
    toolBar.setOnClickListener(clickListener);
    BottomButton saveButton = ViewFinder.find(this, R.id.btn_bottom);
    saveButton.setOnClickListener(clickListener);

    // With at least one saved car the list is shown; with a null or empty list the empty detail
    // form opens straight away.
    if (applyInfo.car.carList != null && !applyInfo.car.carList.isEmpty()) {
      listFragment = new ServiceEditCarListFragment();
      listFragment.setApplyServiceInfo(applyInfo);
      getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, listFragment).commitNow();
    } else {
      showCarDetail(null);
    }
  }

  /** Shows the details of this car to edit, or empty ones (null) to add a car. */
  public void showCarDetail(Car car) {
    infoFragment = new ServiceEditCarInfoFragment();
    infoFragment.setApplyServiceInfo(applyInfo);
    // commitNow runs the transaction synchronously, so the fragment is already attached when
    // fillCar is called on it.
    getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, infoFragment).commitNow();
    if (car != null) {
      infoFragment.fillCar(car);
    }
  }

  private final NoDoubleClickListener clickListener = new NoDoubleClickListener() {
    @Override public void onDebouncedClick(View v) {
      int id = v.getId();
      if (id == R.id.btn_back) {
        finish();
      } else if (id == R.id.tv_commit) {
        save();
      }
    }
  };

  private void save() {
    ApplyServiceInfo.PostParams params;
    // Once the detail form has been shown, infoFragment stays set, so saving uses the form from
    // then on even if the list was shown first.
    if (infoFragment != null) {
      if (!infoFragment.checkInput()) return;
      params = infoFragment.getPostParams();
    } else {
      // List path: the chosen car's id is required, and an empty id means nothing was picked.
      params = listFragment.getPostParams();
      if (StringUtils.isEmpty(params.getCarId())) {
        ToastUtils.showShort("请选择车辆！");
        return;
      }
    }
    // Both paths send the service id and hasCar true, whether the car was picked from the list or
    // entered in the form.
    params.setServiceId(serviceId);
    params.setHasCar(true);
    presenter.submitService(params);
  }

  /**
   * Success closes the screen; on failure it stays open with its input so the save can be
   * repeated.
   */
  public void showEditResult(boolean success) {
    if (success) {
      ToastUtils.showShort("保存成功");
      finish();
    } else {
      ToastUtils.showShort("保存失败");
    }
  }
}

/*
 * Shows and edits the pricing of one service, then sends it through ApplyServicePresenter.
 * onCreate reads the service type, the service id and a JSON ApplyServiceInfo from the launching
 * intent. initViews then shows the sections for that type and seeds both the widgets and
 * postParams from applyInfo.price. Edits come back from the dialogs, from SetServicePriceActivity
 * and from AddMediaContentActivity via onActivityResult. On submit, the per-type check methods
 * copy widget state into postParams before presenter.submitService is called. postParams is the
 * one object that collects every value sent.
 */
package cn.beldevan.nilai.activity.ap;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.ApplyServiceInfo;
import cn.beldevan.nilai.decoration.GridSpacingDecoration;
import cn.beldevan.nilai.dialog.OptionDialog;
import cn.beldevan.nilai.enums.ServiceType;
import cn.beldevan.nilai.presenter.ApplyServicePresenter;
import cn.beldevan.nilai.utils.CryptoUtil;
import cn.beldevan.nilai.views.ServicePriceCarItemRelativeLayout;
import cn.beldevan.nilai.views.ServicePriceItemLinearLayout;
import cn.beldevan.nilai.views.ServicePriceItemRelativeLayoutA;
import cn.beldevan.nilai.views.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.core.AppContainer;
import com.zenteno.core.adapter.BaseHolder;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.KeyboardUtils;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles its own buttons through onClick; the duration and mileage rows and the option checkboxes
 * use their own listeners.
 */
public class ServicePriceActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Request code for the total-price editor; onActivityResult reads back the "price" extra and,
   * for experience services, "extra_price_unit".
   */
  private static final int REQUEST_CODE_PRICE = 100;
  /**
   * One code serves both the "included" and "not included" editors; the extra_code 0 or 1 sent out
   * and returned tells onActivityResult which field to update.
   */
  private static final int REQUEST_CODE_INCLUDE = 101;

  private ApplyServiceInfo applyInfo;
  /**
   * Holds -1 when the intent has no "type" extra; such a value hits every default branch, so no
   * type-specific section is filled or checked.
   */
  private int serviceType;

  private ApplyServicePresenter presenter;
  /**
   * Created with the field so onCreate can store the service id before any view exists; each fill
   * and check method writes into this one instance.
   */
  private ApplyServiceInfo.PostParams postParams = new ApplyServiceInfo.PostParams();

  private TextView priceText;
  private View priceLayout;
  private TextView setPriceButton;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    // Each ServiceType constant used here must be a compile-time int, since the switches below use
    // it as a case label.
    serviceType = intent.getIntExtra("type", -1);
    String id = intent.getStringExtra("service_id");
    postParams.setServiceId(id);
    // applyInfo.price supplies the starting value for every fill method and the hint texts passed
    // to the price editor.
    applyInfo = JSON.parseObject(intent.getStringExtra("json"), ApplyServiceInfo.class);
    // The layout must be set before initViews, which looks up views by id, and initDialogs must
    // run before any click that shows a dialog.
    setContentView(R.layout.activity_service_price);
    presenter = new ApplyServicePresenter(this);
    initViews();
    initDialogs();
  }

  @Override public void onClick(View v) {
    List<Object> list = new ArrayList<>();
    list.add(v);
    // Hands the clicked view to MobileDispatcher.monitorListener before any handling; the other
    // listeners in this class repeat the same call with their own descriptors.
    MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/activity/ap/ServicePriceActivity", "onClick",
        "onClick(Landroid/view/View;)V");
    int id = v.getId();
    if (id == R.id.btn_back) {
      // Hides the soft keyboard for this view before the screen closes.
      KeyboardUtils.hideSoftInput(v);
      finish();
    } else if (id == R.id.tv_set_price || id == R.id.layout_price) {
      Intent intent = new Intent(this, SetServicePriceActivity.class);
      intent.putExtra("price", postParams.getPrice());
      intent.putExtra("type", serviceType);
      intent.putExtra("wenan", applyInfo.price.priceSuggest);
      intent.putExtra("label", applyInfo.price.priceWrite);
      intent.putExtra("extra_price_unit", postParams.getPriceUnit());
      startActivityForResult(intent, REQUEST_CODE_PRICE);
    } else if (id == R.id.layout_include) {
      Intent intent = new Intent(this, AddMediaContentActivity.class);
      intent.putExtra("extra_title", "价格包含");
      intent.putExtra("extra_data", postParams.getInclude());
      intent.putExtra("extra_code", 0);
      startActivityForResult(intent, REQUEST_CODE_INCLUDE);
    } else if (id == R.id.layout_not_include) {
      Intent intent = new Intent(this, AddMediaContentActivity.class);
      intent.putExtra("extra_title", "价格不含");
      intent.putExtra("extra_data", postParams.getNotInclude());
      intent.putExtra("extra_code", 1);
      startActivityForResult(intent, REQUEST_CODE_INCLUDE);
    } else if (id == R.id.btn_submit) {
      // A price is required for every service type; it is set either by fillPriceFromInfo (when
      // the stored price is above zero) or by the price editor.
      if (StringUtils.isEmpty(postParams.getPrice())) {
        ToastUtils.showShort("请输入服务价格！");
        return;
      }
      // Each check method both validates and writes its widget's values into postParams, and a
      // failed check returns before submit. The && chains stop at the first failure, so only one
      // error toast appears. For charter and pickup, options are collected only after the seat and
      // wheelchair checks pass. Any other type submits with just the price and the seeded values.
      switch (serviceType) {
        case ServiceType.SERVICE_CHARTER:
          if (checkChildSeat() && checkWheelchair()) {
            collectOptions();
            if (!checkServiceDuration()) return;
            if (!checkServiceMileage()) return;
          } else {
            return;
          }
          break;
        case ServiceType.SERVICE_PICKUP:
          if (checkChildSeat() && checkWheelchair()) {
            collectOptions();
            if (!checkNightPrice()) return;
          } else {
            return;
          }
          break;
        case ServiceType.SERVICE_EXPERIENCE:
          if (!(checkNightPrice() && checkIncludeTexts() && checkServiceDuration())) {
            return;
          }
          break;
        case ServiceType.SERVICE_LOCAL_LINE:
          if (!checkChildSeat() || !checkWheelchair()) return;
          collectOptions();
          break;
        default:
          break;
      }
      presenter.submitService(postParams);
    }
  }

  /**
   * Takes the outcome of a submit; on success the screen closes, and on failure it stays open with
   * its edits so the user can try again.
   */
  public void showSubmitResult(boolean success) {
    if (success) {
      ToastUtils.showShort("修改成功");
      finish();
    } else {
      ToastUtils.showShort("修改失败");
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled or failed results change nothing, so postParams keeps its earlier values.
    if (resultCode == RESULT_OK) {
      if (requestCode == REQUEST_CODE_PRICE) {
        String price = data.getExtras().getString("price");
        // A non-empty price swaps the "set price" button for the price row. An empty price swaps
        // them back and clears postParams, which then makes the submit check in onClick stop.
        if (StringUtils.isNotEmpty(price)) {
          setPriceButton.setVisibility(View.GONE);
          priceLayout.setVisibility(View.VISIBLE);
          priceText.setText(price);
          postParams.setPrice(price);
        } else {
          setPriceButton.setVisibility(View.VISIBLE);
          priceLayout.setVisibility(View.GONE);
          priceText.setText("");
          postParams.setPrice("");
        }
        if (serviceType == ServiceType.SERVICE_EXPERIENCE) {
          // Only experience services carry a price unit; -1 means the editor sent none, so the
          // value seeded by fillPriceFromInfo is kept.
          int priceType = data.getIntExtra("extra_price_unit", -1);
          if (priceType != -1) postParams.setPriceUnit(priceType);
        }
      } else if (requestCode == REQUEST_CODE_INCLUDE) {
        int code = data.getIntExtra("extra_code", -1);
        // A missing code (-1) ignores the result, and codes other than 0 or 1 fall through both
        // branches.
        if (code < 0) return;
        String content = data.getStringExtra("extra_data");
        if (code == 0) {
          if (StringUtils.isNotEmpty(content)) {
            // postParams keeps the raw content while the label shows the converted display text;
            // empty content stores null and clears the label.
            postParams.setInclude(content);
            includeText.setText(CryptoUtil.toDisplayText(content));
          } else {
            postParams.setInclude(null);
            includeText.setText("");
          }
        } else if (code == 1) {
          if (StringUtils.isNotEmpty(content)) {
            postParams.setNotInclude(content);
            notIncludeText.setText(CryptoUtil.toDisplayText(content));
          } else {
            postParams.setNotInclude(null);
            notIncludeText.setText("");
          }
        }
      }
    }
  }

  private TextView includeText, notIncludeText;
  private ServicePriceCarItemRelativeLayout seatsLayout;
  private ServicePriceCarItemRelativeLayout wheelchairLayout;
  private ServicePriceItemLinearLayout serviceDurationLayout;
  private ServicePriceItemLinearLayout serviceMileageLayout;
  private ServicePriceItemRelativeLayoutA nightPriceLayout;
  /**
   * Created only by initOptions, which runs for charter, pickup and local-line services;
   * collectOptions is reached only for those same types.
   */
  private ServicePriceActivity.OptionAdapter optionAdapter;

  private void initViews() {
    findViewById(R.id.action_tool_bar).setOnClickListener(this);
    findViewById(R.id.btn_submit).setOnClickListener(this);

    // The failure reason is shown only when present; otherwise the view keeps its layout
    // visibility.
    if (StringUtils.isNotEmpty(applyInfo.price.reason)) {
      TextView reasonView = (TextView) ViewFinder.find(this, R.id.tv_reason);
      reasonView.setText("失败原因：\n" + applyInfo.price.reason);
      reasonView.setVisibility(View.VISIBLE);
    }

    priceText = (TextView) ViewFinder.find(this, R.id.tv_price);
    setPriceButton = (TextView) ViewFinder.find(this, R.id.tv_set_price);
    setPriceButton.setOnClickListener(this);
    priceLayout = findViewById(R.id.layout_price);
    priceLayout.setOnClickListener(this);

    // Seat and wheelchair rows share one configuration shape and differ only in their label; their
    // state is read back through isSwitchChecked, isFeeChecked and getEditTextValue.
    seatsLayout = (ServicePriceCarItemRelativeLayout) ViewFinder.find(this, R.id.layout_seats);
    seatsLayout.setConfig(ServicePriceCarItemRelativeLayout.ItemConfig.create()
        .setLabel("是否提供儿童座椅")
        .setUnitPrice("¥/个")
        .setOnText("提供")
        .setOffText("不提供"));
    wheelchairLayout = (ServicePriceCarItemRelativeLayout) ViewFinder.find(this, R.id.layout_wheelchair);
    wheelchairLayout.setConfig(ServicePriceCarItemRelativeLayout.ItemConfig.create()
        .setLabel("是否提供轮椅")
        .setUnitPrice("¥/个")
        .setOnText("提供")
        .setOffText("不提供"));

    final View layoutCar = findViewById(R.id.layout_car);
    final View layoutServiceContain = findViewById(R.id.layout_service_contain);
    final View layoutPriceContain = findViewById(R.id.layout_price_contain);
    findViewById(R.id.layout_include).setOnClickListener(this);
    findViewById(R.id.layout_not_include).setOnClickListener(this);
    includeText = (TextView) ViewFinder.find(this, R.id.tv_include);
    notIncludeText = (TextView) ViewFinder.find(this, R.id.tv_not_include);

    // Duration and mileage rows pair a chosen value, set from the option dialogs, with an optional
    // extra-charge field behind a switch.
    serviceDurationLayout = (ServicePriceItemLinearLayout) ViewFinder.find(this, R.id.layout_service_duration);
    serviceDurationLayout.setConfig(ServicePriceItemLinearLayout.ItemConfig.create()
        .setLabel("服务时长")
        .setHint("（小时/天）")
        .setAddText("超时是否加收")
        .setOnText("加收")
        .setOffText("不加收")
        .setEditLabel("每小时加收")
        .setUnitPrice("¥/小时"));
    serviceMileageLayout = (ServicePriceItemLinearLayout) ViewFinder.find(this, R.id.layout_service_mileage);
    serviceMileageLayout.setConfig(ServicePriceItemLinearLayout.ItemConfig.create()
        .setLabel("服务里程")
        .setHint("（公里/天）")
        .setAddText("超程是否加收")
        .setOnText("加收")
        .setOffText("不加收")
        .setEditLabel("每公里加收")
        .setUnitPrice("¥/公里"));
    nightPriceLayout = (ServicePriceItemRelativeLayoutA) ViewFinder.find(this, R.id.layout_night_price);
    nightPriceLayout.setConfig(ServicePriceItemRelativeLayoutA.PriceInfo.create()
        .setTitle("夜间是否加收费用")
        .setHint("22:00-06:00")
        .setOnText("加收")
        .setOffText("不加收")
        .setEditLabel("每次加收")
        .setUnit("¥"));

    // Visible sections per type: charter hides night price. Pickup hides duration and mileage.
    // Experience hides the car area, service options, seats, wheelchair, mileage and night price,
    // and shows the included/not-included area. Local line hides duration, mileage and night
    // price. Every type seeds the price first, and only the three car-based types build the option
    // grid.
    switch (serviceType) {
      case ServiceType.SERVICE_CHARTER:
        nightPriceLayout.setVisibility(View.GONE);
        fillPriceFromInfo();
        initOptions();
        fillChildSeat();
        fillWheelchair();
        fillServiceDuration();
        fillServiceMileage();
        break;
      case ServiceType.SERVICE_PICKUP:
        serviceDurationLayout.setVisibility(View.GONE);
        serviceMileageLayout.setVisibility(View.GONE);
        fillPriceFromInfo();
        initOptions();
        fillChildSeat();
        fillWheelchair();
        fillNightPrice();
        break;
      case ServiceType.SERVICE_EXPERIENCE:
        layoutCar.setVisibility(View.GONE);
        layoutServiceContain.setVisibility(View.GONE);
        seatsLayout.setVisibility(View.GONE);
        wheelchairLayout.setVisibility(View.GONE);
        serviceMileageLayout.setVisibility(View.GONE);
        nightPriceLayout.setVisibility(View.GONE);
        layoutPriceContain.setVisibility(View.VISIBLE);
        fillPriceFromInfo();
        fillIncludeTexts();
        fillServiceDuration();
        break;
      case ServiceType.SERVICE_LOCAL_LINE:
        serviceDurationLayout.setVisibility(View.GONE);
        serviceMileageLayout.setVisibility(View.GONE);
        nightPriceLayout.setVisibility(View.GONE);
        fillPriceFromInfo();
        initOptions();
        fillChildSeat();
        fillWheelchair();
        break;
      default:
        break;
    }

    // The listener reads durationDialog when clicked rather than when registered; initDialogs runs
    // right after initViews in onCreate, so the field is set before any click.
    serviceDurationLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/activity/ap/ServicePriceActivity$1",
            "onClick", "onClick(Landroid/view/View;)V");
        durationDialog.show();
      }
    });
    serviceMileageLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        List<Object> list = new ArrayList<>();
        list.add(v);
        MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/activity/ap/ServicePriceActivity$2",
            "onClick", "onClick(Landroid/view/View;)V");
        mileageDialog.show();
      }
    });
  }

  private OptionDialog durationDialog, mileageDialog;

  private void initDialogs() {
    List<OptionDialog.Option> durationOptions = new ArrayList<>();
    // Builds nine choices, 4 to 12 hours, each holding its hour count as an Integer; choosing
    // "8小时" writes 8 to both the row label and postParams.serviceHour.
    for (int i = 4; i <= 12; i++) {
      durationOptions.add(new OptionDialog.Option(i + "小时", Integer.valueOf(i)));
    }
    durationDialog = new OptionDialog(this);
    durationDialog.setTitleText("服务时长");
    durationDialog.setOptions(durationOptions);
    durationDialog.setOnOptionClickListener(new OptionDialog.OnOptionClickListener() {
      @Override public void onOptionClick(Dialog dialog, OptionDialog.Option option, int position) {
        serviceDurationLayout.setItemTextValue(option.text);
        postParams.setServiceHour((Integer) option.value);
      }
    });

    List<OptionDialog.Option> mileageOptions = new ArrayList<>();
    // Builds five choices in steps of 100 km; i = 3 gives the label "300公里" and the value 300 for
    // postParams.serviceKm.
    for (int i = 1; i <= 5; i++) {
      mileageOptions.add(new OptionDialog.Option(i * 100 + "公里", Integer.valueOf(i * 100)));
    }
    mileageDialog = new OptionDialog(this);
    mileageDialog.setTitleText("服务里程");
    mileageDialog.setOptions(mileageOptions);
    mileageDialog.setOnOptionClickListener(new OptionDialog.OnOptionClickListener() {
      @Override public void onOptionClick(Dialog dialog, OptionDialog.Option option, int position) {
        serviceMileageLayout.setItemTextValue(option.text);
        postParams.setServiceKm((Integer) option.value);
      }
    });
  }

  private void fillPriceFromInfo() {
    // 设置服务总价
    if (applyInfo.price.price > 0) {
      setPriceButton.setVisibility(View.GONE);
      priceLayout.setVisibility(View.VISIBLE);
      String price = String.valueOf(applyInfo.price.price);
      priceText.setText(price);
      postParams.setPrice(price);
    }
    // Seeds the price unit only for experience services, the same type for which onActivityResult
    // accepts a unit.
    if (serviceType == ServiceType.SERVICE_EXPERIENCE) {
      postParams.setPriceUnit(applyInfo.price.priceUnit);
    }
  }

  private void fillChildSeat() {
    // 填充儿童座椅相关数据
    postParams.setIsChildSeat(applyInfo.price.isChildSeat);
    postParams.setChildSeatPrice(applyInfo.price.childSeatPrice);
    seatsLayout.applyState(
        /* isOn */ applyInfo.price.isChildSeat == 1,
        /* price */ applyInfo.price.childSeatPrice);
  }

  /**
   * Switch off gives isChildSeat 0 and price 0. Switch on with no fee gives 1 and price 0. Switch
   * on with fee and "20" gives 1 and price 20. An empty fee field shows a toast and returns false.
   */
  private boolean checkChildSeat() {
    // 检查儿童座椅相关数据
    if (seatsLayout.isSwitchChecked()) {
      if (seatsLayout.isFeeChecked()) {
        String content = seatsLayout.getEditTextValue();
        if (!StringUtils.isNotEmpty(content)) {
          ToastUtils.showShort("请输入儿童座椅收费价格！");
          return false;
        }
        postParams.setChildSeatPrice(Integer.parseInt(content));
      } else {
        postParams.setChildSeatPrice(0);
      }
      postParams.setIsChildSeat(1);
    } else {
      postParams.setIsChildSeat(0);
      postParams.setChildSeatPrice(0);
    }
    return true;
  }

  private void fillWheelchair() {
    // 填充轮椅相关数据
    postParams.setIsWheelchair(applyInfo.price.isWheelchair);
    postParams.setWheelchairPrice(applyInfo.price.wheelchairPrice);
    wheelchairLayout.applyState(
        /* isOn */ applyInfo.price.isWheelchair == 1,
        /* price */ applyInfo.price.wheelchairPrice);
  }

  /**
   * Follows the same on/fee/price rules as checkChildSeat, applied to the wheelchair row and
   * fields.
   */
  private boolean checkWheelchair() {
    // 检查轮椅相关数据
    if (wheelchairLayout.isSwitchChecked()) {
      if (wheelchairLayout.isFeeChecked()) {
        String content = wheelchairLayout.getEditTextValue();
        if (!StringUtils.isNotEmpty(content)) {
          ToastUtils.showShort("请输入轮椅收费价格！");
          return false;
        }
        postParams.setWheelchairPrice(Integer.parseInt(content));
      } else {
        postParams.setWheelchairPrice(0);
      }
      postParams.setIsWheelchair(1);
    } else {
      postParams.setIsWheelchair(0);
      postParams.setWheelchairPrice(0);
    }
    return true;
  }

  private void fillServiceDuration() {
    // 填充服务时长相关数据
    postParams.setServiceHour(applyInfo.price.serviceHour);
    postParams.setOverTimePrice(applyInfo.price.overTimePrice);
    serviceDurationLayout.setItemTextValue(
        applyInfo.price.serviceHour > 0 ? applyInfo.price.serviceHour + "小时" : null);
    serviceDurationLayout.setEditTextValue(
        applyInfo.price.overTimePrice > 0 ? String.valueOf(applyInfo.price.overTimePrice) : null);
  }

  /**
   * serviceHour comes either from fillServiceDuration or from the duration dialog; zero or less
   * blocks submit. When the extra-charge switch is on, a fee must be entered.
   */
  private boolean checkServiceDuration() {
    // 检查服务时长相关数据
    if (postParams.getServiceHour() <= 0) {
      ToastUtils.showShort("请选择服务时长！");
      return false;
    }
    if (serviceDurationLayout.isSwitchChecked()) {
      String content = serviceDurationLayout.getEditTextValue();
      if (!StringUtils.isNotEmpty(content)) {
        ToastUtils.showShort("请输入服务时长加收价格！");
        return false;
      }
      postParams.setOverTimePrice(Integer.parseInt(content));
    }
    return true;
  }

  private void fillServiceMileage() {
    // 填充服务里程相关数据
    postParams.setServiceKm(applyInfo.price.serviceKm);
    postParams.setOverKmPrice(applyInfo.price.overKmPrice);
    serviceMileageLayout.setItemTextValue(
        applyInfo.price.serviceKm > 0 ? applyInfo.price.serviceKm + "公里" : null);
    serviceMileageLayout.setEditTextValue(
        applyInfo.price.overKmPrice > 0 ? String.valueOf(applyInfo.price.overKmPrice) : null);
  }

  /**
   * Applies the same rules as checkServiceDuration to kilometres and the per-kilometre extra
   * charge.
   */
  public boolean checkServiceMileage() {
    // 检查服务里程相关数据
    if (postParams.getServiceKm() <= 0) {
      ToastUtils.showShort("请选择服务里程！");
      return false;
    }
    if (serviceMileageLayout.isSwitchChecked()) {
      String content = serviceMileageLayout.getEditTextValue();
      if (!StringUtils.isNotEmpty(content)) {
        ToastUtils.showShort("请输入服务里程加收价格！");
        return false;
      }
      postParams.setOverKmPrice(Integer.parseInt(content));
    }
    return true;
  }

  private void fillNightPrice() {
    // 填充夜间服务费用相关数据
    postParams.setNightPrice(applyInfo.price.nightPrice);
    postParams.setIsNightPrice(applyInfo.price.isNightPrice);
    nightPriceLayout.setSwitchAndText(
        applyInfo.price.isNightPrice == 1, String.valueOf(applyInfo.price.nightPrice));
  }

  /**
   * Switch on with "50" gives isNightPrice 1 and nightPrice 50. Switch on with an empty field
   * shows a toast and returns false. Switch off resets both values to 0.
   */
  private boolean checkNightPrice() {
    // 检查夜间服务费用相关数据
    if (nightPriceLayout.isSwitchChecked()) {
      postParams.setIsNightPrice(1);
      String content = nightPriceLayout.getEditTextValue();
      if (!StringUtils.isNotEmpty(content)) {
        ToastUtils.showShort("请输入夜间服务加收价格！");
        return false;
      }
      postParams.setNightPrice(Integer.parseInt(content));
    } else {
      postParams.setIsNightPrice(0);
      postParams.setNightPrice(0);
    }
    return true;
  }

  private void initOptions() {
    // 初始化服务选项
    RecyclerView recyclerView = (RecyclerView) ViewFinder.find(this, R.id.recycler_view);
    // A three-column grid with 16dp spacing between cells, converted to pixels through
    // SystemInfo.dpToPx.
    recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
    recyclerView.addItemDecoration(new GridSpacingDecoration(3, SystemInfo.dpToPx(16.0F), true));
    optionAdapter = new OptionAdapter();
    if (StringUtils.isNotEmpty(applyInfo.price.options)) {
      // Stored options arrive as one comma-separated string, so "a,b" pre-selects the two entries
      // "a" and "b" by their text.
      optionAdapter.selectedOptions.addAll(Arrays.asList(applyInfo.price.options.split(",")));
    }
    recyclerView.setAdapter(optionAdapter);
  }

  private void collectOptions() {
    // 收集服务选项信息
    if (StringUtils.hasItems(optionAdapter.selectedOptions)) {
      StringBuilder builder = new StringBuilder();
      for (String option : optionAdapter.selectedOptions) {
        builder.append(option).append(",");
      }
      builder.deleteCharAt(builder.length() - 1);
      postParams.setOptions(builder.toString());
    } else {
      postParams.setOptions("");
    }
  }

  private void fillIncludeTexts() {
    // 填充价格包含与不含信息
    includeText.setText(CryptoUtil.toDisplayText(CryptoUtil.toMediaContent(applyInfo.price.include)));
    notIncludeText.setText(CryptoUtil.toDisplayText(CryptoUtil.toMediaContent(applyInfo.price.notInclude)));
    postParams.setInclude(applyInfo.price.include);
    postParams.setNotInclude(applyInfo.price.notInclude);
  }

  /**
   * Used only for experience services; "included" is checked first, so a screen with both empty
   * reports only that one.
   */
  private boolean checkIncludeTexts() {
    // 检查服务包含信息相关数据
    if (StringUtils.isEmpty(postParams.getInclude())) {
      ToastUtils.showShort("请填写价格包含项！");
      return false;
    } else if (StringUtils.isEmpty(postParams.getNotInclude())) {
      ToastUtils.showShort("请填写价格不含项！");
      return false;
    }
    return true;
  }

  /**
   * Shows one checkbox per entry of a string array and tracks the selected entries by their text.
   * Position 0 can never be left unchecked.
   */
  private static final class OptionAdapter extends RecyclerView.Adapter
      implements CompoundButton.OnCheckedChangeListener {

    /**
     * Holds option texts, not positions, and is compared by string equality; collectOptions sends
     * them in insertion order.
     */
    private List<String> selectedOptions = new ArrayList<>();
    /**
     * Loaded once when the adapter is built, through AppContainer.appContext rather than the
     * activity.
     */
    private String[] optionTexts = AppContainer.appContext.getResources()
        .getStringArray(R.array.activity_service_description_options);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindCheckBox((BaseHolder) holder, position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // getItemViewType is not overridden, so viewType is always 0 here; the real position reaches
      // bindCheckBox instead.
      return createCheckBox(parent, viewType);
    }

    private OptionAdapter() {
      initDrawables();
    }

    public BaseHolder createCheckBox(ViewGroup parent, int filterType) {
      AppCompatCheckBox checkBox = new AppCompatCheckBox(parent.getContext());
      // A transparent ColorDrawable replaces the check mark, so the checked state shows only
      // through the background and text colour; each cell is full width and 36dp tall.
      checkBox.setButtonDrawable(new ColorDrawable(0));
      ViewFinder.setCheckedBackground(checkBox, normalBackground, checkedBackground);
      checkBox.setGravity(Gravity.CENTER);
      checkBox.setTextColor(textColors);
      checkBox.setLayoutParams(
          new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SystemInfo.dpToPx(36.0F)));
      return new BaseHolder(checkBox, filterType);
    }

    public void bindCheckBox(BaseHolder holder, int filterType) {
      AppCompatCheckBox checkBox = (AppCompatCheckBox) holder.contentView;
      // The listener is removed before setChecked so that rebinding a recycled view does not fire
      // onCheckedChanged and alter selectedOptions; it is added back at the end.
      checkBox.setOnCheckedChangeListener(null);
      // Position 0 gets a tag, which is how onCheckedChanged recognises it, and its text is added
      // to the selection on first bind.
      if (filterType == 0) {
        checkBox.setTag(0);
        // 第一项始终选中
        if (!selectedOptions.contains(optionTexts[filterType])) {
          selectedOptions.add(optionTexts[filterType]);
        }
      }
      checkBox.setText(optionTexts[filterType]);
      if (selectedOptions.contains(optionTexts[filterType])) {
        checkBox.setChecked(true);
      } else {
        checkBox.setChecked(false);
      }
      checkBox.setOnCheckedChangeListener(this);
    }

    @Override public int getItemCount() {
      return optionTexts.length;
    }

    @Override public void onCheckedChanged(CompoundButton button, boolean isChecked) {
      List<Object> list = new ArrayList<>();
      list.add(button);
      list.add(Boolean.valueOf(isChecked));
      MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/activity/ap/ServicePriceActivity$Adapter",
          "onCheckedChanged", "onCheckedChanged(Landroid/widget/CompoundButton;Z)V");
      // Unchecking the tagged first option is reversed at once, and an alert explains why.
      if (button.getTag() != null && !button.isChecked()) {
        button.setChecked(true);
        new AlertDialog.Builder(button.getContext()).setMessage("因中外文化差异，服务默认包含小费，如需收取请在服务总价中酌情添加。")
            .setPositiveButton("确定", null)
            .show();
      } else {
        // Every other box adds or removes its own label text, so the label must match the array
        // entry for the selection to stay consistent.
        String text = button.getText().toString();
        if (isChecked) {
          selectedOptions.add(text);
        } else {
          selectedOptions.remove(text);
        }
      }
    }

    private ColorStateList textColors;
    private GradientDrawable normalBackground, checkedBackground;
    private int strokeWidth, cornerRadius;

    private void initDrawables() {
      // The state lists are matched in order: the first entry, "not checked", covers unchecked
      // boxes, and the second covers checked ones, each with its own ARGB colour.
      textColors = new ColorStateList(
          new int[][]{
              new int[]{-android.R.attr.state_checked},
              new int[]{android.R.attr.state_checked}
          },
          new int[]{
              0xFF888888,
              0xFF02B875
          });

      // Converts the stroke width and corner radius from dp to pixels once, when the adapter is
      // built, and shares them across every cell.
      strokeWidth = SystemInfo.dpToPx(0.5F);
      cornerRadius = SystemInfo.dpToPx(2.0F);

      normalBackground = new GradientDrawable();
      normalBackground.setColor(0xFFF3F3F3);
      normalBackground.setCornerRadius(cornerRadius);

      // The checked background sets only a corner radius and a stroke, with no fill colour, unlike
      // the filled normal background.
      checkedBackground = new GradientDrawable();
      checkedBackground.setCornerRadius(cornerRadius);
      checkedBackground.setStroke(strokeWidth, 0xFF78D277);
    }
  }
}

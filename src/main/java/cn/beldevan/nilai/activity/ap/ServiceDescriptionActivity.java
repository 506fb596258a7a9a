/*
 * Edits the description step and posts it through the presenter. One PostParams object lives for
 * the whole screen. The service id is set in onCreate, and the refund policy is set whenever it is
 * prefilled or picked. The text fields are copied in only in submit, after the required ones pass.
 * showSubmitResult closes the screen on success.
 */
package cn.beldevan.nilai.activity.ap;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.ApplyServiceInfo;
import cn.beldevan.nilai.dialog.OptionDialog;
import cn.beldevan.nilai.enums.PolicyLevel;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.presenter.ApplyServicePresenter;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.BottomButton;
import cn.beldevan.nilai.views.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * The description step: title, subject, highlights, introduction, special reminder and refund
 * policy of the service ("service_id"), filled from the loaded info ("json"). Title and highlights
 * are required.
 */
public class ServiceDescriptionActivity extends BaseActivity {

  private ApplyServicePresenter presenter;
  /**
   * Kept across submits, so a refund policy set earlier is still sent when the user retries.
   */
  private ApplyServiceInfo.PostParams postParams = new ApplyServiceInfo.PostParams();

  private EditText titleEdit, subjectEdit, descriptionEdit, introductionEdit, remindEdit;
  private TextView refundPolicyText;
  private OptionDialog refundPolicyDialog;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_service_description);
    presenter = new ApplyServicePresenter(this);
    postParams.setServiceId(getIntent().getStringExtra("service_id"));
    // A null info or a missing explain section leaves every field empty.
    ApplyServiceInfo applyInfo = JSON.parseObject(getIntent().getStringExtra("json"), ApplyServiceInfo.class);

    ActionToolBar toolBar = ViewFinder.find(this, R.id.action_tool_bar);
    toolBar.setOnClickListener(clickListener);
    titleEdit = ViewFinder.find(this, R.id.et_title);
    subjectEdit = ViewFinder.find(this, R.id.et_subject);
    descriptionEdit = ViewFinder.find(this, R.id.et_description);
    introductionEdit = ViewFinder.find(this, R.id.et_introduction);
    remindEdit = ViewFinder.find(this, R.id.et_special_remind);
    refundPolicyText = ViewFinder.find(this, R.id.tv_refund_policy);
    findViewById(R.id.layout_refund_policy).setOnClickListener(clickListener);
    BottomButton saveButton = ViewFinder.find(this, R.id.btn_bottom);
    saveButton.setOnClickListener(clickListener);

    refundPolicyDialog = new OptionDialog(this);
    refundPolicyDialog.setTitleText(PolicyLevel.CANCEL_POLICY_TITLE);
    List<OptionDialog.Option> policies = new ArrayList<>();
    // One option per level from LEVEL_LOOSE to LEVEL_UNSUPPORTED inclusive, labelled by
    // getLevelName, with the level number as its value.
    for (int level = PolicyLevel.LEVEL_LOOSE; level <= PolicyLevel.LEVEL_UNSUPPORTED; level++) {
      policies.add(new OptionDialog.Option(PolicyLevel.getLevelName(level), level));
    }
    refundPolicyDialog.setOptions(policies);
    refundPolicyDialog.setOnOptionClickListener(new OptionDialog.OnOptionClickListener() {
      @Override public void onOptionClick(Dialog dialog, OptionDialog.Option option, int position) {
        refundPolicyText.setText(option.text);
        // The level picked here replaces any prefilled one.
        postParams.setRefundPolicy((Integer) option.value);
      }
    });

    if (applyInfo != null && applyInfo.explain != null) {
      ApplyServiceInfo.Explain explain = applyInfo.explain;
      titleEdit.setText(explain.title);
      subjectEdit.setText(explain.subject);
      descriptionEdit.setText(explain.description);
      introductionEdit.setText(explain.introduction);
      remindEdit.setText(explain.specialRemind);
      // A policy of 0 or less counts as unset: it is neither copied into the params nor shown.
      if (explain.refundPolicy > 0) {
        postParams.setRefundPolicy(explain.refundPolicy);
        refundPolicyText.setText(PolicyLevel.getLevelName(explain.refundPolicy));
      }
      // The failure reason is shown only when present; otherwise tv_reason keeps the visibility
      // set in the layout.
      if (StringUtils.isNotEmpty(explain.reason)) {
        TextView reasonView = ViewFinder.find(this, R.id.tv_reason);
        reasonView.setText("失败原因：\n" + explain.reason);
        reasonView.setVisibility(View.VISIBLE);
      }
    }
  }

  private final NoDoubleClickListener clickListener = new NoDoubleClickListener() {
    @Override public void onDebouncedClick(View v) {
      int id = v.getId();
      if (id == R.id.btn_back) {
        finish();
      } else if (id == R.id.layout_refund_policy) {
        refundPolicyDialog.show();
      } else if (id == R.id.tv_commit) {
        submit();
      }
    }
  };

  private void submit() {
    // Input is trimmed first, so a field of only spaces counts as empty.
    String title = titleEdit.getText().toString().trim();
    String description = descriptionEdit.getText().toString().trim();
    if (StringUtils.isEmpty(title)) {
      ToastUtils.showShort("请填写服务标题！");
      return;
    }
    if (StringUtils.isEmpty(description)) {
      ToastUtils.showShort("请填写服务亮点！");
      return;
    }
    // Subject, introduction and reminder are sent even when empty. The refund policy is not
    // checked and goes out as prefilled, as picked, or unset.
    postParams.setTitle(title);
    postParams.setDescription(description);
    postParams.setSubject(subjectEdit.getText().toString().trim());
    postParams.setIntroduction(introductionEdit.getText().toString().trim());
    postParams.setSpecialRemind(remindEdit.getText().toString().trim());
    presenter.submitService(postParams);
  }

  /**
   * Failure keeps the screen and its text so the save can be retried.
   */
  public void showSubmitResult(boolean success) {
    if (success) {
      ToastUtils.showShort("保存成功");
      finish();
    } else {
      ToastUtils.showShort("保存失败");
    }
  }
}

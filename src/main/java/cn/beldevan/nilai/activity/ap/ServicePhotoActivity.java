/*
 * Lets a user edit and save the image set of one service. onCreate fills the upload grid with the
 * images already on the server and shows a failure reason if the data carries one. On the commit
 * click, submit checks that no upload is running, that the list is not empty and that every image
 * succeeded. It then joins the network URLs with commas into postParams and hands them to the
 * presenter; showSubmitResult closes the screen only on success.
 */
package cn.beldevan.nilai.activity.ap;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.ApplyServiceInfo;
import cn.beldevan.nilai.data.Image;
import cn.beldevan.nilai.data.UploadImage;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.presenter.ApplyServicePresenter;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.BottomButton;
import cn.beldevan.nilai.views.ToastUtils;
import cn.beldevan.nilai.views.UploadImageRecyclerView;

import com.alibaba.fastjson.JSON;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo step of a service ("service_id"): its images, those already saved ("json") and new
 * ones picked from the gallery, which are uploaded as they are added. At least one image is needed
 * and every upload must have finished and succeeded before the images are saved.
 */
public class ServicePhotoActivity extends BaseActivity {

  private ApplyServicePresenter presenter;
  /**
   * Created once per screen; only the service id and the joined image URLs are set on it here.
   */
  private ApplyServiceInfo.PostParams postParams = new ApplyServiceInfo.PostParams();
  private UploadImageRecyclerView imagesView;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_service_photo);
    presenter = new ApplyServicePresenter(this);
    postParams.setServiceId(getIntent().getStringExtra("service_id"));
    ApplyServiceInfo applyInfo = JSON.parseObject(getIntent().getStringExtra("json"), ApplyServiceInfo.class);

    ActionToolBar toolBar = ViewFinder.find(this, R.id.action_tool_bar);
    toolBar.setOnClickListener(clickListener);
    imagesView = ViewFinder.find(this, R.id.rv_upload_image);
    // Four images per row, with a limit of nine passed to the grid.
    imagesView.setLayoutManager(new GridLayoutManager(this, 4));
    imagesView.setImageMaxSize(9);
    BottomButton saveButton = ViewFinder.find(this, R.id.btn_bottom);
    saveButton.setOnClickListener(clickListener);

    // The parsed object or its image part may be missing, in which case the grid starts empty and
    // no reason is shown.
    if (applyInfo != null && applyInfo.image != null) {
      List<UploadImage> images = new ArrayList<>();
      if (applyInfo.image.imageList != null) {
        for (Image each : applyInfo.image.imageList) {
          // Server images have no local path; marking them uploaded and succeeded lets submit
          // accept them and use baseImage as their URL.
          images.add(new UploadImage(each.baseImage, true, true));
        }
      }
      imagesView.setImageListFromUser(images);
      if (StringUtils.isNotEmpty(applyInfo.image.reason)) {
        TextView reasonView = ViewFinder.find(this, R.id.tv_reason);
        reasonView.setText("失败原因：\n" + applyInfo.image.reason);
        reasonView.setVisibility(View.VISIBLE);
      }
    }
  }

  private final NoDoubleClickListener clickListener = new NoDoubleClickListener() {
    @Override public void onDebouncedClick(View v) {
      int id = v.getId();
      if (id == R.id.btn_back) {
        finish();
      } else if (id == R.id.tv_commit) {
        submit();
      }
    }
  };

  private void submit() {
    // An upload in progress blocks saving outright, before the image list is examined.
    if (imagesView.isUploading()) {
      ToastUtils.showShort("请等待图片上传完成！");
      return;
    }
    List<UploadImage> images = imagesView.getImageList();
    if (images.isEmpty()) {
      ToastUtils.showShort("请上传服务图片！");
      return;
    }
    // Joins netUrl values with commas: images at a and b build "a," and then "a,b,", and the
    // trailing comma is then removed.
    StringBuilder builder = new StringBuilder();
    for (UploadImage each : images) {
      if (!each.isUploadSucceed) {
        ToastUtils.showShort("有图片上传失败，请重试或删除！");
        return;
      }
      builder.append(each.netUrl).append(",");
    }
    // The empty list already returned above, so at least one comma is here to remove.
    builder.deleteCharAt(builder.length() - 1);
    postParams.setImages(builder.toString());
    presenter.submitService(postParams);
  }

  /**
   * On failure the screen stays open with its images, so saving can be tried again.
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

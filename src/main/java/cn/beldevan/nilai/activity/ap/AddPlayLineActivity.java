/*
 * Collects one route stop and returns it as a result. save checks the name, the hours and that no
 * image is still uploading. It then copies the form into an ApplyServiceInfo.RouteModel, keeping
 * only the images whose upload succeeded, and hands the model back as JSON in "extra_data". Back
 * finishes without a result.
 */
package cn.beldevan.nilai.activity.ap;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.EditText;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.ApplyServiceInfo;
import cn.beldevan.nilai.data.Image;
import cn.beldevan.nilai.data.UploadImage;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.BottomButton;
import cn.beldevan.nilai.views.ToastUtils;
import cn.beldevan.nilai.views.UploadImageRecyclerView;

import com.alibaba.fastjson.JSON;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;

/**
 * One stop of a route ("extra_title" as title): its name, hours, description and images. The
 * stop goes back to ServiceLinesActivity as "extra_data" (a RouteModel in JSON). Name and a whole
 * number of hours are required, and the images must have finished uploading.
 */
public class AddPlayLineActivity extends BaseActivity {

  private EditText nameEdit, hourEdit, descriptionEdit;
  private UploadImageRecyclerView imagesView;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_play_line);
    ActionToolBar toolBar = ViewFinder.find(this, R.id.action_tool_bar);
    toolBar.setTitle(getIntent().getStringExtra("extra_title"));
    toolBar.setOnClickListener(clickListener);
    nameEdit = ViewFinder.find(this, R.id.et_name);
    hourEdit = ViewFinder.find(this, R.id.et_hour);
    descriptionEdit = ViewFinder.find(this, R.id.et_description);
    imagesView = ViewFinder.find(this, R.id.rv_upload_image);
    imagesView.setLayoutManager(new GridLayoutManager(this, 4));
    // At most four images, which fills one row of the four-column grid.
    imagesView.setImageMaxSize(4);
    BottomButton saveButton = ViewFinder.find(this, R.id.btn_bottom);
    saveButton.setOnClickListener(clickListener);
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
    String name = nameEdit.getText().toString().trim();
    String hour = hourEdit.getText().toString().trim();
    if (StringUtils.isEmpty(name)) {
      ToastUtils.showShort("请填写行程名称！");
      return;
    }
    // Hours must be 1 to 99 with no leading zero: "3" and "12" pass, while "0", "05" and "100"
    // fail.
    if (!hour.matches("[1-9][0-9]?")) {
      ToastUtils.showShort("请填写行程时长（小时）！");
      return;
    }
    // Waiting here keeps images that are still uploading from being dropped by the success filter
    // below.
    if (imagesView.isUploading()) {
      ToastUtils.showShort("请等待图片上传完成！");
      return;
    }
    ApplyServiceInfo.RouteModel route = new ApplyServiceInfo.RouteModel();
    route.name = name;
    route.hour = hour;
    route.description = descriptionEdit.getText().toString().trim();
    route.imageList = new ArrayList<>();
    StringBuilder images = new StringBuilder();
    for (UploadImage each : imagesView.getImageList()) {
      if (each.isUploadSucceed) {
        Image image = new Image();
        // Only the uploaded URL is known, so image, thumbnail and base image all use it.
        image.image = image.thumbnail = image.baseImage = each.netUrl;
        route.imageList.add(image);
        // The URLs are also kept as one comma-joined string; two uploads give "u1,u2", with no
        // leading comma.
        images.append(images.length() > 0 ? "," : "").append(each.netUrl);
      }
    }
    route.images = images.toString();
    Intent data = new Intent();
    data.putExtra("extra_data", JSON.toJSONString(route));
    setResult(RESULT_OK, data);
    finish();
  }
}

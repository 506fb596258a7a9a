/*
 * Publishes a play in two stages. First, the images from the intent are uploaded one at a time
 * through the presenter, and each returned URL is written back into its Image. Once no image is
 * left to upload, the play, the place and the image list are submitted. The upload callbacks share
 * uploadIndex and uploadFailed with uploadNext, and the presenter answers the submit with
 * onPlayCreated or onCreateFailed. Retry calls uploadNext again, which skips images that already
 * have URLs, so it resumes at the failed image or resubmits if all images are uploaded.
 */
package cn.beldevan.nilai.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.Image;
import cn.beldevan.nilai.data.Place;
import cn.beldevan.nilai.data.Play;
import cn.beldevan.nilai.data.Share;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.media.ViewImageUploader;
import cn.beldevan.nilai.presenter.PlayCreatePresenter;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.StringUtils;
import com.zenteno.core.image.ViewFinder;
import com.zenteno.share.ShareHelper;

import java.util.ArrayList;

/**
 * 发布玩法：上传 PlayEditActivity 传来的图片（"images"），再把玩法（"play"）和地点（"placeInfo"）提交给服务器；
 * 发布成功后按玩法的分享设置（"0" 微信朋友圈）分享并关闭页面，失败时可重试
 */
public class PlayCreateActivity extends BaseActivity implements ViewImageUploader.ViewUploadListener, View.OnClickListener {

    private PlayCreatePresenter presenter;

    private ArrayList<Image> images;
    private Play play;
    private Place place;

    private TextView statusText;
    private View retryButton;

    /**
     * 正在上传的图片序号，等于 images.size() 时图片已全部上传
     */
    private int uploadIndex;
    private boolean uploadFailed;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = (ArrayList<Image>) getIntent().getSerializableExtra("images");
        play = getIntent().getParcelableExtra("play");
        place = getIntent().getParcelableExtra("placeInfo");
        // All three extras are required; if any is missing, the page closes before a layout is
        // set.
        if (images == null || play == null || place == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_play_create);
        presenter = new PlayCreatePresenter(this);

        ActionToolBar toolBar = ViewFinder.find(this, R.id.action_tool_bar);
        toolBar.setOnClickListener(this);
        statusText = ViewFinder.find(this, R.id.tv_status);
        retryButton = ViewFinder.find(this, R.id.btn_retry);
        retryButton.setOnClickListener(this);
        TextView titleText = ViewFinder.find(this, R.id.tv_title);
        titleText.setText(play.title);
        SimpleDraweeView coverView = ViewFinder.find(this, R.id.sdv_cover);
        // Each image marked as cover sets the preview, so when several are marked, the last one is
        // shown.
        for (Image image : images) {
            if (image.isCover) {
                coverView.setImageURI("file://" + image.filePath);
            }
        }

        uploadIndex = 0;
        uploadNext();
    }

    /**
     * 逐张上传，已有地址的图片跳过；全部上传后提交玩法
     */
    private void uploadNext() {
        // Clears the failure flag and hides the retry button so that each attempt starts from a
        // clean state.
        uploadFailed = false;
        retryButton.setVisibility(View.GONE);
        // Example: with three images where the first already has a URL, the loop stops at index 1
        // and the status reads 2 of 3.
        while (uploadIndex < images.size() && StringUtils.isNotEmpty(images.get(uploadIndex).image)) {
            uploadIndex++;
        }
        if (uploadIndex < images.size()) {
            statusText.setText(getString(R.string.play_create_uploading, uploadIndex + 1, images.size()));
            presenter.uploadImage(images.get(uploadIndex).filePath);
        } else {
            submitPlay();
        }
    }

    private void submitPlay() {
        statusText.setText(R.string.play_create_submitting);
        ArrayMap<String, Object> param = new ArrayMap<>();
        User user = UserSession.getInstance().getUser();
        if (user != null) {
            // The user id, and the password when it is set, are sent only if someone is logged in.
            param.put("userId", user.userId);
            if (user.password != null) param.put("password", user.password);
        }
        param.put("title", play.title);
        param.put("summary", play.summary);
        param.put("type", play.type);
        // A missing share type is sent as an empty string.
        param.put("shareType", play.shareType == null ? "" : play.shareType);
        param.put("spotId", place.spotId);
        // The place and the images, which now carry their URLs, are sent as JSON strings.
        param.put("placeInfo", JSON.toJSONString(place));
        param.put("imageList", JSON.toJSONString(images));
        presenter.createPlay(param);
    }

    @Override
    public void onImageUploaded(View view, String filePath, String url) {
        // Relies on uploadIndex still pointing at the image being uploaded, since the index only
        // advances in uploadImageEnd. The same URL fills the image, thumbnail and base image
        // fields.
        Image image = images.get(uploadIndex);
        image.image = url;
        image.thumbnail = url;
        image.baseImage = url;
    }

    @Override
    public void onImageFailed(View view, String filePath) {
        uploadFailed = true;
    }

    /**
     * Called after the success or failure callback for the current image. A failure stops the
     * chain and shows the retry button; otherwise the upload moves on to the next image.
     */
    @Override
    public void uploadImageEnd(View view) {
        if (uploadFailed) {
            onCreateFailed();
        } else {
            uploadIndex++;
            uploadNext();
        }
    }

    public void onPlayCreated(String playId, Share shareInfo) {
        play.playId = playId;
        // "0" 同步到微信朋友圈，"1" 微博由服务器按绑定的账号同步
        if (play.shareType != null && play.shareType.contains("0") && shareInfo != null
                && StringUtils.isNotEmpty(shareInfo.url)) {
            ShareHelper.shareLinkWithImageTo(this, SHARE_MEDIA.WEIXIN_CIRCLE, shareInfo.url, shareInfo.title,
                    shareInfo.description, shareInfo.image);
        }
        // The page closes whether or not a share was started.
        ToastUtils.showShort(getString(R.string.play_create_succeed));
        finish();
    }

    /**
     * Used both for a failed image and for a failed submit; in either case the retry button then
     * calls uploadNext.
     */
    public void onCreateFailed() {
        statusText.setText(R.string.play_create_failed);
        retryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_retry) {
            uploadNext();
        }
    }
}

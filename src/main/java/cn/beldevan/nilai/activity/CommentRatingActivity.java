/*
 * Rates an order. It loads the rating form through CommentRatingController, shows its options in
 * RatingTagAdapter, and on submit checks that each option has a score. Picked images are uploaded
 * first, reported through onUploadSuccess, onUploadFailure and onUploadsFinished. The comment is
 * sent only once the number of URLs reaches the number of picked images. The submitting flag and
 * the disabled button block repeat submits until an error path resets them. onCommentSubmitted and
 * onCommentSucceed both return RESULT_OK and close the screen.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.RatingTagAdapter;
import cn.beldevan.nilai.data.CommentShareInfo;
import cn.beldevan.nilai.data.RatingInfo;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.media.GalleryPicker;
import cn.beldevan.nilai.presenter.CommentRatingController;
import cn.beldevan.nilai.views.ActionToolBar;
import cn.beldevan.nilai.views.StatusLayout;
import cn.beldevan.nilai.views.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价订单：extra "orderNo"；每项打分后提交，图片先逐张上传，评价成功以 RESULT_OK 返回。
 */
public class CommentRatingActivity extends BaseActivity {

    public static final String EXTRA_ORDER_NO = "orderNo";

    private static final int MAX_IMAGES = 9;

    private CommentRatingController controller;
    private String orderNo;

    private StatusLayout statusLayout;
    private SimpleDraweeView logoView;
    private TextView titleText;
    private TextView tipsText;
    private RecyclerView tagRecyclerView;
    private EditText contentEdit;
    private TextView imageCountText;
    private View submitButton;

    /**
     * The adapter holds this same list, so it is refilled in place rather than replaced; submit
     * reads each option's score from it.
     */
    private final List<RatingInfo.OptionListEntity> options = new ArrayList<>();
    private RatingTagAdapter tagAdapter;
    /**
     * imagePaths holds the local picks, and imageUrls holds the uploaded addresses, appended as
     * uploads succeed.
     */
    private final List<String> imagePaths = new ArrayList<>();
    private final List<String> imageUrls = new ArrayList<>();
    private boolean submitting;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderNo = getIntent().getStringExtra(EXTRA_ORDER_NO);
        controller = new CommentRatingController(this);
        setContentView(R.layout.activity_comment_rating);
        initViews();
        statusLayout.showLoading();
        controller.loadRating(orderNo);
    }

    private void initViews() {
        ActionToolBar toolBar = ViewFinder.find(this, R.id.action_bar);
        toolBar.setTitle(getString(R.string.comment_rating_title));
        toolBar.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (v.getId() == R.id.btn_back) {
                    finish();
                }
            }
        });
        statusLayout = ViewFinder.find(this, R.id.layout_status);
        statusLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Tapping the status layout retries the load with the same order number.
                statusLayout.showLoading();
                controller.loadRating(orderNo);
            }
        });
        logoView = ViewFinder.find(this, R.id.sdv_logo);
        titleText = ViewFinder.find(this, R.id.tv_rating_title);
        tipsText = ViewFinder.find(this, R.id.tv_rating_tips);
        tagRecyclerView = ViewFinder.find(this, R.id.rv_rating_tags);
        tagRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        tagAdapter = new RatingTagAdapter(this, options);
        tagRecyclerView.setAdapter(tagAdapter);
        contentEdit = ViewFinder.find(this, R.id.et_comment_content);
        imageCountText = ViewFinder.find(this, R.id.tv_image_count);
        ViewFinder.find(this, R.id.btn_add_image).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                selectImages();
            }
        });
        submitButton = ViewFinder.find(this, R.id.btn_submit_comment);
        submitButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                submit();
            }
        });
    }

    private void selectImages() {
        GalleryPicker.openGallery(this, new GalleryPicker.GalleryCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                // A new pick replaces the earlier selection, and a copy of the current paths goes
                // to the picker as its preselection. For example, three photos show a count of 3
                // out of 9.
                imagePaths.clear();
                imagePaths.addAll(photoList);
                imageCountText.setText(getString(R.string.comment_image_count, imagePaths.size(), MAX_IMAGES));
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError() {
            }
        }, new ArrayList<>(imagePaths), true, MAX_IMAGES, true);
    }

    public void showRatingInfo() {
        RatingInfo info = controller.getRatingInfo();
        statusLayout.showContent();
        // Precondition: the controller already holds rating info, since info is dereferenced
        // without a null check.
        if (!TextUtils.isEmpty(info.logo)) {
            logoView.setImageURI(info.logo);
        }
        titleText.setText(info.title);
        tipsText.setText(info.tips);
        options.clear();
        if (info.optionList != null) {
            options.addAll(info.optionList);
        }
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * 每一项都要打分；有图片时先上传，全部上传完再提交
     */
    private void submit() {
        // Returns early while a submit is in progress or before the rating info has loaded.
        if (submitting || controller.getRatingInfo() == null) {
            return;
        }
        for (RatingInfo.OptionListEntity option : options) {
            // A score of zero or below counts as unrated; the first such option's name is shown
            // and nothing is sent.
            if (option.score <= 0) {
                ToastUtils.showShort(getString(R.string.comment_rating_score_required, option.name));
                return;
            }
        }
        submitting = true;
        submitButton.setEnabled(false);
        if (imagePaths.isEmpty()) {
            submitComment();
        } else {
            // Earlier URLs are cleared, so a retry uploads every picked image again and the URL
            // count starts from zero.
            imageUrls.clear();
            controller.uploadImages(new ArrayList<>(imagePaths));
        }
    }

    private void submitComment() {
        // Scores go out as a JSON array such as [{"key":"a","score":4}], and images as a JSON
        // array of URLs, which is "[]" when none were picked.
        List<JSONObject> scores = new ArrayList<>();
        for (RatingInfo.OptionListEntity option : options) {
            JSONObject score = new JSONObject();
            score.put("key", option.key);
            score.put("score", option.score);
            scores.add(score);
        }
        controller.submitComment(orderNo, contentEdit.getText().toString().trim(),
                JSON.toJSONString(scores), JSON.toJSONString(imageUrls));
    }

    public void onUploadSuccess(String path, String url) {
        imageUrls.add(url);
    }

    public void onUploadFailure(String path) {
        ToastUtils.showShort(getString(R.string.comment_image_upload_failed));
    }

    public void onUploadsFinished() {
        // 有图片没传上去时不提交，用户可再次提交重传
        if (imageUrls.size() < imagePaths.size()) {
            // Example: three images picked and two uploaded gives 2 < 3, so the button is enabled
            // again instead of submitting.
            submitting = false;
            submitButton.setEnabled(true);
        } else {
            submitComment();
        }
    }

    public void onCommentSubmitted() {
        ToastUtils.showShort(getString(R.string.comment_submit_succeed));
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Unlike onCommentSubmitted, this opens the returned share page in WebViewActivity before
     * closing, so info.shareInfo must be non-null.
     */
    public void onCommentSucceed(CommentShareInfo info) {
        ToastUtils.showShort(getString(R.string.comment_submit_succeed));
        setResult(RESULT_OK);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_WEB_URL, info.shareInfo.url);
        intent.putExtra(WebViewActivity.EXTRA_IS_SHARE, true);
        intent.putExtra(WebViewActivity.EXTRA_SHARE_INFO, info.shareInfo);
        startActivity(intent);
        finish();
    }

    public void onCommentError() {
        // Resetting the flag and the button lets the user submit again.
        submitting = false;
        submitButton.setEnabled(true);
        ToastUtils.showShort(getString(R.string.request_error));
    }

    @Override
    protected void onDestroy() {
        controller.release();
        super.onDestroy();
    }
}

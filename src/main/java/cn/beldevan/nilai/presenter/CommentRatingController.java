/*
 * Backs a comment-and-rating screen. It fetches an order's rating data, uploads chosen images one
 * by one, and submits the comment text, selected options and image list, each as its own
 * background task through NilaiApi. Responses are parsed with fastjson, and each outcome goes to a
 * matching activity callback. The fetched RatingInfo and the submit result are cached in fields,
 * so getRatingInfo returns null until loadRating has succeeded. The controller sets no order among
 * the three calls, and submitComment sends whatever image JSON it is given.
 */
package cn.beldevan.nilai.presenter;

import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import cn.beldevan.nilai.activity.CommentRatingActivity;
import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.CommentShareInfo;
import cn.beldevan.nilai.data.RatingInfo;
import cn.beldevan.nilai.data.User;
import cn.beldevan.nilai.user.UserSession;
import cn.beldevan.nilai.utils.CryptoUtil;

import com.alibaba.fastjson.JSONObject;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.core.image.BitmapHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Runs network work on background threads and reports to the activity through a weak reference;
 * get() returns null once the activity is gone, so every callback checks it before posting to the
 * main thread.
 */
public class CommentRatingController extends WeakHolder<CommentRatingActivity> {
    private static final String TAG = "RatingActivityController";
    /**
     * Created once per controller and shared by the three background tasks.
     */
    private NilaiApi repository;
    /**
     * Set on the worker thread just before showRatingInfo is posted; stays null if no user is
     * logged in, the request fails or the body does not parse.
     */
    private RatingInfo ratingInfo;
    /**
     * Holds the last successful submit result, which is what onCommentSucceed receives.
     */
    private CommentShareInfo commentShareInfo;

    public CommentRatingController(CommentRatingActivity _holderObj) {
        super(_holderObj);
        repository = new NilaiApi();
    }

    /**
     * 加载评价信息
     */
    public void loadRating(String orderNo) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                User user = UserSession.getInstance().getUser();
                // With no logged-in user the task ends without any callback, so the activity is
                // not told.
                if (user != null) {
                    ApiResponse response = repository.getCommentInfo(orderNo, user.userId);
                    // A failed request, an empty body or JSON that parses to null also ends the
                    // task silently.
                    if (response != null && response.isOk()) {
                        String jsonBody = response.getBody();
                        if (!TextUtils.isEmpty(jsonBody)) {
                            RatingInfo ratingInfo = JSONObject.parseObject(jsonBody, RatingInfo.class);
                            if (ratingInfo != null) {
                                CommentRatingController.this.ratingInfo = ratingInfo;
                                final CommentRatingActivity activity = get();
                                if (activity != null) {
                                    AppContainer.postToMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.showRatingInfo();
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 提交评论
     */
    public void submitComment(String orderNo, String content, String optionsJson, String imageJson) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                User user = UserSession.getInstance().getUser();
                if (user != null) {
                    ArrayMap<String, Object> params = new ArrayMap<>(5);
                    params.put("orderNo", orderNo);
                    params.put("userId", user.userId);
                    // Content, option JSON and image JSON are each encrypted separately, while
                    // orderNo and userId are sent as they are.
                    params.put("content", CryptoUtil.encrypt(content));
                    params.put("optionList", CryptoUtil.encrypt(optionsJson));
                    params.put("images", CryptoUtil.encrypt(imageJson));

                    ApiResponse response = repository.createComment(params);
                    if (response != null && response.isOk()) {
                        String json = response.getBody();
                        // An OK response with an empty body still counts as a failed submit.
                        if (TextUtils.isEmpty(json)) {
                            showSubmitError();
                        } else {
                            CommentShareInfo info = JSONObject.parseObject(json, CommentShareInfo.class);
                            if (info == null) {
                                showSubmitError();
                            } else {
                                CommentRatingController.this.commentShareInfo = info;
                                final CommentRatingActivity activity = get();
                                if (activity != null) {
                                    // A result without shareInfo takes the plain
                                    // onCommentSubmitted path; with shareInfo, the whole result
                                    // goes to onCommentSucceed.
                                    if (commentShareInfo.shareInfo == null) {
                                        AppContainer.postToMain(new Runnable() {
                                            @Override
                                            public void run() {
                                                activity.onCommentSubmitted();
                                            }
                                        });
                                    } else {
                                        AppContainer.postToMain(new Runnable() {
                                            @Override
                                            public void run() {
                                                activity.onCommentSucceed(commentShareInfo);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    } else {
                        // A null or non-OK response reports onCommentError, unlike loadRating,
                        // which stays silent.
                        showSubmitError();
                    }
                }
            }
        });
    }

    /**
     * Common failure path for submitComment; the error is posted only while the activity is still
     * alive.
     */
    private void showSubmitError() {
        final CommentRatingActivity activity = get();
        if (activity != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    activity.onCommentError();
                }
            });
        }
    }

    public void uploadImages(List<String> paths) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Images upload one after another in list order, and each reports its own success
                // or failure, so one failed path does not stop the rest.
                for (String path : paths) {
                    try {
                        // Each file is decoded scaled against 720 by 1080 and compressed toward
                        // 512000 bytes (500 × 1024) before upload.
                        Bitmap bitmap = BitmapHelper.decodeScaled(path, 720, 1080);
                        long maxBytes = 512000L;
                        byte[] bytes = BitmapHelper.compressToSize(bitmap, maxBytes);

                        String fileName = new File(path).getName();
                        ApiResponse response = repository.uploadBytes(1, fileName, 0, bytes);
                        if (response.isOk()) {
                            JSONObject info = response.toJsonObject();
                            String url = info.getString("url");
                            // The server's "url" is reported together with the local path, so the
                            // activity can match each result to its image.
                            onImageUploaded(path, url);
                        } else {
                            onImageUploadFailed(path);
                        }
                    } catch (IOException e) {
                        // An IOException from decoding, compressing or uploading marks only this
                        // path as failed, and the loop goes on.
                        onImageUploadFailed(path);
                    }
                }
                // Posted after every per-image callback of this batch, whatever their outcomes.
                onUploadFinished();
            }
        });
    }

    private void onImageUploaded(String localPath, String url) {
        final CommentRatingActivity activity = get();
        if (activity != null) {
            final String tempPath = localPath;
            final String tempUrl = url;
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    activity.onUploadSuccess(tempPath, tempUrl);
                }
            });
        }
    }

    private void onImageUploadFailed(String path) {
        final CommentRatingActivity activity = get();
        if (activity != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    activity.onUploadFailure(path);
                }
            });
        }
    }

    private void onUploadFinished() {
        final CommentRatingActivity activity = get();
        if (activity != null) {
            AppContainer.postToMain(new Runnable() {
                @Override
                public void run() {
                    activity.onUploadsFinished();
                }
            });
        }
    }

    /**
     * Returns the cached result of loadRating, or null before one has succeeded.
     */
    public RatingInfo getRatingInfo() {
        return ratingInfo;
    }
}

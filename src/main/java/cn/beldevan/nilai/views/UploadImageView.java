/*
 * Single-image upload widget: the add button opens the picker, the chosen path is shown at once
 * and sent to an ImageUploader, and the uploader callbacks record the result on the held
 * UploadImage. The held UploadImage and the uploading flag are the shared state. refreshView works
 * out from the image's path, net URL and flags which of the add, delete and retry controls are
 * visible. Delete is refused while an upload runs, and a host listener receives each uploader
 * callback after this view has updated itself.
 */
package cn.beldevan.nilai.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.UploadImage;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.media.GalleryPicker;
import cn.beldevan.nilai.media.ImageUploader;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Collections;
import java.util.List;

/**
 * 单张图片上传控件
 */
public class UploadImageView extends RelativeLayout {
    private SimpleDraweeView image;
    private TextView uploadAgainText;
    private ImageButton deleteButton;
    private ImageView addImageView;
    /**
     * The image currently held; null is the empty state with only the add button shown.
     * setPathFromUser reuses this object for a new path rather than replacing it.
     */
    private UploadImage uploadImage;
    private UploadStateListener uploadStateListener;
    private ImageUploader uploader;
    /**
     * True from the start of an upload until the uploader reports onFinished after the held image's
     * result; while true, delete is refused.
     */
    private boolean uploading;

    public UploadImageView(Context context) {
        super(context);
        init(context, null);
    }

    public UploadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public UploadImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public UploadImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes){
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    /**
     * Once an outer listener is set, the add button's own pick handler no longer fires, so the
     * caller decides what a tap does.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        //将add按钮的可点击关闭，让整个view可以生成点击效果
        addImageView.setClickable(false);
        super.setOnClickListener(listener);
    }

    private void init(Context context, AttributeSet attrs) {
        // The uploader and its callback are created before inflation, so every upload result is
        // routed back to this view; the layout is inflated directly into this view.
        uploader = new ImageUploader();
        uploader.setCallback(new MediaCallback());
        View view = LayoutInflater.from(context).inflate(R.layout.view_upload_image, this);
        image = (SimpleDraweeView) view.findViewById(R.id.image);
        uploadAgainText = (TextView) view.findViewById(R.id.tv_upload_again);
        deleteButton = (ImageButton) view.findViewById(R.id.ib_del);
        addImageView = (ImageView) view.findViewById(R.id.iv_add_image);
        bindListeners();
    }

    private void bindListeners() {
        uploadAgainText.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        addImageView.setOnClickListener(clickListener);
    }

    /**
     * Retries with the same held UploadImage and path. The retry text that calls this is shown by
     * refreshView only after a failed upload.
     */
    private void uploadAgain() {
        startUpload(uploadImage);
    }

    /**
     * Precondition: uploadImage is not null. Sets uploading and clears isUploaded before the
     * upload call, so the next refreshView hides delete and retry, and delete is refused until the
     * uploader finishes. One path is sent per upload.
     */
    private void startUpload(UploadImage uploadImage) {
        uploading = true;
        uploadImage.isUploaded = false;
        String localPath = uploadImage.localPath;
        uploader.uploadImages(Collections.singletonList(localPath));
    }

    private void deleteImage() {
        if (rejectIfUploading()) {
            return;
        }
        // Returns the view to the empty state, where only the add button is visible.
        this.uploadImage = null;
        refreshView();
    }

    private void pickImage() {
        GalleryPicker.openWithCamera(getContext(), new GalleryPicker.GalleryCallback() {
            @Override
            public void onCancel() {}

            @Override
            public void onSuccess(List<String> paths) {
                // Only the first returned path is used; a null or empty list leaves the view
                // unchanged.
                if (paths != null && paths.size() > 0) {
                    setPathFromUser(paths.get(0));
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError() {
            }
        });
    }

    public SimpleDraweeView getImage(){
        return this.image;
    }
    /**
     * Public check that also shows a short toast through ToastUtils.showShort when it refuses, so
     * callers can use it to block their own actions during an upload.
     */
    public boolean rejectIfUploading(){
        if(uploading){
            ToastUtils.showShort(getContext().getString(R.string.toast_image_uploading));
            return true;
        }else{
            return false;
        }
    }

    /**
     * 设置用户选择的图片，启动上传
     *
     * @param path 图片本地路径
     */
    public void setPathFromUser(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        //如果之前有选择过照片，复用UploadImage
        if (this.uploadImage == null) {
            this.uploadImage = new UploadImage(path);
        } else {
            //如果路径相同，不再处理
            if (TextUtils.equals(path, this.uploadImage.localPath)) {
                return;
            }
            this.uploadImage.localPath = path;
        }
        // The local file is shown immediately, before any upload result arrives.
        image.setImageURI("file:///" + path);
        startUpload(uploadImage);
    }

    public void setUploadStateListener(UploadStateListener l){
        this.uploadStateListener = l;
    }

    public UploadImage getUploadImage() {
        return uploadImage;
    }

    /**
     * 从外部设置图片
     * */
    public void setUploadImageFromUser(UploadImage uploadImage){
        // Replaces the held image without starting an upload. The controls shown follow the given
        // object's isUploaded and isUploadSucceed flags, and null clears the view.
        this.uploadImage = uploadImage;
        refreshView();
    }

    private boolean hasUploadStateListener(){
        return uploadStateListener != null;
    }

    /**
     * Marks the image as uploaded whether it succeeded or failed; a failure stores a null netUrl,
     * which shows the retry text. A result for a path the view no longer holds is ignored.
     */
    private void onUploadResult(String localUrl, boolean isUploadSucceed, String netUrl) {
        if (uploadImage == null || !TextUtils.equals(localUrl, uploadImage.localPath)) {
            return;
        }
        uploadImage.isUploaded = true;
        uploadImage.netUrl = netUrl;
        uploadImage.isUploadSucceed = isUploadSucceed;
        refreshView();
    }

    /**
     * Example: after a failed upload, isUploaded is true and isUploadSucceed is false, so both
     * delete and retry are visible. The add button is hidden whenever a non-empty image is held.
     */
    private void refreshView() {
        if (uploadImage == null || (
                TextUtils.isEmpty(uploadImage.localPath) &&
                        TextUtils.isEmpty(uploadImage.netUrl))) {
            resetView();
            return;
        }
        // A local path takes priority over the net URL, even after a successful upload.
        if (!TextUtils.isEmpty(uploadImage.localPath)) {
            image.setImageURI("file:///" + uploadImage.localPath);
        } else {
            image.setImageURI(uploadImage.netUrl);
        }
        this.deleteButton.setVisibility(uploadImage.isUploaded ? View.VISIBLE : View.GONE);
        this.uploadAgainText.setVisibility((uploadImage.isUploaded && !uploadImage.isUploadSucceed) ? View.VISIBLE : View.GONE);
        addImageView.setVisibility(View.GONE);
    }

    private void resetView() {
        image.setImageURI("");
        this.uploadAgainText.setVisibility(View.GONE);
        this.deleteButton.setVisibility(View.GONE);
        addImageView.setVisibility(View.VISIBLE);
    }

    /**
     * One debounced listener serves the add, delete and retry views, told apart by object
     * identity.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View view) {
            if (view == addImageView) {
                pickImage();
            } else if (view == deleteButton) {
                deleteImage();
            } else if (view == uploadAgainText) {
                uploadAgain();
            }
        }
    };

    public interface UploadStateListener extends ImageUploader.UploadListener{
        @Override
        void onImageUploaded(String localPath, String netPath);
        @Override
        void onImageFailed(String localPath);
        @Override
        void onFinished();
    }

    /**
     * Receives the uploader callbacks. Each result updates this view first and is then forwarded
     * to the host listener if one is set.
     */
    class MediaCallback implements ImageUploader.UploadListener {

        @Override
        public void onImageUploaded(String localPath, String netPath) {
            onUploadResult(localPath, true, netPath);
            if(hasUploadStateListener()){
                uploadStateListener.onImageUploaded(localPath, netPath);
            }
        }

        @Override
        public void onImageFailed(String localPath) {
            onUploadResult(localPath, false, null);
            if(hasUploadStateListener()){
                uploadStateListener.onImageFailed(localPath);
            }
        }

        @Override
        public void onFinished() {
            // Cleared only here, and only once the held image has its result, so an earlier
            // upload that finishes does not end the one still running.
            uploading = uploadImage != null && !uploadImage.isUploaded;
            if(hasUploadStateListener()){
                uploadStateListener.onFinished();
            }
        }
    }


}

/*
 * Uploads local images one after another on a background thread and reports each result on the
 * main thread through an optional UploadListener, followed by a final finish signal. Each image is
 * decoded at reduced size and compressed toward about 500 KB before uploadBytes sends it. The
 * static mergeImageLists reconciles a picker selection with the images already attached and lists
 * the paths that still need uploading.
 */
package cn.beldevan.nilai.media;

import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.UploadImage;

import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.image.BitmapHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;

public class ImageUploader {

    public interface UploadListener {
        void onImageUploaded(String filePath, String url);
        void onImageFailed(String filePath);
        void onFinished();
    }

    private NilaiApi uploadService;
    /**
     * May be null or set later; each notification reads it when it runs on the main thread, not
     * when it was posted.
     */
    private UploadListener callback;

    public ImageUploader() {
        this.uploadService = new NilaiApi();
    }

    public ImageUploader(UploadListener callback) {
        this.callback = callback;
        this.uploadService = new NilaiApi();
    }

    public void uploadImages(final List<String> paths) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Paths are handled in order, so one slow upload delays the rest; a failure on one
                // path does not stop the loop.
                for (String path : paths) {
                    try {
                        Bitmap bmp = BitmapHelper.decodeScaled(path, 720, 1080);
                        // 500 * 1024 = 512000 bytes is the size target passed to compressToSize.
                        byte[] data = BitmapHelper.compressToSize(bmp, 500 * 1024);
                        File file = new File(path);
                        ApiResponse res = uploadService.uploadBytes(1, file.getName(), 0, data);
                        if (res.isOk()) {
                            String url = res.toJsonObject().getString("url");
                            notifyUploaded(path, url);
                        } else {
                            notifyFailed(path);
                        }
                    } catch (IOException ex) {
                        notifyFailed(path);
                    }
                }
                // Posted after every per-image notification of this batch.
                notifyFinished();
            }
        });
    }

    private void notifyUploaded(final String path, final String url) {
        AppContainer.postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onImageUploaded(path, url);
            }
        });
    }

    private void notifyFailed(final String path) {
        AppContainer.postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onImageFailed(path);
            }
        });
    }

    private void notifyFinished() {
        AppContainer.postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onFinished();
            }
        });
    }

    public void setCallback(UploadListener callback) {
        this.callback = callback;
    }

    /**
     * merge image lists from GalleryPicker
     * @param finalImageList the final, difference list
     * @param existingImages images this object contains
     * @param needUpdateList the list of paths those need to update to our space
     * @param selectedPaths the new selected image path from GalleryPicker
     */
    public static void mergeImageLists(List<UploadImage> finalImageList,
                                List<UploadImage> existingImages,
                                List<String> needUpdateList,
                                List<String> selectedPaths) {
        // Both output lists must start empty; otherwise a RuntimeException is thrown before
        // anything changes.
        if (finalImageList.size() > 0) {
            throw new RuntimeException("finalImageList must be empty list");
        }
        if (needUpdateList.size() > 0) {
            throw new RuntimeException("needUpdateList must be empty list");
        }
        finalImageList.addAll(existingImages);
        HashSet<String> pathSet = new HashSet<>(selectedPaths);
        HashSet<String> checked = new HashSet<>();

        // Existing images without a local path are always kept. Those with one stay only if that
        // path is still selected, and every such path is remembered so it is not added again
        // below.
        for (UploadImage image : existingImages) {
            if (!TextUtils.isEmpty(image.localPath)) {
                checked.add(image.localPath);
                if (!pathSet.contains(image.localPath)) {
                    finalImageList.remove(image);
                }
            }
        }

        // Example: existing A("a"), B("b") and C(no path) with selection ["b","d"] give final [B,
        // C, new "d"] and needUpdateList ["d"]. A new path listed twice is added twice.
        for (String path : selectedPaths) {
            if (!checked.contains(path)) {
                finalImageList.add(new UploadImage(path));
                needUpdateList.add(path);
            }
        }
    }
}

/*
 * Runs the same upload pipeline as the list-based uploader, but every notification carries a View
 * so that one listener can tell which view a batch belongs to. uploadImagesForView tags results
 * with the given view, while uploadImages passes null. Images are processed in order on a
 * background thread, decoded at reduced size, compressed toward 500 KB and sent with uploadBytes,
 * and the results and an end signal are posted to the main thread. mergeImageLists computes the
 * merged list and the paths that still need uploading.
 */
package cn.beldevan.nilai.media;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import cn.beldevan.nilai.api.NilaiApi;
import cn.beldevan.nilai.data.UploadImage;

import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.image.BitmapHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;

public class ViewImageUploader {

    public interface ViewUploadListener {
        void onImageUploaded(View view, String filePath, String url);
        void onImageFailed(View view, String filePath);
        void uploadImageEnd(View view);
    }

    private NilaiApi uploadService;
    /**
     * Must be non-null, because the notify methods call it without a check.
     */
    private ViewUploadListener callback;

    public ViewImageUploader(ViewUploadListener callback) {
        this(new NilaiApi(), callback);
    }

    /**
     * Accepts the upload service explicitly; the one-argument constructor supplies a new NilaiApi.
     */
    public ViewImageUploader(NilaiApi uploadService, ViewUploadListener callback) {
        this.uploadService = uploadService;
        this.callback = callback;
    }

    /**
     * Results arrive with a null view, so listeners must handle that.
     */
    public void uploadImages(final List<String> paths) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                for (String path : paths) {
                    try {
                        Bitmap bmp = BitmapHelper.decodeScaled(path, 720, 1080);
                        byte[] data = BitmapHelper.compressToSize(bmp, 500 * 1024);
                        File file = new File(path);
                        ApiResponse res = uploadService.uploadBytes(1, file.getName(), 0, data);
                        if (res.isOk()) {
                            String url = res.toJsonObject().getString("url");
                            notifyUploaded(null, path, url);
                        } else {
                            notifyFailed(null, path);
                        }
                    } catch (IOException ex) {
                        notifyFailed(null, path);
                    }
                }
                notifyFinished(null);
            }
        });
    }

    /**
     * The view is only passed through to the listener and is not read or changed here; the loop
     * body matches uploadImages.
     */
    public void uploadImagesForView(final View view, final List<String> paths) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                for (String path : paths) {
                    try {
                        Bitmap bmp = BitmapHelper.decodeScaled(path, 720, 1080);
                        byte[] data = BitmapHelper.compressToSize(bmp, 500 * 1024);
                        File file = new File(path);
                        ApiResponse res = uploadService.uploadBytes(1, file.getName(), 0, data);
                        if (res.isOk()) {
                            String url = res.toJsonObject().getString("url");
                            notifyUploaded(view, path, url);
                        } else {
                            notifyFailed(view, path);
                        }
                    } catch (IOException ex) {
                        notifyFailed(view, path);
                    }
                }
                // uploadImageEnd is posted once per batch, after every per-image notification,
                // even when all uploads failed or the list was empty.
                notifyFinished(view);
            }
        });
    }

    private void notifyUploaded(final View view, final String path, final String url) {
        AppContainer.postToMain(new Runnable() {
            @Override
            public void run() {
                callback.onImageUploaded(view, path, url);
            }
        });
    }

    private void notifyFailed(final View view, final String path) {
        AppContainer.postToMain(new Runnable() {
            @Override
            public void run() {
                callback.onImageFailed(view, path);
            }
        });
    }

    private void notifyFinished(final View view) {
        AppContainer.postToMain(new Runnable() {
            @Override
            public void run() {
                callback.uploadImageEnd(view);
            }
        });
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
        // Both outputs must be empty on entry, or a RuntimeException is thrown.
        if (finalImageList.size() > 0) {
            throw new RuntimeException("finalImageList must be empty list");
        }
        if (needUpdateList.size() > 0) {
            throw new RuntimeException("needUpdateList must be empty list");
        }
        finalImageList.addAll(existingImages);
        HashSet<String> pathSet = new HashSet<>(selectedPaths);
        HashSet<String> checked = new HashSet<>();

        // Existing images with no local path are kept, as are those whose local path is still
        // selected; the rest are dropped. Every local path seen is recorded in checked.
        for (UploadImage image : existingImages) {
            if (!TextUtils.isEmpty(image.localPath)) {
                checked.add(image.localPath);
                if (!pathSet.contains(image.localPath)) {
                    finalImageList.remove(image);
                }
            }
        }

        // Selected paths that match no existing local path become new UploadImage entries and are
        // queued in needUpdateList; for example, existing "a" with selection ["a","c"] queues only
        // "c".
        for (String path : selectedPaths) {
            if (!checked.contains(path)) {
                finalImageList.add(new UploadImage(path));
                needUpdateList.add(path);
            }
        }
    }
}

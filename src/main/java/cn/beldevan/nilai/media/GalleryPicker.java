/*
 * Opens the gallery picker in three preset ways. Each one builds a GalleryConfig with the Fresco
 * loader, the caller's callback and the public DCIM directory as the file path, installs it on the
 * shared GalleryPick instance and opens it. The Context passed in must be an Activity, because it
 * is cast before opening.
 */
package cn.beldevan.nilai.media;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.yancy.gallerypick.config.GalleryConfig;

import java.util.List;

public class GalleryPicker {
    private static final String TAG = GalleryPicker.class.getSimpleName();

    // Redeclares the gallery library's handler callback methods
    public interface GalleryCallback extends com.yancy.gallerypick.inter.IHandlerCallBack {
        @Override
        void onStart();

        @Override
        void onSuccess(List<String> photoList);

        @Override
        void onCancel();

        @Override
        void onFinish();

        @Override
        void onError();
    }

    /**
     * Passes the preselected path list, selection mode, size limit and camera switch straight to
     * the config.
     */
    public static void openGallery(Context context, GalleryCallback callback, List<String> pathList, boolean multiSelect, int maxSize, boolean showCamera) {
        GalleryConfig config = new GalleryConfig.Builder()
                .imageLoader(new FrescoImageLoader())
                .iHandlerCallBack(callback)
                .pathList(pathList)
                .multiSelect(multiSelect)
                .maxSize(maxSize)
                .isShowCamera(showCamera)
                .filePath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath())
                .build();
        com.yancy.gallerypick.config.GalleryPick.getInstance().setGalleryConfig(config).open((Activity) context);
    }

    /**
     * Sets only the camera option; the selection mode and limits stay at the library's defaults.
     */
    public static void openWithCamera(Context context, GalleryCallback callback) {
        GalleryConfig config = new GalleryConfig.Builder()
                .imageLoader(new FrescoImageLoader())
                .iHandlerCallBack(callback)
                .isShowCamera(true)
                .filePath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath())
                .build();
        com.yancy.gallerypick.config.GalleryPick.getInstance().setGalleryConfig(config).open((Activity) context);
    }

    /**
     * Multi-select with the camera shown and a fixed maxSize of 9.
     */
    public static void openMultiSelect(Context context, GalleryCallback callback) {
        GalleryConfig config = new GalleryConfig.Builder()
                .imageLoader(new FrescoImageLoader())
                .iHandlerCallBack(callback)
                .multiSelect(true)
                .maxSize(9)
                .isShowCamera(true)
                .filePath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath())
                .build();
        com.yancy.gallerypick.config.GalleryPick.getInstance().setGalleryConfig(config).open((Activity) context);
    }
}

/*
 * A grid of images to upload. The images list is shared with UploadImageAdapter, which renders it
 * and reports add, delete and retry taps back here. Paths picked in the gallery are merged into
 * the list, and only new paths go to ImageUploader. The uploader's callbacks then find each image
 * by its local path and set its url and upload flags. uploadingCount tracks outstanding uploads
 * for isUploading.
 */
package cn.beldevan.nilai.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.beldevan.nilai.adapter.UploadImageAdapter;
import cn.beldevan.nilai.data.UploadImage;
import cn.beldevan.nilai.media.GalleryPicker;
import cn.beldevan.nilai.media.ImageUploader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 多张图片上传网格：选图、上传、失败重传、删除
 */
public class UploadImageRecyclerView extends RecyclerView implements UploadImageAdapter.ImageActionListener, ImageUploader.UploadListener {
    private ArrayList<UploadImage> images = new ArrayList<>();
    private UploadImageAdapter adapter;
    /**
     * The uploader reports each result back through this view's UploadListener methods.
     */
    private ImageUploader uploader = new ImageUploader(this);
    private GalleryPicker.GalleryCallback selectCallback;
    private int maxSize = 9;
    /** 正在上传的图片数 */
    private int uploadingCount;

    public UploadImageRecyclerView(Context context) {
        this(context, null);
    }

    public UploadImageRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The adapter receives the same list object, so every change to images must be followed by
        // a notify call.
        adapter = new UploadImageAdapter(context, images, this, maxSize, 0, 0);
        setAdapter(adapter);
    }

    public boolean isUploading() {
        return uploadingCount > 0;
    }

    public List<UploadImage> getImageList() {
        // Returns a copy, so callers cannot change the list the adapter shows.
        return new ArrayList<>(images);
    }

    /**
     * Replaces the contents in place instead of assigning a new list, because the adapter holds
     * this list; a null list leaves the grid empty.
     */
    public void setImageListFromUser(List<UploadImage> list) {
        images.clear();
        if (list != null) {
            images.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    /** 显示一组已有的图片 */
    public void bindGroup(ArrayList<List<UploadImage>> groups, int pos) {
        // Shows the image list at index pos of groups.
        setImageListFromUser(groups.get(pos));
    }

    public void setImageMaxSize(int maxSize) {
        this.maxSize = maxSize;
        adapter.setMaxCount(maxSize);
        adapter.notifyDataSetChanged();
    }

    /** 选图结果交给此回调；未设置时直接加入本控件 */
    public void setImageSelectCallback(GalleryPicker.GalleryCallback callback) {
        this.selectCallback = callback;
    }

    /** 打开图库，已选的本地图片保持选中 */
    public void selectImages() {
        // Only images with a local path can be preselected in the gallery; images known only by
        // url are left out.
        List<String> paths = new ArrayList<>();
        for (UploadImage image : images) {
            if (!TextUtils.isEmpty(image.localPath)) {
                paths.add(image.localPath);
            }
        }
        // The gallery limit counts the preselected paths again; for example, with a maximum of 9
        // and 3 images, 2 of them local, the limit is 9 - 3 + 2 = 8. A caller's callback takes the
        // result instead of this view.
        GalleryPicker.openGallery(getContext(), selectCallback != null ? selectCallback : new GalleryPicker.GalleryCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                setPathListFromUser(photoList);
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
        }, paths, true, maxSize - images.size() + paths.size(), true);
    }

    /** 用图库选出的路径更新图片，新加的开始上传 */
    public void setPathListFromUser(List<String> paths) {
        List<UploadImage> merged = new ArrayList<>();
        List<String> toUpload = new ArrayList<>();
        // mergeImageLists fills merged with the new image list and toUpload with the paths to
        // send; a null list is treated as empty.
        ImageUploader.mergeImageLists(merged, images, toUpload, paths == null ? Collections.<String>emptyList() : paths);
        images.clear();
        images.addAll(merged);
        adapter.notifyDataSetChanged();
        // The grid is refreshed before uploading, so new images appear right away.
        upload(toUpload);
    }

    private void upload(List<String> paths) {
        if (!paths.isEmpty()) {
            // The count is raised before the upload starts, so isUploading is already true when
            // this method returns.
            uploadingCount += paths.size();
            uploader.uploadImages(paths);
        }
    }

    private UploadImage findByPath(String path) {
        for (UploadImage image : images) {
            if (TextUtils.equals(image.localPath, path)) {
                return image;
            }
        }
        return null;
    }

    @Override
    public void onDelete(int index) {
        // Indexes outside the list are ignored.
        if (index >= 0 && index < images.size()) {
            images.remove(index);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRetry(int index) {
        if (index >= 0 && index < images.size()) {
            // Clearing isUploaded returns the image to its in-progress state before it is sent
            // again.
            images.get(index).isUploaded = false;
            adapter.notifyDataSetChanged();
            upload(Collections.singletonList(images.get(index).localPath));
        }
    }

    @Override
    public void onAdd() {
        selectImages();
    }

    @Override
    public void onImageUploaded(String filePath, String url) {
        // Images are matched by local path, so with duplicate paths only the first image is
        // updated; an image deleted meanwhile is skipped, but the count still drops.
        UploadImage image = findByPath(filePath);
        if (image != null) {
            image.netUrl = url;
            image.isUploaded = true;
            image.isUploadSucceed = true;
        }
        uploadingCount = Math.max(0, uploadingCount - 1);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onImageFailed(String filePath) {
        UploadImage image = findByPath(filePath);
        if (image != null) {
            image.isUploaded = true;
            image.isUploadSucceed = false;
        }
        uploadingCount = Math.max(0, uploadingCount - 1);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFinished() {
        // Whatever per-image results arrived, the end of the batch clears the count.
        uploadingCount = 0;
        adapter.notifyDataSetChanged();
    }
}

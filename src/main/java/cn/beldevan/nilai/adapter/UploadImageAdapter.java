/*
 * Shows images picked for upload as grid cells, plus a trailing add cell while fewer than maxCount
 * images exist. Each cell shows the local file when there is one, or else the network URL, along
 * with delete and retry buttons whose visibility depends on upload state. One debounced listener
 * of each kind serves all cells. The delete and retry listeners read the cell position from the
 * view tag set in bindImage and pass it to ImageActionListener.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.UploadImage;
import cn.beldevan.nilai.listener.NoDoubleClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenteno.core.adapter.BaseHolder;
import com.zenteno.core.display.SystemInfo;

import java.util.List;

public class UploadImageAdapter extends RecyclerView.Adapter {

    private NoDoubleClickListener deleteListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // The tag holds the Integer position that bindImage stored on this button.
            int pos = (int) v.getTag();
            actionListener.onDelete(pos);
        }
    };
    private NoDoubleClickListener retryListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            int pos = (int)v.getTag();
            actionListener.onRetry(pos);
        }
    };
    private NoDoubleClickListener addListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            actionListener.onAdd();
        }
    };
    private ImageActionListener actionListener;
    private Context context;
    private List<UploadImage> images;
    /**
     * Always overwritten by the constructor.
     */
    private int maxCount = 100;
    private int columns;
    private int itemSpacing;

    public UploadImageAdapter(Context context,
                              List<UploadImage> images,
                              ImageActionListener actionListener,
                              int maxCount, int columns, int itemSpacing) {
        this.context = context;
        this.images = images;
        this.actionListener = actionListener;
        this.maxCount = maxCount;
        this.columns = columns;
        this.itemSpacing = itemSpacing;
    }

    @Override
    public int getItemCount() {
        // Example with maxCount 9: 4 images give 5 cells (the last is the add cell) and 9 images
        // give 9 cells with no add cell.
        return images == null ? 0 : (images.size() < maxCount ? images.size() + 1 : maxCount);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((BaseHolder) holder, position);
    }

    private class ImageViewHolder extends BaseHolder{
        /**
         * With horizontalCount > 0 the cell height equals one column's width, the screen width
         * minus all gaps divided by the column count. For example a screen of 1080px, a spacing of
         * 20 and 4 columns give (1080 - 100) / 4 = 245px. With 0 the inflated height is kept.
         */
        private ImageViewHolder(View itemView, int pos, int horizontalCount) {
            super(itemView, pos);
            if(horizontalCount != 0){
                final ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.height = ((SystemInfo.screenWidth - itemSpacing * (horizontalCount + 1)) / horizontalCount);
                itemView.setLayoutParams(layoutParams);
            }
        }
    }

    public BaseHolder createHolder(ViewGroup parent, int viewType){
        final View itemView = LayoutInflater.from(context).inflate(R.layout.item_upload_image, parent, false);
        // viewType is passed through as the holder's second argument.
        return new ImageViewHolder(itemView, viewType, columns);
    }

    public void bindImage(BaseHolder holder, int position){
        // show add item
        if (images.size() == position && images.size() != maxCount) {
            // The add cell hides delete and retry, since a recycled holder may have shown them for
            // an image.
            holder.getView(R.id.iv_add_image).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_add_image).setOnClickListener(addListener);
            ((SimpleDraweeView) holder.getView(R.id.image)).setImageURI("");
            holder.getView(R.id.ib_del).setVisibility(View.GONE);
            holder.getView(R.id.tv_upload_again).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.iv_add_image).setVisibility(View.GONE);
            UploadImage item = images.get(position);
            // A local path is preferred over the network URL and is loaded as a file URI.
            if (!TextUtils.isEmpty(item.localPath)) {
                ((SimpleDraweeView) holder.getView(R.id.image)).setImageURI("file:///" + item.localPath);
            } else
                ((SimpleDraweeView) holder.getView(R.id.image)).setImageURI(item.netUrl);

            // Delete shows once an upload was attempted or the image already has a network URL.
            holder.getView(R.id.ib_del).setVisibility(item.isUploaded || !TextUtils.isEmpty(item.netUrl) ? View.VISIBLE : View.GONE);
            holder.getView(R.id.ib_del).setOnClickListener(deleteListener);
            holder.getView(R.id.ib_del).setTag(position);

            // Retry shows only for an image with no network URL whose upload was attempted and
            // failed.
            holder.getView(R.id.tv_upload_again).setVisibility(!TextUtils.isEmpty(item.netUrl) ? View.GONE
                    : item.isUploaded && !item.isUploadSucceed ? View.VISIBLE : View.GONE);
            holder.getView(R.id.tv_upload_again).setTag(position);
            holder.getView(R.id.tv_upload_again).setOnClickListener(retryListener);
        }
    }

    /**
     * Does not notify the RecyclerView; the caller must refresh it after swapping the list.
     */
    public void setImages(List<UploadImage> images) {
        this.images = images;
    }

    public void setMaxCount(int maxCount) {
        // Changes the cell count and whether the add cell appears, but only once the RecyclerView
        // is refreshed.
        this.maxCount = maxCount;
    }

    /**
     * onDelete and onRetry receive the adapter position stored on the tapped button.
     */
    public interface ImageActionListener {
        void onDelete(int index);

        void onRetry(int index);

        // 加图片
        void onAdd();
    }
}

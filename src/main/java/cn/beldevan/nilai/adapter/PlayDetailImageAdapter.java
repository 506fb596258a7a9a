/*
 * Shows a play's detail images as image views loaded from each entry's image URI, all sharing one
 * click listener given by the caller. Cell width depends on how many images there are, and each
 * view is tagged with its one-based position.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.PlayDetail;
import cn.beldevan.nilai.listener.NoDoubleClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenteno.core.adapter.BaseHolder;
import com.zenteno.core.display.SystemInfo;

import java.util.List;

public class PlayDetailImageAdapter extends RecyclerView.Adapter<BaseHolder> {
    private final Context context;
    private final List<PlayDetail.Detail.ImageList> images;
    private final NoDoubleClickListener listener;

    public PlayDetailImageAdapter(Context context, List<PlayDetail.Detail.ImageList> images, NoDoubleClickListener
            listener) {
        this.context = context;
        this.images = images;
        this.listener = listener;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_play_detail_image, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        PlayDetail.Detail.ImageList image = images.get(position);
        SimpleDraweeView iv = (SimpleDraweeView) holder.itemView;
        iv.setImageURI(image.image);
        // The tag is one-based: the first image gets 1, not 0.
        iv.setTag(position + 1);
        iv.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows, so ImageHolder, which reads images.size(), is then never
        // created.
        return images == null ? 0 : images.size();
    }

    class ImageHolder extends BaseHolder {
        public ImageHolder(View view) {
            super(view, 0);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // More than two images get a fixed 169dp width, while one or two each take half the
            // screen width less 2dp. Example: on a 1080px screen at 3x density, the width is 540 -
            // 6 = 534px.
            if (images.size() > 2) {
                layoutParams.width = SystemInfo.dp2px(169.0F);
            } else {
                layoutParams.width = SystemInfo.screenWidth / 2 - SystemInfo.dp2px(2.0F);
            }
        }
    }
}

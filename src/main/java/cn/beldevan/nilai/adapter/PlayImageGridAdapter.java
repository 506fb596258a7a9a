package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.Image;
import cn.beldevan.nilai.listener.NoDoubleClickListener;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public final class PlayImageGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<Image> images;
    private NoDoubleClickListener listener;

    public PlayImageGridAdapter(Context act, List<Image> images, NoDoubleClickListener listener) {
        inflater = LayoutInflater.from(act);
        // The list must be an ArrayList (or null), or this cast throws; setImages has the same
        // rule and does not redraw the grid.
        this.images = (ArrayList<Image>) images;
        this.listener = listener;
    }

    public void setImages(List<Image> images) {
        this.images = (ArrayList<Image>) images;
    }

    @Override
    public int getCount() {
        // Null counts as no images and shows just the slot. Example: 3 images give 4 cells with
        // the slot at position 3, while 6 or more give no slot.
        if (images == null)
            return 1;
        if (images.size() >= 6)
            return images.size();

        return images.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageGridViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_play_image_grid, parent, false);
            holder = new ImageGridViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ImageGridViewHolder) convertView.getTag();
        }

        // The cell at position images.size() is the empty slot, and its cover label is hidden.
        if (images == null || position == images.size()) {
            holder.photo.setImageURI("");
            holder.coverLabel.setVisibility(View.INVISIBLE);
        } else {
            Image image = images.get(position);
            holder.photo.setImageURI("file://" + image.filePath);
            if (image.isCover) {
                holder.coverLabel.setVisibility(View.VISIBLE);
            } else {
                holder.coverLabel.setVisibility(View.INVISIBLE);
            }
        }
        holder.photo.setTag(position);
        holder.photo.setOnClickListener(listener);
        return convertView;
    }

    public static class ImageGridViewHolder {
        TextView coverLabel;
        SimpleDraweeView photo;

        ImageGridViewHolder(View view) {
            coverLabel = (TextView) view.findViewById(R.id.tv_cover_playimage_grid);
            photo = (SimpleDraweeView) view.findViewById(R.id.sdv_playimage_grid);
        }
    }
}

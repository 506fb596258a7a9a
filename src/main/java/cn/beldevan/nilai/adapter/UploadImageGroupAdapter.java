/*
 * Shows a vertical list of image groups, where each item inflates the same layout holding an
 * UploadImageRecyclerView. fillItemView hands that view the adapter's groups list and the item
 * position through bindGroup and logs each bind at debug level.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.UploadImage;
import cn.beldevan.nilai.views.BaseRecyclerAdapter;
import cn.beldevan.nilai.views.ListItemHolder;
import cn.beldevan.nilai.views.UploadImageRecyclerView;

import com.zenteno.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class UploadImageGroupAdapter extends BaseRecyclerAdapter<UploadImageGroupAdapter.ImageGroup> {

    private static final String tag = UploadImageGroupAdapter.class.getSimpleName();
    /**
     * Passed whole to every nested grid, each of which is given its own index.
     */
    private ArrayList<List<UploadImage>> groups = new ArrayList<>();

    public UploadImageGroupAdapter(Context context, ArrayList<ImageGroup> list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        // Every view type uses this one layout.
        return R.layout.item_upload_image_list;
    }

    @Override
    public void fillItemView(ListItemHolder.ViewCache holder, int pos) {
        UploadImageRecyclerView r = (UploadImageRecyclerView) holder.findView(R.id.rv_upload_image);
        r.bindGroup(groups, pos);
        Logger.debug(tag, "onBindViewHolder pos = " + pos);
    }

    /**
     * Group entry held in the base adapter's list, carrying a title and an image URL.
     */
    public static class ImageGroup{
        public String title;
        public String imageUrl;
    }
}

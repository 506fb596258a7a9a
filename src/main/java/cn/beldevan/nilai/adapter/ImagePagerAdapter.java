/*
 * Builds one SimpleDraweeView per page from a list of URLs and removes it again when the pager
 * destroys that page. The page index is stored as the view's tag so that a single click listener
 * shared by all pages knows which page was tapped. The plain constructor pages over the caller's
 * list as given. The handler form starts from a new empty list and fills it with thumbnails
 * through setData.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.ImageBrowseActivity;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.model.Image;
import cn.beldevan.nilai.utils.Constants;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenteno.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a list of image URLs; each page is one drawee view and tapping it opens the
 * full-screen browser at that index (in the G1 form, which has a handler, it closes the viewer).
 */
public class ImagePagerAdapter extends PagerAdapter {
    private static final String TAG = "ServiceDetailImageAdapter";

    /**
     * With the two-argument constructor this is the caller's own list object, so setData clears
     * and refills that same list.
     */
    private List<String> images;
    private Context context;
    /**
     * Null unless the handler constructor is used; its presence changes what a tap does.
     */
    private Handler handler;

    public ImagePagerAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    /** The G1 form (ShowGroupActivity): pages over the images' thumbnails, and a tap closes the viewer. */
    public ImagePagerAdapter(Context context, Handler handler, List<Image> images, ImageLoader loader) {
        // Chaining with a new ArrayList means setData's clear and add work on a list this adapter
        // owns. The loader argument is not stored.
        this(context, new ArrayList<String>());
        this.handler = handler;
        setData(images);
    }

    /**
     * Replaces the contents in place, one thumbnail per Image in order. It does not call
     * notifyDataSetChanged, so a pager that is already showing needs that call from the caller.
     */
    public void setData(List<Image> data) {
        images.clear();
        for (Image image : data) {
            images.add(image.getThumbnail());
        }
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is enough to match a view to
        // its key object.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Logger.debug(TAG, "destroyItem pos = " + position);
        // Removes the view that instantiateItem added for this position.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Logger.debug(TAG, "instantiateItem pos = " + position);

        // While the URL loads, the centred ic_wait_big placeholder is drawn over the app
        // background colour.
        SimpleDraweeView image = new SimpleDraweeView(context);
        image.setHierarchy(new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(context.getResources())
                .setPlaceholderImage(R.drawable.ic_wait_big)
                .setPlaceholderImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER)
                .setBackground(new ColorDrawable(context.getResources().getColor(R.color.app_background_color)))
                .build());
        image.setImageURI(images.get(position));

        // The position is boxed into the tag here and unboxed by the int cast in the click
        // listener.
        image.setTag(position);

        image.setOnClickListener(clickListener);
        new ImageView(context);
        container.addView(image);
        Logger.debug(TAG, "instantiateItem  return  pos = " + position);
        return image;
    }

    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View view) {
            int position = (int) view.getTag();
            Logger.debug(TAG, "position = " + position);
            // In the handler form a tap only sends MSG_CLOSEDETAIL_GROUP and returns, so the
            // browser is never opened.
            if (handler != null) {
                handler.sendEmptyMessage(Constants.MSG_CLOSEDETAIL_GROUP);
                return;
            }
            // a single non-http entry is not browsable
            if (images == null || images.size() == 0 || (images.size() == 1 && images.get(0) != null && !images.get(0).contains("http"))) {
                return;
            }
            // The browser gets the tapped index and a copy of every URL; with 3 URLs and page 1
            // tapped, it receives index 1 and an array of 3.
            Intent intent = new Intent(context, ImageBrowseActivity.class);
            intent.putExtra("__index", position);
            intent.putExtra("__array_urls", images.toArray(new String[images.size()]));
            context.startActivity(intent);
        }
    };
}

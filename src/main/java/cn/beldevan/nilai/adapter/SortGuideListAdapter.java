/*
 * Lists QueryCondition entries as two kinds of row: content rows show a key and a name, with the
 * name in blue when selected, and divider rows show no data. getItemViewType picks the kind from
 * isDivider and getView inflates the matching layout. One ViewHolder with optional fields covers
 * both layouts. Taps and long presses on a content row reach a Handler as one message type with
 * the position in arg1. The image options and AnimateFirstDisplayListener size an ImageView to a
 * 75dp square through setBitmap and fade each URI in only on its first display.
 */
package cn.beldevan.nilai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.QueryCondition;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public final class SortGuideListAdapter extends BaseAdapter {

    static final String TAG = "SortGuideListAdapter";
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Stored by casting to ArrayList, so callers must pass an ArrayList; null gives a count of
     * zero.
     */
    private ArrayList<QueryCondition> queryConditions;
    private Handler handler;
    private Message msg;
    private ImageLoadingListener animateFirstListener;
    private DisplayImageOptions options;
    private ImageLoader loader;
    /**
     * Must equal the number of distinct values getItemViewType returns (0 and 1). The list view
     * keeps one recycle pool per type and expects types from 0 to this count minus one.
     */
    private int viewTypes = 2;

    public SortGuideListAdapter(Context context, Handler handler, List<QueryCondition> queryConditions, ImageLoader loader) {
        this.mInflater = LayoutInflater.from(context);
        this.handler = handler;
        this.queryConditions = (ArrayList<QueryCondition>) queryConditions;
        this.context = context;
        this.loader = loader;
        this.animateFirstListener = new AnimateFirstDisplayListener();
        this.options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.bg_loading_circle)
                .cacheInMemory()
                .cacheOnDisc()
                .resetViewBeforeLoading()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    /**
     * Replaces the list without notifying observers; the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setData(List<QueryCondition> queryConditions) {
        this.queryConditions = (ArrayList<QueryCondition>) queryConditions;
    }

    public int getCount() {
        return (queryConditions == null) ? 0 : queryConditions.size();
    }

    public Object getItem(int position) {
        return queryConditions.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypes;
    }

    /**
     * Type 1 is a divider row and 0 a content row. Because recycling is per type, a convertView
     * passed to getView always has the layout of that row's own type.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        QueryCondition queryCondition = queryConditions.get(position);
        if (queryCondition.isDivider()) {
            viewType = 1;
        } else {
            viewType = 0;
        }
        return viewType;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final QueryCondition queryCondition = queryConditions.get(position);
        int type = getItemViewType(position);
        if (convertView == null) {
            // Only types 0 and 1 are handled here; a new type needs its own case as well as a
            // larger viewTypes, or convertView stays null before setTag.
            switch (type) {
                case 0:
                    convertView = mInflater.inflate(R.layout.item_sortguidelist_content, null);
                    break;
                case 1:
                    convertView = mInflater.inflate(R.layout.item_sortguidelist_divider, null);
                    break;
            }
            // Divider layouts lack the content ids, so their holder fields stay null; only type 0
            // rows are bound below.
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Divider rows get no text and no listeners, so their null holder fields are never
        // touched.
        if (type == 0) {
            // 选择展示不同的布局样式
            if (queryCondition.isSelected()) {
                holder.tv_sortguidelist_content.setTextColor(context.getResources().getColor(R.color.txt_blue1));
            } else {
                holder.tv_sortguidelist_content.setTextColor(context.getResources().getColor(R.color.black));
            }

            holder.tv_sortguidelist_name.setText(queryCondition.getKey());
            holder.tv_sortguidelist_content.setText(queryCondition.getName());

            // Rebound on every getView so the message carries this binding's position rather than
            // a recycled row's old one.
            holder.rl_sortguidelist_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage(Constants.MSG_SORTGUIDELIST_ITEM_CLICK, position);
                }
            });
            // A long press sends the same message as a tap, so the receiver cannot tell the two
            // gestures apart.
            holder.rl_sortguidelist_frame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    sendMessage(Constants.MSG_SORTGUIDELIST_ITEM_CLICK, position);
                    // true consumes the long press so the click does not also fire.
                    return true;
                }
            });
        }
        return convertView;
    }

    /**
     * Forces the ImageView to a 75dp square with centre-crop scaling, using CommonUtils.dip2px for
     * the pixel size; the layout params must be RelativeLayout.LayoutParams.
     */
    public void setBitmap(ImageView mPhoto, int width) {
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mPhoto.getLayoutParams();
        CommonUtils.getScreenSize();
        int w = CommonUtils.dip2px(context, 75);
        int h = w;
        mPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        linearParams.height = h;
        // 控件的强制高度
        linearParams.width = w;
        // 控件的强制宽度
        mPhoto.setLayoutParams(linearParams);
    }

    /**
     * Same fixed 75dp square as the two-argument form, so a photo keeps one size from loading
     * start to completion.
     */
    public void setBitmap(ImageView mPhoto, int width, Bitmap b) {
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mPhoto.getLayoutParams();
        CommonUtils.getScreenSize();
        int w = CommonUtils.dip2px(context, 75);
        int h = w;
        mPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        linearParams.height = h;
        // 控件的强制高度
        linearParams.width = w;
        // 控件的强制宽度
        mPhoto.setLayoutParams(linearParams);
    }

    // 不同布局的公用
    public final static class ViewHolder {

        @Optional
        @InjectView(R.id.rl_sortguidelist_frame)
        RelativeLayout rl_sortguidelist_frame; // 背景框架
        @Optional
        @InjectView(R.id.tv_sortguidelist_name)
        TextView tv_sortguidelist_name;
        @Optional
        @InjectView(R.id.tv_sortguidelist_content)
        TextView tv_sortguidelist_content;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * what names the action and arg1 carries the list position; the msg field keeps only the
     * latest pooled Message sent.
     */
    private void sendMessage(int what, int position) {
        msg = Message.obtain();
        msg.what = what;
        msg.arg1 = position;
        handler.sendMessage(msg);
    }

    /**
     * Keeps a synchronized list of image URIs already displayed; one listener instance serves all
     * images.
     */
    public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            super.onLoadingStarted(imageUri, view);
            ImageView mPhoto = (ImageView) view;
            setBitmap(mPhoto, CommonUtils.getScreenSize()[0]);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap leaves the view untouched.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Example: the first completion for a URI fades the view in over 500 ms and
                // records the URI; later completions for that URI set the bitmap with no
                // animation.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                setBitmap(imageView, CommonUtils.getScreenSize()[0], loadedImage);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                } else {
                    imageView.setImageBitmap(loadedImage);
                }
            }
        }
    }
}

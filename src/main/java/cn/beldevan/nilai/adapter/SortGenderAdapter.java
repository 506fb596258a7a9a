/*
 * Shows QueryGender entries as selectable grid cells. A selected cell is painted with a coloured
 * background and white text; other cells are white with grey text. Taps and long presses on a cell
 * both reach a Handler as the same message, with the position in arg1. Each row keeps its child
 * views in a ButterKnife-injected ViewHolder stored in the row's tag. The constructor also builds
 * image display options and an AnimateFirstDisplayListener, whose callbacks size an ImageView to a
 * fixed 75dp square through setBitmap and fade each image URI in only the first time it is shown.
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

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.QueryGender;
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
public final class SortGenderAdapter extends BaseAdapter {

    static final String TAG = "SortGenderAdapter";
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Stored by casting to ArrayList, so callers must pass an ArrayList; null gives a count of
     * zero.
     */
    private ArrayList<QueryGender> queryGenders;
    private Handler handler;
    private Message msg;
    private ImageLoadingListener animateFirstListener;
    private DisplayImageOptions options;
    private ImageLoader loader;

    public SortGenderAdapter(Context context, Handler handler, List<QueryGender> queryGenders, ImageLoader loader) {
        this.mInflater = LayoutInflater.from(context);
        this.handler = handler;
        this.queryGenders = (ArrayList<QueryGender>) queryGenders;
        this.context = context;
        this.loader = loader;
        this.animateFirstListener = new AnimateFirstDisplayListener();
        // Shows the loading placeholder, caches in memory and on disc, clears the view before each
        // load, subsamples by an integer factor, and decodes in RGB_565, which uses two bytes per
        // pixel instead of four.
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
    public void setData(List<QueryGender> queryGenders) {
        this.queryGenders = (ArrayList<QueryGender>) queryGenders;
    }

    public int getCount() {
        return (queryGenders == null) ? 0 : queryGenders.size();
    }

    public Object getItem(int position) {
        return queryGenders.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final QueryGender queryGender = queryGenders.get(position);
        // The grid uses a single layout, so any recycled convertView already carries a ViewHolder
        // in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_sortguidegrid, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 选择展示不同的布局样式
        if (queryGender.isSelected()) {
            holder.rl_sortguidegrid_frame.setBackgroundColor(context.getResources().getColor(R.color.txt_captcha2));
            holder.tv_sortguidegrid_name.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.rl_sortguidegrid_frame.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.tv_sortguidegrid_name.setTextColor(context.getResources().getColor(R.color.txt_sortguide_grey));
        }

        holder.tv_sortguidegrid_name.setText(queryGender.getName());

        // Rebound on every getView so the message carries this binding's position rather than a
        // recycled row's old one.
        holder.rl_sortguidegrid_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(Constants.MSG_SORTGENDER_ITEM_CLICK, position);
            }
        });
        // A long press sends the same message as a tap, so the receiver cannot tell the two
        // gestures apart.
        holder.rl_sortguidegrid_frame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                sendMessage(Constants.MSG_SORTGENDER_ITEM_CLICK, position);
                // Returning true consumes the long press so no click follows after the message is
                // sent.
                return true;
            }
        });
        return convertView;
    }

    /**
     * Forces the ImageView to a 75dp square with centre-crop scaling, converted to pixels by
     * CommonUtils.dip2px. The view's layout params must be RelativeLayout.LayoutParams, or the
     * cast throws.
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
     * Applies the same fixed 75dp square as the two-argument form, so a photo keeps one size from
     * loading start to completion.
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

    /**
     * ButterKnife.inject fills both fields from the row view and fails if either id is missing,
     * since neither field is marked optional.
     */
    public final static class ViewHolder {

        @InjectView(R.id.rl_sortguidegrid_frame)
        RelativeLayout rl_sortguidegrid_frame; // 背景框架
        @InjectView(R.id.tv_sortguidegrid_name)
        TextView tv_sortguidegrid_name;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }

    }

    /**
     * what names the action and arg1 carries the list position; the pooled Message is handed to
     * the Handler, and the msg field keeps only the latest one.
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
                // records the URI; a later completion for the same URI sets the bitmap directly
                // with no animation.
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

/*
 * Binds a list of GuideService entries to rows of a list view, reusing each row's views through a
 * ViewHolder kept in the row's tag. getView fills a row's texts, starts two asynchronous image
 * loads through the caller's ImageLoader, one for a wide thumbnail and one for a guide logo, and
 * attaches listeners that post messages to the caller's Handler with the row position in arg1.
 * Each image kind has its own display options and its own listener. The listener sizes the
 * ImageView when loading starts and again when the bitmap arrives, and fades a URI in only the
 * first time that listener sees it. The data list is held by reference and replaced through
 * setData.
 */
package cn.beldevan.nilai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.GuideService;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.view.CityServiceCircleImageView;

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
public final class CityServiceListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied. It must be an ArrayList, because the constructor and setData
     * cast to it, and it must not be null, because getCount calls size on it.
     */
    private ArrayList<GuideService> guideServices;
    private ImageLoader loader;
    /**
     * The thumbnail uses this listener and options pair, and the guide logo uses the pair ending
     * in 1. Each listener keeps its own record of URIs already faded in.
     */
    private ImageLoadingListener animateFirstListener;
    private DisplayImageOptions options;

    private ImageLoadingListener animateFirstListener1;
    private DisplayImageOptions options1;
    private Context context;
    private Handler handler;
    /**
     * Holds only the most recent message; each sendMessage call replaces it with a fresh Message.
     */
    private Message msg;
    static final String TAG = "CityServiceListAdapter";

    public CityServiceListAdapter(Context context, Handler handler, List<GuideService> guideServices, ImageLoader loader) {
        super();
        this.mInflater = LayoutInflater.from(context);
        this.handler = handler;
        // Passing any other List implementation makes this cast throw ClassCastException.
        this.guideServices = (ArrayList<GuideService>) guideServices;
        this.context = context;
        this.loader = loader;
        this.animateFirstListener = new AnimateFirstDisplayListener();

        // 网络图片初始化
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.bg_cityservice_loading_circle)
                .cacheInMemory()
                .cacheOnDisc()
                .resetViewBeforeLoading()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        this.animateFirstListener1 = new AnimateFirstDisplayListener1();

        // Both option sets cache in memory and on disk, clear the view before each load, subsample
        // large images by a whole-number factor and decode to RGB_565 (2 bytes per pixel, no
        // alpha). They differ only in the stub drawable shown while loading.
        options1 = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.bg_sicon_loading_circle)
                .cacheInMemory()
                .cacheOnDisc()
                .resetViewBeforeLoading()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    /**
     * Swaps in the new list without notifying observers, so the caller must call
     * notifyDataSetChanged to redraw. The same ArrayList and non-null rules as in the constructor
     * apply.
     */
    public void setData(List<GuideService> guideServices) {
        this.guideServices = (ArrayList<GuideService>) guideServices;
    }

    @Override
    public int getCount() {
        return guideServices.size();
    }


    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an item's id changes when items before it are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Read before any view work, so a position outside the list throws
        // IndexOutOfBoundsException.
        final GuideService guideService = guideServices.get(position);
        // A null convertView means no recycled row is available. The layout is then inflated and
        // every child lookup is cached in a new holder. Recycled rows skip findViewById and read
        // the holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_cityservicelist, null);
            holder.rl_cityservicelist_frame = (RelativeLayout) convertView.findViewById(R.id.rl_cityservicelist_frame);
            holder.iv_cityservicelist_thumbnail = (ImageView) convertView.findViewById(R.id.iv_cityservicelist_thumbnail);
            holder.tv_cityservicelist_price = (TextView) convertView.findViewById(R.id.tv_cityservicelist_price);
            holder.tv_cityservicelist_priceunit2 = (TextView) convertView.findViewById(R.id.tv_cityservicelist_priceunit2);
            holder.rl_cityservicelist_guidelogo = (RelativeLayout) convertView.findViewById(R.id.rl_cityservicelist_guidelogo);
            holder.iv_cityservicelist_guidelogo = (CityServiceCircleImageView) convertView.findViewById(R.id.iv_cityservicelist_guidelogo);
            holder.tv_cityservicelist_title = (TextView) convertView.findViewById(R.id.tv_cityservicelist_title);
            holder.tv_cityservicelist_attri = (TextView) convertView.findViewById(R.id.tv_cityservicelist_attri);

            holder.rl_cityservicelist_attri2 = (RelativeLayout) convertView.findViewById(R.id.rl_cityservicelist_attri2);
            holder.tv_cityservicelist_attri2 = (TextView) convertView.findViewById(R.id.tv_cityservicelist_attri2);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Both loads run asynchronously. The listener's onLoadingStarted sizes the view before the
        // stub shows, and onLoadingComplete decides whether to fade.
        loader.displayImage(guideService.getThumbnail(), holder.iv_cityservicelist_thumbnail, options, animateFirstListener);
        // Concatenating with an empty string turns the price into text. If getPrice returns an
        // int, passing it straight to setText would make Android read it as a string resource id.
        holder.tv_cityservicelist_price.setText("" + guideService.getPrice());

        loader.displayImage(guideService.getGuideLogo(), holder.iv_cityservicelist_guidelogo, options1, animateFirstListener1);
        holder.tv_cityservicelist_title.setText(guideService.getTitle() + "");
        holder.tv_cityservicelist_attri.setText(guideService.getGuideName());
        // Both branches set visibility because a recycled row may still carry the state of an
        // earlier item. An identity that is null or "" hides the whole attri2 container.
        if (TextUtils.isEmpty(guideService.getIdentity())) {
            holder.rl_cityservicelist_attri2.setVisibility(View.GONE);
        } else {
            holder.rl_cityservicelist_attri2.setVisibility(View.VISIBLE);
            holder.tv_cityservicelist_attri2.setText(guideService.getIdentity());
        }

        // For example, a unit of "hour" is shown as "/hour".
        holder.tv_cityservicelist_priceunit2.setText("/" + guideService.getPriceUnit());

        // Listeners are reassigned on every bind so that a recycled row reports its current
        // position, not the one it had when first created.
        holder.rl_cityservicelist_frame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendMessage(Constants.MSG_GUIDESERVICELIST_2_GUIDESERVICEDETAIL, position);
            }
        });

        holder.rl_cityservicelist_frame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                sendMessage(Constants.MSG_GUIDESERVICELIST_2_GUIDESERVICEDETAIL, position);
                // Returning true consumes the long press, so the click path does not send the
                // same 662 message again.
                return true;
            }
        });

        // The logo container sends a different message code from the frame, so the handler can
        // tell the two apart while receiving the same position.
        holder.rl_cityservicelist_guidelogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendMessage(Constants.MSG_GUIDESERVICELIST_2_GUIDEDETAIL, position);
            }
        });

        return convertView;
    }

    /**
     * 缩略图设为屏幕宽度、230dp高
     *
     * @param iv
     * @param height 未使用
     */
    public void setBitmap(ImageView iv, int height) {
        // The cast requires the ImageView's parent to be a RelativeLayout. Any other parent makes
        // it throw ClassCastException.
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) iv.getLayoutParams();

        int photo_w;
        int photo_h;

        // 获取屏幕宽高
        int[] widthHeight = CommonUtils.getScreenSize();
        // 设置图片宽高
        photo_w = widthHeight[0] - CommonUtils.dip2px(context, 0);
        // The width comes from CommonUtils.getScreenSize at call time, so the box is set by the
        // screen and not by the bitmap's own size.
        photo_h = CommonUtils.dip2px(context, 230);

        // CENTER_CROP scales the bitmap to fill the fixed box and crops the overflow. A 4:3 photo
        // in this wide, short box therefore loses its top and bottom instead of leaving empty
        // bands.
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

        para.height = photo_h;
        para.width = photo_w;
        // setLayoutParams makes the view pick up the changed size and lay itself out again.
        // Editing the params object alone does not.
        iv.setLayoutParams(para);
    }

    /**
     * 缩略图设为屏幕宽度、230dp高
     *
     * @param iv
     * @param height 未使用
     */
    public void setBitmap(ImageView iv, int height, Bitmap bitmap) {
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) iv.getLayoutParams();

        int photo_w;
        int photo_h;

        // 获取屏幕宽高
        int[] widthHeight = CommonUtils.getScreenSize();
        // 设置图片宽高
        photo_w = widthHeight[0] - CommonUtils.dip2px(context, 0);
        photo_h = CommonUtils.dip2px(context, 230);

        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

        para.height = photo_h;
        para.width = photo_w;
        iv.setLayoutParams(para);
    }

    /**
     * 头像设为52dp见方并垂直居中
     *
     * @param iv
     * @param height 未使用
     */
    public void setBitmap1(ImageView iv, int height) {
        // Like setBitmap, this requires a RelativeLayout parent for the cast to succeed.
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) iv.getLayoutParams();

        int photo_w;
        int photo_h;

        CommonUtils.getScreenSize();
        // 设置图片宽高
        photo_w = CommonUtils.dip2px(context, 52);
        photo_h = CommonUtils.dip2px(context, 52);

        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

        para.height = photo_h;
        para.width = photo_w;
        // addRule only sets the CENTER_VERTICAL flag, so calling it again on every load leaves the
        // rules unchanged.
        para.addRule(RelativeLayout.CENTER_VERTICAL);
        iv.setLayoutParams(para);
    }

    /**
     * 头像设为52dp见方并垂直居中
     *
     * @param iv
     * @param height 未使用
     */
    public void setBitmap1(ImageView iv, int height, Bitmap bitmap) {
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) iv.getLayoutParams();

        int photo_w;
        int photo_h;

        CommonUtils.getScreenSize();
        // 设置图片宽高
        photo_w = CommonUtils.dip2px(context, 52);
        photo_h = CommonUtils.dip2px(context, 52);

        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

        para.height = photo_h;
        para.width = photo_w;
        para.addRule(RelativeLayout.CENTER_VERTICAL);
        iv.setLayoutParams(para);
    }

    /**
     * Message.obtain reuses a message from the system pool instead of allocating one. The handler
     * owns the message once it is sent. what selects the action and arg1 carries the row position.
     */
    private void sendMessage(int what, int arg1) {
        msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;

        handler.sendMessage(msg);
    }

    /**
     * Per-row cache of child views. getView fills it once when a row is inflated and reuses it on
     * every later bind of that row.
     */
    public static final class ViewHolder {
        public RelativeLayout rl_cityservicelist_frame;
        public ImageView iv_cityservicelist_thumbnail;
        public TextView tv_cityservicelist_price;
        public TextView tv_cityservicelist_priceunit2;

        public RelativeLayout rl_cityservicelist_guidelogo;
        public CityServiceCircleImageView iv_cityservicelist_guidelogo;

        public TextView tv_cityservicelist_title;
        public TextView tv_cityservicelist_attri;
        public RelativeLayout rl_cityservicelist_attri2;
        public TextView tv_cityservicelist_attri2;
    }


    /**
     * Listener for thumbnails. One instance serves every row, so its displayedImages list covers
     * all thumbnails this adapter has shown.
     */
    public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Entries are only ever added, so the list holds every distinct URI this listener has
         * completed, and contains scans it linearly. The synchronized wrapper guards each single
         * call.
         */
        public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            super.onLoadingStarted(imageUri, view);
            final ImageView iv = (ImageView) view;
            // Sizing the view as loading starts lets the stub already fill the final box, so the
            // row does not change height when the bitmap arrives.
            setBitmap(iv, CommonUtils.getScreenSize()[0]);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap is ignored, leaving whatever the view shows now.
            if (loadedImage != null) {
                final ImageView iv = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                setBitmap(iv, CommonUtils.getScreenSize()[0], loadedImage);
                // Example: URI A completes for the first time, so it fades in over 500 ms and is
                // recorded. When its row scrolls back and A completes again, the bitmap is set
                // directly with no animation.
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(iv, 500);
                    displayedImages.add(imageUri);
                } else {
                    iv.setImageBitmap(loadedImage);
                }
            }
        }
    }

    /**
     * Works the same way for guide logos, using setBitmap1 sizing. Its displayedImages list is
     * separate, so a URI already faded in as a thumbnail still fades in once as a logo.
     */
    public class AnimateFirstDisplayListener1 extends SimpleImageLoadingListener {

        public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            super.onLoadingStarted(imageUri, view);
            final ImageView iv = (ImageView) view;
            setBitmap1(iv, CommonUtils.getScreenSize()[0]);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                final ImageView iv = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                setBitmap1(iv, CommonUtils.getScreenSize()[0], loadedImage);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(iv, 500);
                    displayedImages.add(imageUri);
                } else {
                    iv.setImageBitmap(loadedImage);
                }
            }
        }
    }
}

/*
 * Feeds a list view with one row per RemarkInfo, showing service time, order type, car use and a
 * guest and remark summary, and reports taps on a row to a Handler. getView recycles rows through
 * ViewHolder, whose fields ButterKnife fills, and sets the text and visibility of each part from
 * the item at that position. A tap posts a Message to the handler given at construction, with the
 * row position in arg1. AnimateFirstDisplayListener sizes an image view to a fixed square and
 * fades an image in the first time its URI loads.
 */
package cn.beldevan.nilai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.RemarkInfo;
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
public final class RemarkInfoListAdapter extends BaseAdapter {
    static final String TAG = "RemarkInfoListAdapter";
    private DisplayImageOptions options;
    private Context context;
    private Message msg;
    private LayoutInflater mInflater;
    private ImageLoadingListener animateFirstListener;
    private ImageLoader loader;
    private Handler handler;
    /**
     * Held as an ArrayList, so the constructor and setData cast whatever List they receive.
     * Passing another List type throws ClassCastException, while null gives zero rows through
     * getCount.
     */
    private ArrayList<RemarkInfo> remarkInfos;

    public RemarkInfoListAdapter(Context context, Handler handler,
                                 List<RemarkInfo> remarkInfos, ImageLoader loader) {
        this.mInflater = LayoutInflater.from(context);
        this.handler = handler;
        this.remarkInfos = (ArrayList<RemarkInfo>) remarkInfos;
        this.context = context;
        this.loader = loader;
        // The display options show bg_loading_circle while loading, cache in memory and on disc,
        // and clear the view before each load. They decode with RGB_565, at two bytes per pixel,
        // and subsample by an integer factor.
        animateFirstListener = new AnimateFirstDisplayListener();
        // options to imageloader
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.bg_loading_circle).cacheInMemory()
                .cacheOnDisc().resetViewBeforeLoading()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Replaces the reference and notifies no observers, so rows refresh only after
     * notifyDataSetChanged is called.
     */
    public void setData(List<RemarkInfo> remarkInfos) {
        this.remarkInfos = (ArrayList<RemarkInfo>) remarkInfos;
        Log.i(TAG, "setData|remarkInfos|" + remarkInfos);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view never asks getView or getItem for a
        // position in it.
        return (remarkInfos == null ? 0 : remarkInfos.size());
    }

    @Override
    public Object getItem(int position) {
        return remarkInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RemarkInfo remarkInfo = remarkInfos.get(position);
        Log.i(TAG, "getView|remarkInfo|" + remarkInfo);
        // A recycled row keeps whatever the previous item left in it. For that reason every part
        // below sets its visibility in both branches: a service time hidden for one item would
        // otherwise stay hidden for the next item that has one.
        ViewHolder holder;
        // Inflates with a null parent only for a fresh row. A recycled convertView already carries
        // its ViewHolder in its tag, so the view lookups run once per row view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_remarkinfolist, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 服务时间
        if (TextUtils.isEmpty(remarkInfo.getServiceTime())) {
            holder.tv_servicetime_remarkinfolist.setVisibility(View.GONE);
        }
        else {
            holder.tv_servicetime_remarkinfolist.setText(remarkInfo.getServiceTime());
            holder.tv_servicetime_remarkinfolist.setVisibility(View.VISIBLE);
        }
        // 订单类型
        if (TextUtils.isEmpty(remarkInfo.getOrderType())) {
            holder.tv_ordertype_remarkinfolist.setVisibility(View.GONE);
        }
        else {
            holder.tv_ordertype_remarkinfolist.setText(remarkInfo.getOrderType());
            holder.tv_ordertype_remarkinfolist.setVisibility(View.VISIBLE);
        }
        // 是否用车
        if (TextUtils.isEmpty(remarkInfo.getIsUseCar())) {
            holder.tv_isusecar_remarkinfolist.setVisibility(View.GONE);
        }
        else {
            holder.tv_isusecar_remarkinfolist.setText(remarkInfo.getIsUseCar());
            holder.tv_isusecar_remarkinfolist.setVisibility(View.VISIBLE);
        }
        // 订单信息
        if(TextUtils.isEmpty(remarkInfo.getGuestName()) && TextUtils.isEmpty(remarkInfo.getAdultCount())
                && TextUtils.isEmpty(remarkInfo.getChildCount()) && TextUtils.isEmpty(remarkInfo.getGuestPhone())
                && TextUtils.isEmpty(remarkInfo.getRemark())) {
            // The second block is hidden only when name, adults, children, phone and remark are
            // all empty. If any one of them is set, the block shows and each inner line decides
            // its own visibility.
            holder.ll_remarkinfolist_content2.setVisibility(View.GONE);
        }
        else {
            holder.ll_remarkinfolist_content2.setVisibility(View.VISIBLE);
            // info1 joins the non-empty parts in a fixed order. For name A, adults 2, children 1
            // and phone 123 it reads "A 2个成人  1个儿童  123"; with only a phone set, it is just the
            // phone.
            StringBuffer info1 = new StringBuffer();
            StringBuffer info2 = new StringBuffer();
            if(!TextUtils.isEmpty(remarkInfo.getGuestName())) {
                info1.append(remarkInfo.getGuestName()).append(" ");
            }
            if(!TextUtils.isEmpty(remarkInfo.getAdultCount())) {
                info1.append(remarkInfo.getAdultCount()).append("个成人  ");
            }
            if(!TextUtils.isEmpty(remarkInfo.getChildCount())) {
                info1.append(remarkInfo.getChildCount()).append("个儿童  ");
            }
            if(!TextUtils.isEmpty(remarkInfo.getGuestPhone())) {
                info1.append(remarkInfo.getGuestPhone());
            }
            // info1 can still be empty here when only the remark is set. In that case the first
            // line is hidden and only the remark line shows.
            if(!TextUtils.isEmpty(info1)) {
                holder.tv_info1_remarkinfolist.setText(info1);
                holder.tv_info1_remarkinfolist.setVisibility(View.VISIBLE);
            }
            else {
                holder.tv_info1_remarkinfolist.setVisibility(View.GONE);
            }
            // 备注
            if(!TextUtils.isEmpty(remarkInfo.getRemark())) {
                // The remark line carries the 备注: prefix, so a remark x shows as 备注:x.
                info2.append("备注:").append(remarkInfo.getRemark());
                holder.tv_info2_remarkinfolist.setVisibility(View.VISIBLE);
                holder.tv_info2_remarkinfolist.setText(info2.toString());
            }
            else {
                holder.tv_info2_remarkinfolist.setVisibility(View.GONE);
            }
            Log.i(TAG, "getView|info2|" + info2);
        }
        // A new listener is set on every bind, so the captured position follows the item now in
        // this recycled row rather than the item the row was first made for.
        holder.ll_remarkinfolist_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(Constants.MSG_REMARKINFOLIST_ITEM_CLICK, position);
            }
        });

        return convertView;
    }

    /**
     * Sizes the image view to a centre-cropped 75dp square, converted to pixels by
     * CommonUtils.dip2px. The view's layout params must be RelativeLayout.LayoutParams, or the
     * cast throws.
     */
    public void setBitmap(ImageView imageView, int screenWidth) {
        RelativeLayout.LayoutParams btnImageLayoutParams =
                (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        CommonUtils.getScreenSize();
        int photoW = CommonUtils.dip2px(context, 75);
        int photoH = photoW;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        btnImageLayoutParams.height = photoH;
        btnImageLayoutParams.width = photoW;
        imageView.setLayoutParams(btnImageLayoutParams);
    }

    /**
     * Applies the same 75dp centre-cropped square as the two-argument form, but is called when a
     * load completes rather than when it starts.
     */
    public void setBitmap(ImageView imageView, int screenWidth, Bitmap bitmap) {
        RelativeLayout.LayoutParams btnImageLayoutParams =
                (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        CommonUtils.getScreenSize();
        int photoW = CommonUtils.dip2px(context, 75);
        int photoH = photoW;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        btnImageLayoutParams.height = photoH;
        btnImageLayoutParams.width = photoW;
        imageView.setLayoutParams(btnImageLayoutParams);
    }

    /**
     * Takes a Message from the shared pool, keeps it in msg and posts it to the handler. The
     * handler receives the action in what and the row position in arg1, and it must be non-null.
     */
    private void sendMessage(int action, int num) {
        msg = Message.obtain();
        msg.what = action;
        msg.arg1 = num;
        handler.sendMessage(msg);
    }

    /**
     * Holds one row's views, filled once per inflated row by ButterKnife.inject through the
     * matching injector. Every binding is required, so each id must be present in
     * item_remarkinfolist.
     */
    public static final class ViewHolder {
        @InjectView(R.id.ll_remarkinfolist_frame)
        LinearLayout ll_remarkinfolist_frame;
        @InjectView(R.id.tv_servicetime_remarkinfolist)
        TextView tv_servicetime_remarkinfolist;
        @InjectView(R.id.tv_ordertype_remarkinfolist)
        TextView tv_ordertype_remarkinfolist;
        @InjectView(R.id.tv_isusecar_remarkinfolist)
        TextView tv_isusecar_remarkinfolist;
        @InjectView(R.id.tv_info1_remarkinfolist)
        TextView tv_info1_remarkinfolist;
        @InjectView(R.id.tv_info2_remarkinfolist)
        TextView tv_info2_remarkinfolist;
        @InjectView(R.id.ll_remarkinfolist_content1)
        LinearLayout ll_remarkinfolist_content1;
        @InjectView(R.id.ll_remarkinfolist_content2)
        LinearLayout ll_remarkinfolist_content2;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Fixes the image view's size both when a load starts and when it ends, and fades in an image
     * only the first time its URI is shown. displayedImages is a synchronized list that is only
     * ever added to, one entry per distinct URI, and is searched with a linear contains.
     */
    public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // 设置imageView固定尺寸
            super.onLoadingStarted(imageUri, view);
            ImageView imageView = (ImageView) view;
            setBitmap(imageView, CommonUtils.getScreenSize()[0]);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap leaves the view untouched. Otherwise, the first completion for a URI
            // animates over 500 ms and records the URI. A later load of the same URI, such as a
            // recycled row showing it again, sets the bitmap at once without the fade.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                setBitmap(imageView, CommonUtils.getScreenSize()[0], loadedImage);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
                else {
                    imageView.setImageBitmap(loadedImage);
                }
            }
        }
    }
}

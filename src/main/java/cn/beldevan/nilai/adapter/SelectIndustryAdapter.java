/*
 * Feeds a list view that alternates industry rows with divider rows drawn from two parallel lists,
 * and posts a Message to a Handler when an industry row is tapped or long-pressed. Even positions
 * read from queryIndustries and odd ones from queryDividers, each at index position/2; getItem,
 * getItemViewType and getView all use this mapping. The row type comes from the item's isDivider
 * flag and picks between two layouts that share one ViewHolder. Industry rows load their icon
 * through the ImageLoader, whose listener sizes it to a fixed 32 by 16 dp box.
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
import cn.beldevan.nilai.model.QueryIndustry;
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
public final class SelectIndustryAdapter extends BaseAdapter {
    static final String TAG = "SelectIndustryAdapter";
    /**
     * Must equal the number of distinct values getItemViewType can return, which are 0 and 1, so
     * that each recycled view goes back to a row of its own layout.
     */
    private int viewTypes = 2;
    private DisplayImageOptions options;
    private Context context;
    private Message msg;
    private LayoutInflater mInflater;
    private ImageLoadingListener animateFirstListener;
    private ImageLoader loader;
    private Handler handler;
    private ArrayList<QueryIndustry> queryIndustries;
    /**
     * Read at odd positions. For the interleaving to cover every position, it holds as many items
     * as queryIndustries or one fewer.
     */
    private ArrayList<QueryIndustry> queryDividers;

    public SelectIndustryAdapter(Context context, Handler handler,
                                 List<QueryIndustry> queryIndustries,
                                 List<QueryIndustry> queryDividers, ImageLoader loader) {
        this.mInflater = LayoutInflater.from(context);
        this.handler = handler;
        this.queryIndustries = (ArrayList<QueryIndustry>) queryIndustries;
        this.queryDividers = (ArrayList<QueryIndustry>) queryDividers;
        this.context = context;
        this.loader = loader;
        // The display options set no stub image, cache in memory and on disc, clear the view
        // before each load, and decode at RGB_565 with integer subsampling.
        animateFirstListener = new AnimateFirstDisplayListener();
        // options to imageloader
        options = new DisplayImageOptions.Builder()
                .cacheInMemory().cacheOnDisc().resetViewBeforeLoading()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Replaces both references and notifies no observers, so rows refresh only after
     * notifyDataSetChanged is called. Both lists must be ArrayLists, or the cast throws.
     */
    public void setData(List<QueryIndustry> queryIndustries,
                        List<QueryIndustry> queryDividers) {
        this.queryIndustries = (ArrayList<QueryIndustry>) queryIndustries;
        this.queryDividers = (ArrayList<QueryIndustry>) queryDividers;
    }

    @Override
    public int getCount() {
        // Returns zero when there are no industries, whatever the dividers hold. Otherwise it
        // returns the sum: 3 industries and 2 dividers give 5 rows, and queryDividers must then be
        // non-null.
        return (queryIndustries == null || queryIndustries.size() == 0 ?
                0 : queryIndustries.size() + queryDividers.size());
    }

    @Override
    public Object getItem(int position) {
        // Uses the same even/odd mapping as getView.
        if(position%2==1) {
            return queryDividers.get(position/2);
        }
        // Even positions land here: position 4 reads queryIndustries[2], while position 3 above
        // reads queryDividers[1].
        return queryIndustries.get(position/2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypes;
    }

    @Override
    public int getItemViewType(int position) {
        int itemType;
        // The placeholder is always replaced, since every position is either even or odd. The type
        // then comes from the item's own isDivider flag rather than from parity.
        QueryIndustry queryIndustry = new QueryIndustry();
        if(position%2==0) {
            queryIndustry = queryIndustries.get(position/2);
        }
        if(position%2==1) {
            queryIndustry = queryDividers.get(position/2);
        }
        itemType = (!queryIndustry.isDivider() ? 0 : 1);
        return itemType;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        QueryIndustry queryIndustry = new QueryIndustry();
        if(position%2==0) {
            queryIndustry = queryIndustries.get(position/2);
        }
        if(position%2==1) {
            queryIndustry = queryDividers.get(position/2);
        }
        // The type is looked up again from the position. It decides which layout to inflate for a
        // fresh view, and it is what lets the list view hand back a convertView made for the same
        // type.
        int type = getItemViewType(position);
        ViewHolder holder;
        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = mInflater.inflate(R.layout.item_selectindustry_content, null);
                    break;
                case 1:
                    convertView = mInflater.inflate(R.layout.item_selectindustry_divider, null);
                    break;
                default:
                    break;
            }
            // Both layouts go through the same holder, and its optional bindings leave null any
            // field whose id the inflated layout lacks.
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only content rows touch the holder's views; divider rows need no binding and are
        // returned as inflated.
        switch(type) {
            case 0:
                // Starts an asynchronous load of the icon URL into the icon view. The listener
                // resizes the view when the load starts and fades the image in on its first
                // completion.
                loader.displayImage(queryIndustry.getIcon(),
                        holder.iv_selectindustry_icon, options, animateFirstListener);
                holder.tv_selectindustry_name.setText(queryIndustry.getName());
                // The selection mark's visibility is set in both directions, because a recycled
                // row keeps the state of the item it showed before.
                if(queryIndustry.isSelected()) {
                    holder.iv_selectindustry_select.setVisibility(View.VISIBLE);
                }
                else {
                    holder.iv_selectindustry_select.setVisibility(View.GONE);
                }
                // The listeners are set again on every bind, so the captured position is the
                // current one. A tap and a long press post the same message. Its arg1 is the list
                // position with dividers counted, so the third industry reports 4.
                holder.rl_selectindustry_frame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendMessage(Constants.MSG_SELECTINDUSTRY_ITEM_CLICK, position);
                    }
                });
                holder.rl_selectindustry_frame.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        sendMessage(Constants.MSG_SELECTINDUSTRY_ITEM_CLICK, position);
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
                break;

            case 1:
                break;

            default:
                break;
        }

        return convertView;
    }

    /**
     * Gives the icon a 32 by 16 dp box, converted by CommonUtils.dip2px, stretched with FIT_XY and
     * centred vertically in its RelativeLayout parent. The layout params must be
     * RelativeLayout.LayoutParams, or the cast throws.
     */
    public void setBitmap(ImageView imageView, int screenWidth) {
        RelativeLayout.LayoutParams btnImageLayoutParams =
                (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        CommonUtils.getScreenSize();
        int photoW = CommonUtils.dip2px(context, 32);
        int photoH = CommonUtils.dip2px(context, 16);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        btnImageLayoutParams.height = photoH;
        btnImageLayoutParams.width = photoW;
        btnImageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        imageView.setLayoutParams(btnImageLayoutParams);
    }

    /**
     * Applies the same vertically centred 32 by 16 dp box as the two-argument form once a load
     * completes.
     */
    public void setBitmap(ImageView imageView, int screenWidth, Bitmap bitmap) {
        RelativeLayout.LayoutParams btnImageLayoutParams =
                (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        CommonUtils.getScreenSize();
        int photoW = CommonUtils.dip2px(context, 32);
        int photoH = CommonUtils.dip2px(context, 16);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        btnImageLayoutParams.height = photoH;
        btnImageLayoutParams.width = photoW;
        btnImageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        imageView.setLayoutParams(btnImageLayoutParams);
    }

    /**
     * Takes a pooled Message, keeps it in msg and posts it to the handler. The action goes in what
     * and the list position in arg1.
     */
    private void sendMessage(int action, int num) {
        msg = Message.obtain();
        msg.what = action;
        msg.arg1 = num;
        handler.sendMessage(msg);
    }

    public static final class ViewHolder {
        @InjectView(R.id.rl_selectindustry_frame) @Optional
        RelativeLayout rl_selectindustry_frame;
        @InjectView(R.id.tv_selectindustry_name) @Optional
        TextView tv_selectindustry_name;
        @InjectView(R.id.iv_selectindustry_select) @Optional
        ImageView iv_selectindustry_select;
        @InjectView(R.id.iv_selectindustry_icon) @Optional
        ImageView iv_selectindustry_icon;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Sizes the icon when a load starts and again when it ends, and fades an image in only the
     * first time its URI is shown. displayedImages is only ever added to, one entry per distinct
     * URI.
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
            // A null bitmap changes nothing. The first completion for a URI animates over 500 ms
            // and records the URI; a repeat of that URI sets the bitmap directly.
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

/*
 * Binds a list of Comment entries to rows of a list view, showing avatar, name, content and date,
 * and hiding the divider under the last row. Row views are reused: the first bind of a row builds
 * a ViewHolder whose fields ButterKnife fills from the layout, and later binds read it back from
 * the row's tag. Avatars load asynchronously through the caller's ImageLoader. One shared listener
 * sizes the view when loading starts and ends, and fades each URI in only the first time. The
 * comment list is held by reference and replaced through setData.
 */
package cn.beldevan.nilai.adapter;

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
import cn.beldevan.nilai.model.AppInfo;
import cn.beldevan.nilai.model.Comment;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.view.CircleImageView;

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

public final class CommentListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Held by reference and must be an ArrayList, since the constructor and setData cast to it. It
     * may be null, and getCount then reports zero rows.
     */
    private ArrayList<Comment> comments;
    private ImageLoader loader;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener;
    private Context context;
    private Handler handler;
    private Message msg;

    public CommentListAdapter(Context context, Handler handler, List<Comment> comments, ImageLoader loader) {
        super();
        this.mInflater = LayoutInflater.from(context);
        this.handler = handler;
        this.comments = (ArrayList<Comment>) comments;
        this.context = context;
        this.loader = loader;
        this.animateFirstListener = new AnimateFirstDisplayListener();
        // Caches in memory and on disk, clears the view before loading and shows bg_loading
        // meanwhile. It subsamples large images by a whole-number factor and decodes to RGB_565.
        this.options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.bg_loading)
                .cacheInMemory()
                .cacheOnDisc()
                .resetViewBeforeLoading()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Does not notify observers, so the caller must call notifyDataSetChanged for the list to
     * redraw with the new comments.
     */
    public void setData(List<Comment> comments) {
        this.comments = (ArrayList<Comment>) comments;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view has no rows to ask getView for.
        return comments == null ? 0 : comments.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final Comment comment = comments.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_commentlist, null);
            // The constructor runs ButterKnife.inject, so the holder's fields are bound before it
            // is stored as the tag.
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The load is asynchronous. The listener resizes the avatar as loading starts and handles
        // the fade once the bitmap arrives.
        loader.displayImage(comment.getLogo(), holder.iv_commentlist_logo, options, animateFirstListener);

        holder.tv_commentlist_content.setText(comment.getContent());
        holder.tv_commentlist_name.setText(comment.getName());
        holder.tv_commentlist_date.setText(comment.getDate());

        // Example: with 3 comments cnt is 3, so the row at position 2 hides its divider and
        // positions 0 and 1 show it. Both branches are needed because a recycled row may come from
        // either case.
        int cnt = getCount();
        if (position == cnt - 1) {
            holder.view_commentlist_divider.setVisibility(View.GONE);
        } else {
            holder.view_commentlist_divider.setVisibility(View.VISIBLE);
        }

        holder.rl_commentlist_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    /**
     * 头像设为30dp见方并垂直居中
     *
     * @param iv
     * @param height 未使用
     */
    public void setBitmap(ImageView iv, int height) {
        // The cast requires the avatar's parent to be a RelativeLayout; any other parent throws
        // ClassCastException.
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) iv.getLayoutParams();

        int photo_w;
        int photo_h;

        // 设置图片宽高
        CommonUtils.getScreenSize();

        photo_w = CommonUtils.dip2px(context, 30);
        photo_h = CommonUtils.dip2px(context, 30);

        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

        para.height = photo_h;
        para.width = photo_w;
        // addRule only sets the CENTER_VERTICAL flag, so repeating it on every load leaves the
        // rules unchanged.
        para.addRule(RelativeLayout.CENTER_VERTICAL);
        iv.setLayoutParams(para);
    }

    /**
     * 头像设为30dp见方并垂直居中
     *
     * @param iv
     * @param height 未使用
     */
    public void setBitmap(ImageView iv, int height, Bitmap bitmap) {
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) iv.getLayoutParams();

        int photo_w;
        int photo_h;

        // 设置图片宽高
        CommonUtils.getScreenSize();

        photo_w = CommonUtils.dip2px(context, 30);
        photo_h = CommonUtils.dip2px(context, 30);

        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

        para.height = photo_h;
        para.width = photo_w;
        para.addRule(RelativeLayout.CENTER_VERTICAL);
        iv.setLayoutParams(para);
    }

    private void sendMessage(int what, int arg1) {
        msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;

        handler.sendMessage(msg);
    }

    private void sendMessage(int what, AppInfo info, int arg1) {
        msg = Message.obtain();
        msg.what = what;
        msg.obj = info;
        msg.arg1 = arg1;

        handler.sendMessage(msg);
    }

    public static final class ViewHolder {
        @InjectView(R.id.rl_commentlist_item)
        @Optional
        RelativeLayout rl_commentlist_item;

        @InjectView(R.id.tv_commentlist_date)
        @Optional
        TextView tv_commentlist_date;

        @InjectView(R.id.tv_commentlist_name)
        @Optional
        TextView tv_commentlist_name;

        @InjectView(R.id.tv_commentlist_content)
        @Optional
        TextView tv_commentlist_content;

        @InjectView(R.id.iv_commentlist_logo)
        @Optional
        CircleImageView iv_commentlist_logo;

        @InjectView(R.id.view_commentlist_divider)
        @Optional
        View view_commentlist_divider;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }

    }

    /**
     * One instance serves every row, so displayedImages records every avatar URI this adapter has
     * completed, and that list only grows.
     */
    public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            super.onLoadingStarted(imageUri, view);
            final ImageView iv = (ImageView) view;
            // Sizing the view at the start lets the stub fill the final 30dp box before any bitmap
            // arrives.
            setBitmap(iv, CommonUtils.getScreenSize()[0]);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap is ignored, leaving the view as it is.
            if (loadedImage != null) {
                final ImageView iv = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                setBitmap(iv, CommonUtils.getScreenSize()[0], loadedImage);
                // Example: the first completion of a URI fades the avatar in over 500 ms and
                // records the URI. Later completions of the same URI set the bitmap directly.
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

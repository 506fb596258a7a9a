/*
 * Shows a list of QueryIndustry items as name rows. A click or long click on a row is sent to the
 * caller's Handler as a message whose arg1 is the row position. Items come from the constructor or
 * from setData, and getView reads them on every bind. The image-loader listener squares image
 * views to 75 dp and fades in each image URI the first time it appears.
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

/** 
 * 筛选  行业
 */
@SuppressLint("ResourceAsColor")
public final class SortIndustryAdapter extends BaseAdapter {
	static final String TAG = "SortIndustryAdapter";
    private Context context;
    private LayoutInflater mInflater;
    /**
     * The constructor and setData both cast the given List to ArrayList, so passing another List
     * implementation throws ClassCastException.
     */
    private ArrayList<QueryIndustry> queryIndustries;
    private Handler handler;
    /**
     * Each sendMessage call overwrites this with a new pooled Message.
     */
    private Message msg;
    private ImageLoader loader;
    private ImageLoadingListener animateFirstListener;
    private DisplayImageOptions options;

    public SortIndustryAdapter(Context context, Handler handler, List<QueryIndustry> queryIndustries, ImageLoader loader) {
    	this.mInflater = LayoutInflater.from(context);
    	this.handler = handler;
    	this.queryIndustries = (ArrayList<QueryIndustry>) queryIndustries;
    	this.context = context;
    	this.loader = loader;
    	animateFirstListener = new AnimateFirstDisplayListener();
    	// Images show a loading stub, are cached in memory and on disk, reset the view first, and
    	// are subsampled and decoded as RGB_565.
    	options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.bg_loading_circle)
		.cacheInMemory() .cacheOnDisc()
		.resetViewBeforeLoading()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)//加载图像的缩放类型
		.bitmapConfig(Bitmap.Config.RGB_565).build(); // 创建配置过得DisplayImageOption对象
    }
    
    /**
     * Only replaces the reference; notifyDataSetChanged must follow for rows to refresh.
     */
    public void setData(List<QueryIndustry> lists){
        this.queryIndustries = (ArrayList<QueryIndustry>) lists;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows rather than an exception.
        return queryIndustries == null ? 0 : queryIndustries.size();
    }

    @Override
    public Object getItem(int position) {
        return queryIndustries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it is not stable when items move.
        return position;
    }

    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final QueryIndustry queryIndustry = queryIndustries.get(position);
        ViewHolder holder;
        // A recycled row reuses the holder kept in its tag; only a new row inflates the layout and
        // builds a holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_sortindustry, null);
           
            holder = new ViewHolder(convertView);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the name text is rebound per row; the other views keep whatever the layout or a
        // previous bind left.
        holder.tv_sortindustry_name.setText(queryIndustry.getName());
        
        // Listeners are reattached on each bind so the captured position matches this item, not
        // the one the recycled row showed before.
        holder.rl_sortindustry_frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(Constants.MSG_SELECTINDUSTRY_ITEM_CLICK, position);
			}
		});
        holder.rl_sortindustry_frame.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				sendMessage(Constants.MSG_SELECTINDUSTRY_ITEM_CLICK, position);
				// Returning true consumes the long press, so one press sends this message once.
				return true;
			}
		});
        return convertView;
    }
    
    /**
     * ButterKnife.inject in the constructor fills all four fields.
     */
    public static final class ViewHolder {
		@InjectView(R.id.rl_sortindustry_frame)
		RelativeLayout rl_sortindustry_frame;
		
		@InjectView(R.id.iv_sortindustry_select)
		ImageView iv_sortindustry_select;
		
		@InjectView(R.id.tv_sortindustry_name)
		TextView tv_sortindustry_name;
		
		@InjectView(R.id.iv_sortindustry_icon)
		ImageView iv_sortindustry_icon;
		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
    }
    
    /**
	 * 设置图显示
	 */
	public void setBitmap(ImageView imageview, int screenW) {
		// This cast needs the image view's parent to give it RelativeLayout.LayoutParams, or it
		// throws ClassCastException.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageview.getLayoutParams();
		CommonUtils.getScreenSize();
		// Height is set equal to width, the value of CommonUtils.dip2px(context, 75), so the view
		// is square and the image centre-cropped into it.
		int width = CommonUtils.dip2px(context, 75);
		int height = width;
		imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
		lp.height = height;
		lp.width = width;
		imageview.setLayoutParams(lp);
	}

	/**
	 * 设置图显示
	 */
	public void setBitmap(ImageView imageview, int screenW, Bitmap bm) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageview.getLayoutParams();
		CommonUtils.getScreenSize();
		int width = CommonUtils.dip2px(context, 75);
		int height = width;
		imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
		lp.height = height;
		lp.width = width;
		imageview.setLayoutParams(lp);
	}
	
	/**
	 * The loader invokes these callbacks: sizing happens when a load starts, and the bitmap is set
	 * when it completes.
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * A synchronized list keeps single contains and add calls atomic across loader threads.
		 */
		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView _view = (ImageView) view;
			setBitmap(_view, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The check comes before the add, so each URI fades in only on its first completed
				// load; later loads set the bitmap directly.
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
	
	
	/**
	 * The message carries the click code in what and the row position in arg1, and the handler
	 * processes it on its looper's thread.
	 */
	private void sendMessage(int what, int arg1){
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}
}

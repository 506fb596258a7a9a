/*
 * Shows a list of QueryHasCar items as name cells, each drawn highlighted or plain by its
 * isSelected flag. A click or long click on a cell goes to the caller's Handler as a message whose
 * arg1 is the cell's position. Items come from the constructor or from setData, and getView reads
 * them on each bind. The image-loader listener squares image views to 75 dp and fades in each
 * image URI the first time it appears.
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
import cn.beldevan.nilai.model.QueryHasCar;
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
 * 筛选   已拥有车
 */
@SuppressLint("ResourceAsColor")
public final class SortHascarAdapter extends BaseAdapter {
	static final String TAG = "SortHascarAdapter";
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Both the constructor and setData cast the incoming List to ArrayList, so any other List
     * implementation throws ClassCastException there.
     */
    private ArrayList<QueryHasCar> queryHasCars;
    private Handler handler;
    /**
     * Each sendMessage replaces this with a new pooled Message; it only ever holds the last one
     * sent.
     */
    private Message msg;
    private ImageLoader loader;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener;

    public SortHascarAdapter(Context context, Handler handler, List<QueryHasCar> queryHasCars, ImageLoader loader) {
    	this.mInflater = LayoutInflater.from(context);
    	this.handler = handler;
    	this.queryHasCars = (ArrayList<QueryHasCar>) queryHasCars;
    	this.context = context;
    	this.loader = loader;
    	animateFirstListener = new AnimateFirstDisplayListener();
    	// Images show a loading stub, are cached in memory and on disk, and reset the view before
    	// loading. They are scaled down by an integer sample factor and decoded as RGB_565, two
    	// bytes per pixel.
    	options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.bg_loading_circle)
		.cacheInMemory() .cacheOnDisc()
		.resetViewBeforeLoading()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)//加载图像的缩放类型
		.bitmapConfig(Bitmap.Config.RGB_565).build(); // 创建配置过得DisplayImageOption对象
    }
    
    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for visible rows to
     * redraw.
     */
    public void setData(List<QueryHasCar> lists){
        this.queryHasCars = (ArrayList<QueryHasCar>) lists;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows before data arrives.
        return queryHasCars == null ? 0 : queryHasCars.size();
    }

    @Override
    public Object getItem(int position) {
        return queryHasCars.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items are inserted or removed.
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final QueryHasCar queryHasCar = queryHasCars.get(position);
        ViewHolder holder;
        // Rows are recycled: a new row keeps its holder in the view tag, and a reused row gets the
        // holder back from it.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_sortguidegrid, null);
           
            holder = new ViewHolder(convertView);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Both branches set both colours because a recycled row still shows whatever state it was
        // last bound with.
        if (queryHasCar.isSelected()) {
        	holder.rl_sortguidegrid_frame.setBackgroundColor(context.getResources().getColor(R.color.txt_captcha2));
        	holder.tv_sortguidegrid_name.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			holder.rl_sortguidegrid_frame.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.tv_sortguidegrid_name.setTextColor(context.getResources().getColor(R.color.txt_sortguide_grey));
		}
        
        holder.tv_sortguidegrid_name.setText(queryHasCar.getName());
        // A new listener is attached on every bind so it captures this row's current position
        // rather than the one the recycled view last held.
        holder.rl_sortguidegrid_frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(Constants.MSG_SORTHASCAR_ITEM_CLICK, position);
			}
		});
        holder.rl_sortguidegrid_frame.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				sendMessage(Constants.MSG_SORTHASCAR_ITEM_CLICK, position);
				// Returning true consumes the long press, so no click follows it and this
				// message is sent only once.
				return true;
			}
		});
        return convertView;
    }
    
    /**
     * The constructor's ButterKnife.inject call fills both fields through the injector class.
     */
    public static final class ViewHolder {
		@InjectView(R.id.tv_sortguidegrid_name)
		TextView tv_sortguidegrid_name;
		@InjectView(R.id.rl_sortguidegrid_frame)
		RelativeLayout rl_sortguidegrid_frame;
		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
    }
    
    /**
	 * 设置图显示
	 */
	public void setBitmap(ImageView imageview, int screenW) {
		// The image view's layout params must be RelativeLayout.LayoutParams, or this cast throws
		// ClassCastException.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageview.getLayoutParams();
		CommonUtils.getScreenSize();
		// Width and height both come from CommonUtils.dip2px(context, 75), so the view is sized as
		// a square with its image centre-cropped.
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
	 * The loader invokes these callbacks: the view is sized when a load starts, then filled when
	 * it completes.
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * The list is synchronized so that contains and add are each atomic if callbacks come from
		 * more than one thread.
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
				// The first-display check runs before the URI is added, so only the first
				// completed load of each URI fades in.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				setBitmap(imageView, CommonUtils.getScreenSize()[0], loadedImage);
				if (firstDisplay) {
					// Fades the image in over 500 ms, then records the URI so later loads of it
					// are set directly.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
			}
		}

	}
	
	/**
	 * Message.obtain reuses a pooled message. Here what is the message code and arg1 the row
	 * position, and the handler processes it on its own looper's thread.
	 */
	private void sendMessage(int what, int arg1){
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}
    
}

/*
 * Binds a list of guide services to list rows that show type name, thumbnail, price, price unit
 * and title. Rows are recycled through a ViewHolder whose six views are found once by id through
 * ButterKnife and kept in the row's tag. Thumbnails load through the shared ImageLoader with the
 * banner options and a listener that sizes the view and fades it in the first time a URI loads.
 * Tapping or long-pressing a row posts a message carrying the row position to the Handler passed
 * in.
 */
package cn.beldevan.nilai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.GuideService;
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
 * 功能：服务列表adapter
 */
@SuppressLint("ResourceAsColor")
public final class PersonalServiceListAdapter extends BaseAdapter {
	static final String TAG="PersonalServiceListAdapter";
	/**
	 * Must be a non-null ArrayList: the constructor and setData cast to it, and getCount calls
	 * size on it.
	 */
	private ArrayList<GuideService> guideServices; //服务对象列表 
	private LayoutInflater mInflater;
	private Context context;  //上下文
	// 加载器
	private ImageLoader loader;
	// 填充显示图片的UIL监听与选项
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	// 填充显示图片的UIL监听与选项1
	private ImageLoadingListener animateFirstListener1;
	private DisplayImageOptions options1;
	private Handler handler;
	private Message msg;

	public PersonalServiceListAdapter(Context context,Handler handler, List<GuideService> guideServices,ImageLoader loader) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(context);
		this.handler=handler;
		this.guideServices = (ArrayList<GuideService>) guideServices;
		this.context=context;
		this.loader=loader;
		
		//填充显示图片的UIL监听与选项
		animateFirstListener = new AnimateFirstDisplayListener();
		// Stub drawable while loading, memory and disk caching, view cleared before each load,
		// subsampled RGB_565 decoding at two bytes per pixel.
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.bg_cityservice_loading_circle)
			.cacheInMemory()
			.cacheOnDisc()
			.resetViewBeforeLoading()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	
			.bitmapConfig(Bitmap.Config.RGB_565) 
			.build();
		//填充显示图片的UIL监听与选项1
		animateFirstListener1 = new AnimateFirstDisplayListener1();
		// Same settings as options apart from the stub drawable.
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
	 * Swaps the list; rows change only after notifyDataSetChanged is called on this adapter.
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
		// The id is the position itself, so it identifies a service only while the list order
		// stays the same.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Throws IndexOutOfBoundsException if the list shrank and the view asks for a position
		// past its end.
		final GuideService guideService=guideServices.get(position);
		ViewHolder holder = null;
		// A fresh row is inflated, its holder built and stored as the tag; a recycled row brings
		// its holder back from the tag, so each row looks up its views once.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_personalservice, null);
			holder= new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			// Both paths rebind every field below, since a recycled row still shows its previous
			// position; string concatenation turns a null type name, price, unit or title into the
			// text "null", and a unit u shows as "/u".
			holder = (ViewHolder)convertView.getTag();
		}
		//分类名称
		holder.tv_personalservicelist_typename.setText(guideService.getTypeName()+"");
		//加载缩略图
		loader.displayImage(guideService.getThumbnail(), holder.iv_personalservicelist_thumbnail,options,animateFirstListener);
		//价格
		holder.tv_personalservicelist_price.setText(guideService.getPrice()+"");
		//单位
		holder.tv_personalservicelist_priceunit2.setText("/"+guideService.getPriceUnit());
		//标题
		holder.tv_personalservicelist_title.setText(guideService.getTitle()+"".toString());
		// Listeners are replaced on every bind, so a recycled row reports the position it now
		// shows, not the one it was built for.
		holder.rl_personalservicelist_frame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(Constants.MSG_GUIDESERVICELIST_2_GUIDESERVICEDETAIL,position); //662 传递position给handler
			}
		});
		// A long press posts the same message as a tap.
		holder.rl_personalservicelist_frame.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				sendMessage(Constants.MSG_GUIDESERVICELIST_2_GUIDESERVICEDETAIL,position); //662 传递position给handler
				// Returning true consumes the long press, so the normal click does not fire after it.
				return true;
			}
		});
		return convertView;
	}
	
	//创建个方法控制ImageView的大小
	public void setBitmap(ImageView imageView, int screenWidth) {	
		// Requires RelativeLayout.LayoutParams on the view, otherwise the cast throws
		// ClassCastException; sizes it to the full screen width and 230dp tall, centre-cropped.
		RelativeLayout.LayoutParams params=(LayoutParams) imageView.getLayoutParams();
		int photoW =CommonUtils.getScreenSize()[0]-CommonUtils.dip2px(context, 0);//屏幕宽
		int photoH=CommonUtils.dip2px(context, 230);//固定高230dp
		imageView.setScaleType(ScaleType.CENTER_CROP);
		params.height=photoH;
		params.width=photoW;
        imageView.setLayoutParams(params);
	}

	//创建个方法控制ImageView的大小
	public void setBitmap(ImageView imageView, int screenWidth, Bitmap bitmap) {
		// Gives the same box as the two-argument form; the size does not depend on the bitmap
		// passed in.
		RelativeLayout.LayoutParams params=(LayoutParams) imageView.getLayoutParams();
		int photoW =CommonUtils.getScreenSize()[0]-CommonUtils.dip2px(context, 0);//屏幕宽
		int photoH=CommonUtils.dip2px(context, 230);//固定高230dp
		imageView.setScaleType(ScaleType.CENTER_CROP);
		params.height=photoH;
		params.width=photoW;
        imageView.setLayoutParams(params);
	}
	
	//创建个方法控制ImageView的大小
	public void setBitmap1(ImageView imageView, int screenWidth) {	
		// A 52dp square, centred vertically in its RelativeLayout parent and centre-cropped.
		RelativeLayout.LayoutParams params=(LayoutParams) imageView.getLayoutParams();
		CommonUtils.getScreenSize();
		int photoW = CommonUtils.dip2px(context, 52f);//52dp正方形的宽
		int photoH = photoW;

		imageView.setScaleType(ScaleType.CENTER_CROP);
		params.height=photoH;
		params.width=photoW;
		params.addRule(RelativeLayout.CENTER_VERTICAL);  
        imageView.setLayoutParams(params);
	}

	//创建个方法控制ImageView的大小
	public void setBitmap1(ImageView imageView, int screenWidth, Bitmap bitmap) {
		// Same 52dp square as the two-argument setBitmap1.
		RelativeLayout.LayoutParams params=(LayoutParams) imageView.getLayoutParams();
		CommonUtils.getScreenSize();
		int photoW = CommonUtils.dip2px(context, 52f);//52dp正方形的宽
		int photoH = photoW;
                
		imageView.setScaleType(ScaleType.CENTER_CROP);
		params.height=photoH;
		params.width=photoW;
		params.addRule(RelativeLayout.CENTER_VERTICAL);  
        imageView.setLayoutParams(params);
	}
	
	/**
	 * 发送消息
	 */
	private void sendMessage(int what,int position) {
		// Takes a pooled Message with the event code in what and the row position in arg1; the
		// Handler owns it once sent, and the msg field just keeps the latest one.
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = position;
		handler.sendMessage(msg);
	}
	
	/**
	 * Static, so a holder keeps no reference to the adapter; its package-private fields are filled
	 * by the ViewInjector for this class when ButterKnife.inject runs in the constructor.
	 */
	public static final class ViewHolder {
		@InjectView(R.id.tv_personalservicelist_price)TextView tv_personalservicelist_price;  //价格
		@InjectView(R.id.tv_personalservicelist_title)TextView tv_personalservicelist_title;  //标题
		@InjectView(R.id.tv_personalservicelist_typename)TextView tv_personalservicelist_typename;  //分类名称
		@InjectView(R.id.tv_personalservicelist_priceunit2)TextView tv_personalservicelist_priceunit2;  //价格单位
		@InjectView(R.id.iv_personalservicelist_thumbnail)ImageView iv_personalservicelist_thumbnail;  //缩略图
		@InjectView(R.id.rl_personalservicelist_frame)RelativeLayout rl_personalservicelist_frame;//内容框

		ViewHolder(View view){
			ButterKnife.inject(this, view);
		}
	}
	
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * URIs already faded in by this listener; the list only grows, one entry per distinct URI,
		 * and contains scans it linearly.
		 */
		public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			// Sizes the thumbnail before the bitmap arrives, so the stub already shows in the
			// final box.
			setBitmap(imageView, CommonUtils.getScreenSize()[0]);
		}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			 if (loadedImage != null) {
	                ImageView imageView = (ImageView) view;
	                boolean firstDisplay = !displayedImages.contains(imageUri);
	                setBitmap(imageView, CommonUtils.getScreenSize()[0], loadedImage);
	                // The first completion of a URI fades the view in over 500 ms and records the
	                // URI; later completions, as when a recycled row reloads it, set the bitmap
	                // directly without animation.
	                if (firstDisplay) {
	                    FadeInBitmapDisplayer.animate(imageView, 500);
	                    displayedImages.add(imageUri);
	                }else{
	                	imageView.setImageBitmap(loadedImage);
	                }
			}
		}
	
	}
	
	/**
	 * Same first-display logic, but sizes views as the 52dp square through setBitmap1.
	 */
	public class AnimateFirstDisplayListener1 extends SimpleImageLoadingListener {
		public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			setBitmap1(imageView, CommonUtils.getScreenSize()[0]);
		}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			 if (loadedImage != null) {
				 	ImageView imageView = (ImageView) view;
	                boolean firstDisplay = !displayedImages.contains(imageUri);
	                setBitmap1(imageView, CommonUtils.getScreenSize()[0], loadedImage);
	                if (firstDisplay) {
	                    FadeInBitmapDisplayer.animate(imageView, 500);
	                    displayedImages.add(imageUri);
	                }else{
	                	imageView.setImageBitmap(loadedImage);
	                }
			}
		}
	
	}
}

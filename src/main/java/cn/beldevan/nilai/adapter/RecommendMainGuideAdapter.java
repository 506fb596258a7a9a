/*
 * Binds a list of Guide items to cells that show a name and a logo, and the logo is fetched
 * through the shared ImageLoader on every bind. Each bind also attaches click and long-click
 * listeners that post the same message, with the position in arg1, to the owner's Handler. Only a
 * normal click also logs an analytics event. The nested listener gives the logo a square size from
 * a dimension resource and fades each URI in only on its first display.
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

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.Guide;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.view.GuideCircleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 推荐首页Guide条目Adapter
 */

@SuppressLint("ResourceAsColor")
public final class RecommendMainGuideAdapter extends BaseAdapter {

	/**
	 * Held by reference: the constructor and setData cast the caller's list, so any List that is
	 * not an ArrayList (or null) throws ClassCastException.
	 */
	private ArrayList<Guide> guides;
	private ImageLoader loader;
	private Context context;
	private Handler handler;
	private Message msg;
	private LayoutInflater mInflater;
	static final String TAG = "mainguideAdapter";
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	public RecommendMainGuideAdapter(Context context,Handler handler,List<Guide> Guides
			,ImageLoader loader) {
		mInflater = LayoutInflater.from(context);
		this.handler=handler;
		this.guides=(ArrayList<Guide>) Guides;
		this.context=context;
		this.loader=loader;
		animateFirstListener = new AnimateFirstDisplayListener();
		// Shows the circular loading drawable while a logo loads and caches in memory and on disk.
		// It resets the view before each load so a recycled cell drops the old logo, and decodes
		// to RGB_565 to halve memory per pixel.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_bicon_loading_circle)
				.cacheInMemory()
				.cacheOnDisc()
				.resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	/**
	 * Replaces the list only; the grid redraws after notifyDataSetChanged is called on this
	 * adapter.
	 */
	public void setData(List<Guide> Guides)
	{
		this.guides=(ArrayList<Guide>) Guides;
	}
	@Override
	public int getCount() {
		// A null list counts as empty instead of throwing.
		return guides == null ? 0 : guides.size();
	}

	@Override
	public Object getItem(int position) {
		return guides.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when guides are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Guide guide=guides.get(position);
		ViewHolder holder;
		// A recycled cell already carries its ViewHolder in its tag, so the view lookups run once
		// per inflated cell.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView=mInflater.inflate(R.layout.item_mainguide,null);
			holder.rl_mainguide_frame = (RelativeLayout)convertView.findViewById(R.id.rl_mainguide_frame);
			holder.iv_mainguide_logo = (GuideCircleImageView)convertView.findViewById(R.id.iv_mainguide_logo);
			holder.tv_mainguide_name = (TextView)convertView.findViewById(R.id.tv_mainguide_name);
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder)convertView.getTag();
		}
		/*
		 * 执行加载
		 */
		loader.displayImage(guide.getLogo(), holder.iv_mainguide_logo, options, animateFirstListener);
		holder.tv_mainguide_name.setText(guide.getName());
		// New listeners on every bind keep the captured position in step with the cell's current
		// item.
		holder.rl_mainguide_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Only a normal click logs this event; the long press posts the same message
            	// without it.
            	MobclickAgent.onEvent(context,"Main_recommendguide_1_4");
            	sendMessage(Constants.MSG_RECOMMENDMAINGUIDE_2_GUIDEDETAIL, position);
            }
        });
		holder.rl_mainguide_frame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
            	// Returning true consumes the long press, so no normal click follows it.
            	sendMessage(Constants.MSG_RECOMMENDMAINGUIDE_2_GUIDEDETAIL, position);
            	return true;
            }
        });
		return convertView;
	}

	/**
	 * The view must sit in a RelativeLayout, since its layout params are cast. getDimension
	 * returns pixels already scaled for density as a float, and the cast drops the fraction (e.g.
	 * 90.75 becomes 90 px). That one value sets both width and height, so the logo is square, and
	 * CENTER_CROP fills the square by cutting the edges of non-square images.
	 */
	public void setBitmap(ImageView iv_cardFrame_logo,int perW)
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_cardFrame_logo.getLayoutParams();
		
		CommonUtils.getScreenSize();
		float widthpx = context.getResources().getDimension(R.dimen.iv_mainguide_logo_width);
		int perWtmp = (int) (widthpx);
		
		int perHtmp=perWtmp;
//设定宽高
		iv_cardFrame_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		params.height = perHtmp;
		params.width = perWtmp;
		iv_cardFrame_logo.setLayoutParams(params);
		
	}
	/**
	 * Applies the same square size and scale type as the two-argument form, once the bitmap is
	 * ready.
	 */
	public void setBitmap(ImageView iv_cardFrame_logo,int perW,Bitmap loadedBitmap)
	{

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_cardFrame_logo.getLayoutParams();
		
		CommonUtils.getScreenSize();
		float widthpx = context.getResources().getDimension(R.dimen.iv_mainguide_logo_width);
		int perWtmp = (int) (widthpx);
		
		
		int perHtmp=perWtmp;
//设定宽高		
		iv_cardFrame_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		params.height = perHtmp;
		params.width = perWtmp;
		iv_cardFrame_logo.setLayoutParams(params);
	
	}
	
	/**
	 * Caches a cell's child views for reuse when the cell is recycled.
	 */
	public static final class ViewHolder {
		public RelativeLayout rl_mainguide_frame;
		public GuideCircleImageView iv_mainguide_logo;
		public TextView tv_mainguide_name;

	}

	/**
	 * Message.obtain reuses a pooled Message; only what and arg1 (the position) are set before the
	 * Handler delivers it on its looper's thread.
	 */
	private void sendMessage(int messageId , int position)
    {
        msg = Message.obtain();
        msg.what = messageId ;
        msg.arg1 = position;
        handler.sendMessage(msg);
    }

	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Gains one entry per distinct logo URI, and nothing in this class removes entries; the
		 * synchronized wrapper lets callbacks on different threads share it.
		 */
		public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
           super.onLoadingStarted(imageUri,view);

            ImageView iv_cardFrame_logo = (ImageView)view;
            int perW=CommonUtils.getScreenSize()[0];

            // Sizes the logo before it arrives, so the stub already occupies the final square.
            setBitmap(iv_cardFrame_logo,perW);
			
		}
		
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap leaves the view untouched.
            if (loadedImage != null) {
                ImageView iv_cardFrame_logo = (ImageView)view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                int perW=CommonUtils.getScreenSize()[0];

                setBitmap(iv_cardFrame_logo,perW,loadedImage);
                
                // A URI's first display fades in over 500 ms; repeats, such as after scrolling
                // back, set the bitmap directly with no animation.
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(iv_cardFrame_logo, 500);
                    displayedImages.add(imageUri);
                }else {
                	iv_cardFrame_logo.setImageBitmap(loadedImage);
                }
            }
        }
    }


}

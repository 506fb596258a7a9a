/*
 * Fills the grid nested in one row of ChooseSpotAdapter with that row's cities, one cell per City
 * showing a loaded thumbnail, a name and an English name. itempos is the outer row's position, set
 * at construction or by setData. Each cell click posts a Message carrying both itempos and the
 * cell position to the shared Handler, so the receiver can locate the City in the outer data.
 * Thumbnails load through the passed ImageLoader with AnimateFirstDisplayListener, which sizes
 * each view from two dimension resources through setBitmap and fades an image in only on its first
 * display.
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
import cn.beldevan.nilai.model.City;
import cn.beldevan.nilai.model.Spot;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.view.RoundImageView2;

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
public final class ChooseSpotGridAdapter extends BaseAdapter {

	static final String TAG = "ChooseSpotGridAdapter";

    private LayoutInflater mInflater;
    private ArrayList<City> cities;
    private Context context;
    private ImageLoadingListener animateFirstListener;
    private DisplayImageOptions options;
    private ImageLoader loader;
    /** 与外部交互信息的中心 */
	private Handler handler;
	private Message msg;
	/**
	 * Position of the outer ChooseSpotAdapter row this grid belongs to; it is sent as arg1 on cell
	 * clicks.
	 */
	private int itempos;
	/**
	 * Thumbnail width and height in pixels, read from dimension resources in the constructor and
	 * applied by setBitmap.
	 */
	float iv_choosespotgrid_thumbnail_weight;
	float iv_choosespotgrid_thumbnail_height;

    /**
     * cities must be an ArrayList, since the cast throws ClassCastException otherwise. Null passes
     * the cast and gives an empty grid through getCount.
     */
    public ChooseSpotGridAdapter(Context context,Handler handler,List<City> cities,int itempos,ImageLoader loader) {
        mInflater = LayoutInflater.from(context);
        this.handler = handler;
        this.cities = (ArrayList<City>) cities;
        this.loader = loader;
        this.context = context;
        this.itempos = itempos;
        this.animateFirstListener = new AnimateFirstDisplayListener();
        options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().resetViewBeforeLoading().imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
        // getDimension returns pixels as a float already scaled for the device density.
        iv_choosespotgrid_thumbnail_weight = context.getResources().getDimension(R.dimen.iv_choosespotgrid_thumbnail_weight);
    	iv_choosespotgrid_thumbnail_height = context.getResources().getDimension(R.dimen.iv_choosespotgrid_thumbnail_height);
    	int photoW = CommonUtils.dip2px(context, 162f);
    	int photoH = CommonUtils.dip2px(context, 138f);
    	LogUtil.i(TAG, "ChooseSpotGridAdapter|iv_choosespotgrid_thumbnail_weight|" + iv_choosespotgrid_thumbnail_weight + "|iv_choosespotgrid_thumbnail_height|" + iv_choosespotgrid_thumbnail_height);
    	LogUtil.i(TAG, "ChooseSpotGridAdapter|photoW|"+photoW+"|photoH|"+photoH);
    }
    
    /**
     * Replaces the cities and the outer row position without notifying the grid, so the caller
     * must call notifyDataSetChanged for the cells to redraw.
     */
    public void setData(List<City> cities,int itempos) {
    	this.cities = (ArrayList<City>) cities;
    	this.itempos = itempos;
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; the City for a cell is read from cities in getView
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// position must be below cities.size(); getCount bounds it the same way.
		City city = cities.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_choosespotgrid, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // The listener and options are shared by every cell of this adapter. A thumbnail URI that
        // has faded in once is set directly when any cell of this adapter loads it again.
        loader.displayImage(city.getThumbnail(), holder.iv_choosespotgrid_thumbnail, options, animateFirstListener);
        holder.tv_choosespotgrid_name.setText(city.getName());
        holder.tv_choosespotgrid_englishname.setText(city.getEnglishName());
        // Rebound each time so that recycled cells report their current position.
        // Constants.MSG_CHOOSESPOTGRID_ITEM_CLICK carries itempos in arg1 and the cell position in
        // arg2; for example, the third city of the second row sends arg1 = 1 and arg2 = 2.
        holder.rl_choosespotgrid_frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(Constants.MSG_CHOOSESPOTGRID_ITEM_CLICK, itempos, position);
			}
		});
        return convertView;
    }
	
    // 重新设置图的大小以及位置
    public void setBitmap(ImageView imageView,int screenWidth){
    	// The parent must be a RelativeLayout because of this cast. The float dimensions are
    	// truncated to int, so 240.75 px becomes 240, and the image is cropped to fill that box.
    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
    	CommonUtils.getScreenSize();
    	CommonUtils.dip2px(context, iv_choosespotgrid_thumbnail_weight);
    	CommonUtils.dip2px(context, iv_choosespotgrid_thumbnail_height);
    	imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	layoutParams.height = (int) iv_choosespotgrid_thumbnail_height;
    	layoutParams.width = (int) iv_choosespotgrid_thumbnail_weight;
    	imageView.setLayoutParams(layoutParams);
    }
    
    // 重新设置图的大小以及位置
    public void setBitmap(ImageView imageView,int screenWidth,Bitmap loadedImage){
    	// Gives the same size as the two-argument form; loadedImage does not affect it.
    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
    	CommonUtils.getScreenSize();
    	CommonUtils.dip2px(context, iv_choosespotgrid_thumbnail_weight);
    	CommonUtils.dip2px(context, iv_choosespotgrid_thumbnail_height);
    	imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	layoutParams.height = (int) iv_choosespotgrid_thumbnail_height;
    	layoutParams.width = (int) iv_choosespotgrid_thumbnail_weight;
    	imageView.setLayoutParams(layoutParams);
    }
    
    public static final class ViewHolder {
    	@InjectView(R.id.tv_choosespotgrid_name)
    	TextView tv_choosespotgrid_name;
        @InjectView(R.id.rl_choosespotgrid_frame)
        RelativeLayout rl_choosespotgrid_frame;
        @InjectView(R.id.iv_choosespotgrid_thumbnail)
        RoundImageView2 iv_choosespotgrid_thumbnail;
        @InjectView(R.id.tv_choosespotgrid_englishname)
        TextView tv_choosespotgrid_englishname;

        ViewHolder(View view) {
            ButterKnife.inject(this,view);
        }
    }
    
    /**
     * Created once per adapter. Because ChooseSpotAdapter builds a new grid adapter on every row
     * bind, the record of shown URIs starts empty for each new grid adapter.
     */
    public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			setBitmap(imageView, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Checked before recording, so only the first completed load of a URI in this
				// listener fades in over 500 ms; later loads set the bitmap at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				setBitmap(imageView, CommonUtils.getScreenSize()[0],loadedImage);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				} else
					imageView.setImageBitmap(loadedImage);
			}
		}

	}

	/** 发送消息封装 */
	private void sendMessage(int what, int position) {
		// Puts a single position in arg1 and leaves arg2 at the zero that obtain gives it.
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = position;
		handler.sendMessage(msg);
	}
	
	/** 发送消息封装 */
	private void sendMessage(int what, int itempos, int curpos) {
		// Used for cell clicks. The outer row position goes in arg1 and the cell position in arg2,
		// so the receiver needs both to find the City.
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = itempos;
		msg.arg2 = curpos;
		handler.sendMessage(msg);
	}

	/** 发送消息封装 */
	private void sendMessage(int what, Spot spot) {
		// Carries the Spot in obj and leaves arg1 and arg2 at zero.
		msg = Message.obtain();
		msg.what = what;
		msg.obj = spot;
		handler.sendMessage(msg);
	}

}

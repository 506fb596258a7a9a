/*
 * Backs a list in which each row shows one Spot's name above a nested grid of its cities. spots
 * and citiesArr run in parallel: row n reads spots.get(n) and citiesArr.get(n), and getView hands
 * that city list to a fresh ChooseSpotGridAdapter together with n. Clicks are not handled here:
 * tapping a row frame posts a Message to the shared Handler, and the nested grid posts its own
 * messages to that same Handler. AnimateFirstDisplayListener sizes image views to a 60 dp square
 * through setBitmap and fades an image in only the first time its URI is shown.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.City;
import cn.beldevan.nilai.model.Spot;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.view.ScrollGridView;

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
public final class ChooseSpotAdapter extends BaseAdapter {

	static final String TAG = "ChooseSpotAdapter";

    private LayoutInflater mInflater;
    private List<Spot> spots;
    private List<ArrayList<City>> citiesArr;
    private Context context;
    private ImageLoadingListener animateFirstListener;
    private DisplayImageOptions options;
    private ImageLoader loader;
    /** 与外部交互信息的中心 */
	private Handler handler;
	/**
	 * Holds the last Message built by sendMessage; each call replaces it with a newly obtained
	 * one.
	 */
	private Message msg;

    /**
     * citiesArr must be an ArrayList, because the cast below throws ClassCastException otherwise.
     * It must also hold at least one entry per spot, since getView indexes it by the spot
     * position.
     */
    public ChooseSpotAdapter(Context context,Handler handler,List<Spot> spots,List<ArrayList<City>> citiesArr,ImageLoader loader) {
        mInflater = LayoutInflater.from(context);
        this.handler = handler;
        this.spots = spots;
        this.citiesArr = (ArrayList<ArrayList<City>>) citiesArr;
        this.context = context;
        this.loader = loader;
        this.animateFirstListener = new AnimateFirstDisplayListener();
        // Images are cached in memory and on disc, and the view is cleared before each load.
        // Bitmaps are decoded with an integer sample size, and RGB_565 uses two bytes per pixel
        // instead of four.
        options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().resetViewBeforeLoading().imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
        LogUtil.i(TAG, "ChooseSpotAdapter|spots|" + spots + "|citiesArr|" + citiesArr);
    }
    
    /**
     * Swaps both lists under the same rules as the constructor. It does not call
     * notifyDataSetChanged, so the caller must do that for the list to redraw.
     */
    public void setData(List<Spot> spots,List<ArrayList<City>> citiesArr) {
        LogUtil.i(TAG, "setData|spots|" + spots + "|citiesArr|" + citiesArr);
    	this.spots = spots;
        this.citiesArr = (ArrayList<ArrayList<City>>) citiesArr;
    }

    @Override
    public int getCount() {
        // The row count comes from spots alone; a null spots list yields zero rows, so getView is
        // then never asked for a position.
        return spots == null ? 0 : spots.size();
    }

    @Override
    public Object getItem(int position) {
        return spots.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Spot spot = spots.get(position);
		final ArrayList<City> cities = citiesArr.get(position);
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so the view lookups run once
        // per inflated row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_choosespot, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_choosespot_name.setText(spot.getName());
        // A new grid adapter is built on every bind, recycled rows included, so the grid always
        // shows this row's cities and reports this row's position as its itempos.
        ChooseSpotGridAdapter chooseSpotGridAdapter = new ChooseSpotGridAdapter(context,handler,cities, position, loader);
        holder.gridView_choosespot.setAdapter(chooseSpotGridAdapter);
        // The listener is replaced on each bind so that a recycled row reports its current
        // position, not the one it was inflated for. A click posts message code 704 with the row
        // position in arg1.
        holder.ll_choosespot_frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(704, position);
			}
		});
        return convertView;
    }
	
    // 重新设置图的大小以及位置
    public void setBitmap(ImageView imageView,int screenWidth){
    	// The image view's parent must be a RelativeLayout, since the layout params are cast to
    	// RelativeLayout.LayoutParams. The view is then fixed to a 60 dp square converted to
    	// pixels, cropped to fill and centred horizontally.
    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
    	CommonUtils.getScreenSize();
    	int photoW = CommonUtils.dip2px(context, 60f);
    	int photoH = photoW;
    	imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	layoutParams.height = photoH;
    	layoutParams.width = photoW;
    	layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	imageView.setLayoutParams(layoutParams);
    }
    
    // 重新设置图的大小以及位置
    public void setBitmap(ImageView imageView,int screenWidth,Bitmap loadedImage){
    	// Applies the same 60 dp square as the two-argument form; loadedImage does not change the
    	// size.
    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
    	CommonUtils.getScreenSize();
    	int photoW = CommonUtils.dip2px(context, 60f);
    	int photoH = photoW;
    	imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	layoutParams.height = photoH;
    	layoutParams.width = photoW;
    	layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	imageView.setLayoutParams(layoutParams);
    }
    
    public static final class ViewHolder {
        @InjectView(R.id.tv_choosespot_name)
        TextView tv_choosespot_name;
        @InjectView(R.id.gridView_choosespot)
        ScrollGridView gridView_choosespot;
        @InjectView(R.id.ll_choosespot_frame)
        LinearLayout ll_choosespot_frame;

        ViewHolder(View view) {
            ButterKnife.inject(this,view);
        }
    }
    
    /**
     * One instance is created per adapter, so the record of shown URIs lasts as long as the
     * adapter does.
     */
    public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Synchronized so that each contains and add call on it is atomic.
		 */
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
				// The URI is checked before it is recorded, so the fade runs once per URI. For
				// example, the first completed load of a URI fades in over 500 ms and adds the
				// URI; a later load of the same URI just sets the bitmap.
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
		// Message.obtain reuses a pooled instance, which is then sent through handler; handler
		// must be non-null, or a row click throws NullPointerException.
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

}

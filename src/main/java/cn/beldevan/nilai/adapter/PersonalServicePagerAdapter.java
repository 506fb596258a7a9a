/*
 * Builds one ViewPager page per GuideService entry. Each page inflates an item layout, fills its
 * text fields from the entry and starts two loads on the shared ImageLoader: a fixed drawable URI
 * into the background view and the entry's thumbnail URI into the thumbnail view. Each load has
 * its own options and listener. The listeners resize the target view when loading starts and fade
 * a bitmap in only the first time its URI completes. Tapping a page posts its position to the
 * caller's Handler, and returning POSITION_NONE makes the pager rebuild every page when
 * notifyDataSetChanged is called.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.GuideService;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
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

public class PersonalServicePagerAdapter extends PagerAdapter {
	private static final String TAG = "PersonalServicePagerAdapter";
	private LayoutInflater mInflater;
	private Handler handler;
	/**
	 * Holds the last Message built by sendMessage; each click overwrites it.
	 */
	private Message msg;
	/**
	 * The constructor and setData cast the given List to ArrayList, so callers must pass an
	 * ArrayList or the cast throws ClassCastException.
	 */
	private ArrayList<GuideService> guideServices;
	private Context context;
	private ImageLoader loader;

	/**
	 * The thumbnail uses this listener with options; the background uses animateFirstListener1
	 * with options1.
	 */
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener1;
	private DisplayImageOptions options1;

	public PersonalServicePagerAdapter(Context context, Handler handler, List<GuideService> guideServices, ImageLoader loader) {
		this.mInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.guideServices = (ArrayList<GuideService>) guideServices;
		this.context = context;

		this.loader = loader;

		animateFirstListener = new AnimateFirstDisplayListener();
		// Shows a stub drawable while loading, caches in memory and on disc, clears the view
		// before each load, decodes at an integer sample size and uses RGB_565, which takes two
		// bytes per pixel and has no alpha.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_cityservice_loading_circle)
				.cacheInMemory().cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		animateFirstListener1 = new AnimateFirstDisplayListener1();
		// Matches options except for the stub drawable.
		options1 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading_circle).cacheInMemory()
				.cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Only swaps the list reference; pages change only after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setData(List<GuideService> guideServices) {
		this.guideServices = (ArrayList<GuideService>) guideServices;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE reports every page as removed, so the pager destroys and re-instantiates
		// all pages on notifyDataSetChanged, and each page's captured position matches the new
		// list.
		return POSITION_NONE;
	}

	@Override
	public void finishUpdate(View arg0) {

	}

	@Override
	public int getCount() {
		// The list must be non-null here.
		return guideServices.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final GuideService guideService = guideServices.get(position);
		// Inflated with attachToRoot false because the view is added to the pager explicitly
		// below.
		View view = mInflater.inflate(R.layout.item_personalservice,
				container, false);
		RelativeLayout rl_personalservicelist_frame = (RelativeLayout) view
				.findViewById(R.id.rl_personalservicelist_frame);
		RoundImageView2 iv_personalservicelist_background = (RoundImageView2) view
				.findViewById(R.id.iv_personalservicelist_background);
		TextView tv_personalservicelist_typename = (TextView) view
				.findViewById(R.id.tv_personalservicelist_typename);
		RoundImageView2 iv_personalservicelist_thumbnail = (RoundImageView2) view
				.findViewById(R.id.iv_personalservicelist_thumbnail);
		TextView tv_personalservicelist_price = (TextView) view
				.findViewById(R.id.tv_personalservicelist_price);
		TextView tv_personalservicelist_priceunit2 = (TextView) view
				.findViewById(R.id.tv_personalservicelist_priceunit2);
		TextView tv_personalservicelist_title = (TextView) view
				.findViewById(R.id.tv_personalservicelist_title);
		// The fixed drawable goes through the loader so it gets options1 and listener1, which size
		// the background to match-parent width by 256 dp.
		loader.displayImage("drawable://2130837636",
				iv_personalservicelist_background, options1,
				animateFirstListener1);
		// Concatenating with "" turns a null getter result into the text "null" instead of
		// throwing.
		tv_personalservicelist_typename
				.setText("" + guideService.getTypeName());
		loader.displayImage(guideService.getThumbnail(),
				iv_personalservicelist_thumbnail, options, animateFirstListener);
		tv_personalservicelist_price.setText(""
				+ guideService.getPrice());
		// A unit of "day" displays as "/day".
		tv_personalservicelist_priceunit2.setText("/"
				+ guideService.getPriceUnit());
		tv_personalservicelist_title
				.setText("" + guideService.getTitle());
		rl_personalservicelist_frame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is the one captured when this page was created.
				sendMessage(Constants.MSG_PERSONALSERVICE_2_GUIDESERVICEDETAIL, position);
			}
		});
		((ViewPager) container).addView(view, 0);
		// The view itself is the key object for this page, which is what isViewFromObject compares
		// against.
		return view;
	}

	/**
	 * The older View-based destroyItem overload; it removes the page the same way as the ViewGroup
	 * overload.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Reference equality works because instantiateItem returns the page view itself as its
		// key.
		return arg0 == arg1;

	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {

		// No state is saved, and restoreState ignores what it is given.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}

	/**
	 * ///////////////////bitmap setting
	 * /////////////////////////////////////////////////
	 */
	public void setBitmap(ImageView v, int bitmapWidth) {
		// The cast requires the ImageView's parent to be a RelativeLayout; otherwise it throws
		// ClassCastException.
		RelativeLayout.LayoutParams photo_para = (android.widget.RelativeLayout.LayoutParams) v
				.getLayoutParams();
		CommonUtils.getScreenSize();
		int photoW = RelativeLayout.LayoutParams.MATCH_PARENT;
		int photoH = CommonUtils.dip2px(context, 200.0F);
		// Together with the params below, the view spans the parent's width at a height from
		// dip2px of 200, and CENTER_CROP fills that box by scaling and cropping the bitmap.
		v.setScaleType(ImageView.ScaleType.CENTER_CROP); // 设置显示的类型为按比例放大居中显示
		photo_para.height = photoH;
		photo_para.width = photoW;
		v.setLayoutParams(photo_para);
	}

	/**
	 * Applies the same sizing as the two-argument overload; the listener calls it once loading
	 * completes.
	 */
	public void setBitmap(ImageView v, int bitmapWidth, Bitmap loadedImage) {
		RelativeLayout.LayoutParams photo_para = (android.widget.RelativeLayout.LayoutParams) v
				.getLayoutParams();
		CommonUtils.getScreenSize();
		int photoW = RelativeLayout.LayoutParams.MATCH_PARENT;
		int photoH = CommonUtils.dip2px(context, 200.0F);
		v.setScaleType(ImageView.ScaleType.CENTER_CROP); // 设置显示的类型为按比例放大居中显示
		photo_para.height = photoH;
		photo_para.width = photoW;
		v.setLayoutParams(photo_para);
	}

	/**
	 * Sizes the background view: match-parent width, a height from dip2px of 256, zero top margin
	 * and vertical centring in the RelativeLayout parent.
	 */
	public void setBitmap1(ImageView v, int bitmapWidth) {
		RelativeLayout.LayoutParams photo_para = (android.widget.RelativeLayout.LayoutParams) v
				.getLayoutParams();
		CommonUtils.getScreenSize();
		int photoW = RelativeLayout.LayoutParams.MATCH_PARENT;
		int photoH = CommonUtils.dip2px(context, 256.0F);
		v.setScaleType(ImageView.ScaleType.CENTER_CROP); // 设置显示的类型为按比例放大居中显示
		photo_para.height = photoH;
		photo_para.width = photoW;
		photo_para.topMargin = CommonUtils.dip2px(context, 0.0F);
		// The rule is added to the view's existing params object, so repeated calls keep setting
		// the same rule.
		photo_para.addRule(RelativeLayout.CENTER_VERTICAL);
		v.setLayoutParams(photo_para);
	}

	public void setBitmap1(ImageView v, int bitmapWidth, Bitmap loadedImage) {
		RelativeLayout.LayoutParams photo_para = (android.widget.RelativeLayout.LayoutParams) v
				.getLayoutParams();
		CommonUtils.getScreenSize();
		int photoW = RelativeLayout.LayoutParams.MATCH_PARENT;
		int photoH = CommonUtils.dip2px(context, 256.0F);
		v.setScaleType(ImageView.ScaleType.CENTER_CROP); // 设置显示的类型为按比例放大居中显示
		photo_para.height = photoH;
		photo_para.width = photoW;
		photo_para.topMargin = CommonUtils.dip2px(context, 0.0F);
		photo_para.addRule(RelativeLayout.CENTER_VERTICAL);
		v.setLayoutParams(photo_para);
	}

	/**
	 * Message.obtain takes a message from the platform pool; arg1 carries the page position, and
	 * handler must be non-null.
	 */
	private void sendMessage(int what, int position) {
		// 携带一个数据
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

	/**
	 * //////////////////imageloader setting
	 * //////////////////////////////////
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * URIs that have already faded in. The synchronized wrapper makes each contains and add
		 * call atomic, and nothing in this class removes entries.
		 */
		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView v = (ImageView) view;
			// Sizing at load start lets the stub image appear at the final page size.
			setBitmap(v, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap leaves the view as the loader set it.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The check runs before the add below, so only the first completion of a URI
				// counts as first.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				setBitmap(imageView, CommonUtils.getScreenSize()[0],
						loadedImage);
				if (firstDisplay) {
					// The first completion of a URI fades the view in over 500 ms. When a rebuilt
					// page loads the same URI again, it goes to the else branch and the bitmap is
					// set with no animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
				else {
					imageView.setImageBitmap(loadedImage);
				}
			}
		}
	}

	/**
	 * Same as AnimateFirstDisplayListener, but it sizes with setBitmap1 and keeps its own URI
	 * list, so the background drawable fades in only on its first load.
	 */
	public class AnimateFirstDisplayListener1 extends SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView v = (ImageView) view;
			setBitmap1(v, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				setBitmap1(imageView, CommonUtils.getScreenSize()[0],
						loadedImage);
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

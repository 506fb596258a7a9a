/*
 * Builds the pages of a horizontal pager from a list of Subject items. Each page shows a title, a
 * description and a thumbnail fetched through the shared ImageLoader. The pager calls
 * instantiateItem to inflate and attach a page, and destroyItem to remove it. getItemPosition
 * forces every page to be rebuilt whenever the data changes, so setData followed by
 * notifyDataSetChanged shows the new list. A tap on a page becomes a Handler message carrying the
 * page index, and an inner listener sizes each ImageView while it loads and again once the bitmap
 * arrives.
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
import cn.beldevan.nilai.model.Subject;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;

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
 * 首页：头条ViewPager适配器
 * 
 */
public class SubjectPagerAdapter extends PagerAdapter {

	private static final String TAG = "SubjectPagerAdapter";
	private ArrayList<Subject> subjects;
	private LayoutInflater mInflater;
	private Handler handler;
	/**
	 * Holds only the most recent message built by sendMessage; it is replaced on every call.
	 */
	private Message msg;
	private ImageLoader imageLoader;
	private Context context;
	/**
	 * Shared by every page: it shows the loading drawable until the bitmap arrives, caches in
	 * memory and on disc, clears the view before loading, and decodes as RGB_565 with integer
	 * subsampling.
	 */
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	public SubjectPagerAdapter(Context context, Handler handler,
			List<Subject> subjects, ImageLoader imageLoader) {
		this.mInflater = LayoutInflater.from(context);
		this.handler = handler;
		// The cast requires callers to pass an ArrayList, since any other List type throws
		// ClassCastException here; the list is kept by reference.
		this.subjects = (ArrayList<Subject>) subjects;
		this.imageLoader = imageLoader;
		this.context = context;

		this.animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading_circle)
				.cacheInMemory()
				.cacheOnDisc()
				.resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Only swaps the reference, so the caller must call notifyDataSetChanged afterwards for the
	 * pager to rebuild its pages.
	 */
	public void setData(List<Subject> subjects) {
		this.subjects = (ArrayList<Subject>) subjects;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager treat every existing page as gone after
		// notifyDataSetChanged, so all pages are destroyed and reinflated from the current list
		// instead of keeping stale views.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		// There is no null check here, so subjects must be non-null whenever the pager asks for
		// the count.
		return subjects.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, final int position) {

		Subject subject = new Subject();
		subject = subjects.get(position);
		LogUtil.i(TAG, "instantiateItem|subject|" + subject);

		// Inflated with attachToRoot false so the container's layout params apply, while the view
		// itself is added by hand below.
		View imageLayout = mInflater.inflate(R.layout.item_subjectpager, view,
				false);

		final RelativeLayout rl_subjectpager_frame = (RelativeLayout) imageLayout
				.findViewById(R.id.rl_subjectpager_frame);

		final ImageView iv_subjectpager_img = (ImageView) imageLayout
				.findViewById(R.id.iv_subjectpager_img);

		TextView tv_subjectpager_title = (TextView) imageLayout
				.findViewById(R.id.tv_subjectpager_title);
		TextView tv_subjectpager_description = (TextView) imageLayout
				.findViewById(R.id.tv_subjectpager_description);

		tv_subjectpager_title.setText(subject.getTitle());
		tv_subjectpager_description.setText(subject.getDescription());

		this.imageLoader.displayImage(subject.getThumbnail(),
				iv_subjectpager_img, options, animateFirstListener);

		// position is fixed when the page is built; because every page is rebuilt on a data
		// change, it names the index in the list that produced this page.
		rl_subjectpager_frame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "Main_header_ads_1_4");
				// The receiving Handler gets what = MSG_SPOTMAJOR_ITEM_SUBJECTCLICK and arg1 =
				// page index, for example 2 for the third subject.
				sendMessage(Constants.MSG_SPOTMAJOR_ITEM_SUBJECTCLICK, position);

			}

		});

		((ViewPager) view).addView(imageLayout, 0);
		// The page view itself is the key object handed back to the pager, which is why
		// isViewFromObject compares by identity and destroyItem casts the object straight back to
		// a View.
		return imageLayout;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	public class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Gains one entry for each distinct URI that loads a non-null bitmap and is never cleared,
		 * so it lasts as long as this adapter; the synchronized wrapper makes each contains and
		 * add call atomic.
		 */
		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			final ImageView imageView = (ImageView) view;
			// Gives the view its placeholder size before any bitmap is known.
			setBitmap(imageView);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap leaves the view at the placeholder size set in onLoadingStarted.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				setBitmap(imageView, loadedImage);
				if (firstDisplay) {
					// The fade runs only the first time a URI is shown, here over 10 ms; later
					// loads of the same URI set the bitmap with no animation.
					FadeInBitmapDisplayer.animate(imageView, 10);
					displayedImages.add(imageUri);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
			}
		}

	}

	public void setBitmap(ImageView imageView) {
		// The cast requires the ImageView's parent in item_subjectpager to be a RelativeLayout,
		// otherwise a ClassCastException is thrown.
		RelativeLayout.LayoutParams ll = (android.widget.RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		// -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so the placeholder fills the parent width
		// while its height is fixed at dip2px(context, 223).
		int photoW = -1;
		int photoH = CommonUtils.dip2px(context, 223);

		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ll.height = photoH;
		ll.width = photoW;

		imageView.setLayoutParams(ll);
	}

	public void setBitmap(ImageView imageView, Bitmap loadedImage) {
		RelativeLayout.LayoutParams ll = (android.widget.RelativeLayout.LayoutParams) imageView
				.getLayoutParams();

		int scrwidth = (CommonUtils.getScreenSize())[0];
		int width = loadedImage.getWidth();
		int height = loadedImage.getHeight();
		// The target width is the first entry of CommonUtils.getScreenSize() less dip2px(context,
		// 0). The height is what CommonUtils.getViewHeight returns for that width and the bitmap's
		// own width and height.
		int photoW = scrwidth - CommonUtils.dip2px(context, 0);
		int photoH = CommonUtils.getViewHeight(photoW, width, height);

		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ll.height = photoH;
		ll.width = photoW;

		imageView.setLayoutParams(ll);
	}

	private void sendMessage(int msgWhat, int msgArg1) {

		// Message.obtain takes a message from the global pool; once it is sent, the Handler's
		// looper dispatches and recycles it.
		msg = Message.obtain();
		msg.what = msgWhat;
		msg.arg1 = msgArg1;

		handler.sendMessage(msg);
	}

}

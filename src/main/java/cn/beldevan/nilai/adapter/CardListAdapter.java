/*
 * Supplies an AdapterView with card rows. Each row shows a card's thumbnail, a shared cover image,
 * the title and description, and up to five circular guide logos taken from the guides list at the
 * same position. getView recycles row views through ViewHolder, switches sections on and off by
 * card type, starts asynchronous loads through the shared ImageLoader, and wires click listeners
 * that post Messages to the supplied Handler. The loading listeners resize each target ImageView
 * through the setBitmap family when a load starts and when it completes, and fade the view in the
 * first time a URI completes. cards and guidesList are parallel lists indexed by row position.
 */
package cn.beldevan.nilai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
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
import cn.beldevan.nilai.model.Card;
import cn.beldevan.nilai.model.Guide;
import cn.beldevan.nilai.model.Spot;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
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

/**
 * 
 * CardListAdapter<br/>
 * 卡片列表适配器
 * 
 */
@SuppressLint("ResourceAsColor")
public final class CardListAdapter extends BaseAdapter {

	static final String TAG = "CardListAdapter";

	/**
	 * Photo height in dp used by setBitmap. It is static, so all adapter instances share it, and
	 * the last constructor to run sets it for all of them.
	 */
	public static int photoHdp = 308;
	
	private Context context;
	private int densityDpi;
	
	private LayoutInflater mInflater;
	/**
	 * Parallel to guidesList: row n shows cards.get(n) together with guidesList.get(n).
	 */
	private ArrayList<Card> cards;
	private List<ArrayList<Guide>> guidesList;

	private RecommendGuideListAdapter recommendGuideListAdapter;
	private Handler handler;
	/**
	 * Holds the most recently sent Message; each sendMessage overwrites it with a new
	 * Message.obtain() result before posting.
	 */
	private Message msg;

	private ImageLoader loader;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	
	private DisplayImageOptions options0;
	private ImageLoadingListener animateFirstListener0;
	/**
	 * Side length in dp of the square guide logos sized by setBitmap1 to setBitmap5; every density
	 * branch sets it to 40.
	 */
	private int circleRadius;

	/**
	 * One listener per guide logo slot (listener 1 for slot 0 through listener 5 for slot 4), so
	 * each slot keeps its own record of the URIs it has already faded in.
	 */
	private ImageLoadingListener animateFirstListener1;
	private ImageLoadingListener animateFirstListener2;
	private ImageLoadingListener animateFirstListener3;
	private ImageLoadingListener animateFirstListener4;
	private ImageLoadingListener animateFirstListener5;

	private DisplayImageOptions options1;
	
	/**
	 * Both lists must really be ArrayLists, because they are cast; any other List implementation
	 * throws ClassCastException here. The lists are kept by reference, so later changes to them
	 * show up the next time getView runs.
	 */
	public CardListAdapter(Context context, Handler handler,
			List<Card> list, List<ArrayList<Guide>> guidesList,
			int densityDpi, ImageLoader loader) {
		this.mInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.cards = (ArrayList<Card>) list;
		this.guidesList = (ArrayList<ArrayList<Guide>>) guidesList;
		this.densityDpi = densityDpi;
		this.context = context;
		this.loader = loader;
		// Low, medium and high densities give photoHdp 274; xhigh, xxhigh and any density without
		// a case give 308. For example, DENSITY_TV falls to the default and gets 308.
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			photoHdp = 274;
			circleRadius = 40;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			photoHdp = 274;
			circleRadius = 40;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			photoHdp = 274;
			circleRadius = 40;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			photoHdp = 308;
			circleRadius = 40;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			photoHdp = 308;
			circleRadius = 40;
			break;
		default:
			photoHdp = 308;
			circleRadius = 40;
			break;
		}
		animateFirstListener = new AnimateFirstDisplayListener();
		// While an image loads, the bg_loading stub is shown. Results are cached in memory and on
		// disc. The view is reset before each load, so a recycled row shows the stub rather than
		// the previous card's image. IN_SAMPLE_INT decodes at an integer subsampling factor, and
		// RGB_565 stores two bytes per pixel with no alpha.
		this.options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading).cacheInMemory()
				.cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		animateFirstListener0 = new AnimateFirstDisplayListener0();
		// Configured with the same settings as options.
		this.options0 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading).cacheInMemory()
				.cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		this.animateFirstListener1 = new AnimateFirstDisplayListener1();
		this.animateFirstListener2 = new AnimateFirstDisplayListener2();
		this.animateFirstListener3 = new AnimateFirstDisplayListener3();
		this.animateFirstListener4 = new AnimateFirstDisplayListener4();
		this.animateFirstListener5 = new AnimateFirstDisplayListener5();

		// Options for the guide logos, also with the same settings as options.
		this.options1 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading).cacheInMemory()
				.cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Replaces both lists together so their positions stay aligned. The same ArrayList cast rule
	 * applies as in the constructor. Nothing here notifies the view, so the caller must call
	 * notifyDataSetChanged for the list to redraw.
	 */
	public void setData(List<Card> list,
			List<ArrayList<Guide>> guidesList) {
		this.cards = (ArrayList<Card>) list;
		this.guidesList = (ArrayList<ArrayList<Guide>>) guidesList;
	}

	@Override
	public int getCount() {
		// A null cards list counts as empty. guidesList is not checked here, so it must hold at
		// least getCount() entries, or getView throws IndexOutOfBoundsException.
		return cards == null ? 0 : cards.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed as items: callers get null here and id 0 below, and instead
		// identify a row by the position carried in the Handler messages.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The fresh Card and list are replaced at once by the entries at position. guides may be
		// null, and the guide section below treats null like an empty list.
		Card card = new Card();
		List<Guide> guides = new ArrayList<Guide>();
		card = cards.get(position);
		guides = guidesList.get(position);
		Log.i(TAG, "getView|card|" + card);
		Log.i(TAG, "getView|cards|" + cards);
		final ViewHolder holder;
		// A recycled convertView already carries its ViewHolder as its tag, so the layout is
		// inflated and the views looked up only when no view is offered.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_cardlist, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Type 1 shows only frame1. Types 2 and 4 also show the info block. Type 3 shows frame1,
		// frame2 and the info block. Any other type leaves these three views as a recycled row
		// last set them. The guides check below overwrites ll_cardlist_frame2's visibility anyway;
		// for example, a type 1 card with two guides still ends up showing frame2.
		switch (card.getType()) {
		case 1:
			holder.rl_cardlist_frame1.setVisibility(View.VISIBLE);
			holder.ll_cardlist_frame2.setVisibility(View.GONE);
			holder.rl_cardlist_info.setVisibility(View.GONE);
			break;
		case 2:
			holder.rl_cardlist_frame1.setVisibility(View.VISIBLE);
			holder.ll_cardlist_frame2.setVisibility(View.GONE);
			holder.rl_cardlist_info.setVisibility(View.VISIBLE);
			break;
		case 3:
			holder.rl_cardlist_frame1.setVisibility(View.VISIBLE);
			holder.ll_cardlist_frame2.setVisibility(View.VISIBLE);
			holder.rl_cardlist_info.setVisibility(View.VISIBLE);
			break;
		case 4:
			holder.rl_cardlist_frame1.setVisibility(View.VISIBLE);
			holder.ll_cardlist_frame2.setVisibility(View.GONE);
			holder.rl_cardlist_info.setVisibility(View.VISIBLE);
			break;
		default:

			break;
		}
		// All three containers post the same MSG_CARDLIST_ITEM_CLICK with arg1 = position. New
		// listeners are set on every bind, so a recycled row reports its current position and not
		// the one it was created for.
		holder.rl_cardlist_frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(Constants.MSG_CARDLIST_ITEM_CLICK, position);
			}
		});
		holder.rl_cardlist_frame1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(Constants.MSG_CARDLIST_ITEM_CLICK, position);
			}
		});
		holder.ll_cardlist_frame2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(Constants.MSG_CARDLIST_ITEM_CLICK, position);
			}
		});
		loader.displayImage(card.getThumbnail(), holder.iv_cardlist_thumbnail,
				options, animateFirstListener);
		loader.displayImage("drawable://2130837571",
				holder.iv_cardlist_cover, options, animateFirstListener);
		// Appending an empty string turns a null title or description into the text "null" rather
		// than passing null to setText.
		holder.tv_cardlist_title.setText(card.getTitle() + "");
		holder.tv_cardlist_description.setText(card.getDescription() + "");
		// Slots 0 to 4 map to guides 0 to 4, so guides past the fifth are not shown. For example,
		// with two guides, slots 0 and 1 get logos and become visible. The containers of slots 2,
		// 3 and 4 are set GONE, which also hides their image views.
		if (guides != null && guides.size() > 0) {
			holder.ll_cardlist_frame2.setVisibility(View.VISIBLE);
			// These three lists line up by index, so slot i uses the i-th image view, the i-th
			// container and the i-th listener.
			ArrayList<CircleImageView> circleImageViews = new ArrayList<CircleImageView>();
			circleImageViews.add(holder.iv_recommendguidelist_logo1);
			circleImageViews.add(holder.iv_recommendguidelist_logo2);
			circleImageViews.add(holder.iv_recommendguidelist_logo3);
			circleImageViews.add(holder.iv_recommendguidelist_logo4);
			circleImageViews.add(holder.iv_recommendguidelist_logo5);
			ArrayList<RelativeLayout> circleRelativeLayouts = new ArrayList<RelativeLayout>();
			circleRelativeLayouts.add(holder.rl_recommendguidelist_logo1);
			circleRelativeLayouts.add(holder.rl_recommendguidelist_logo2);
			circleRelativeLayouts.add(holder.rl_recommendguidelist_logo3);
			circleRelativeLayouts.add(holder.rl_recommendguidelist_logo4);
			circleRelativeLayouts.add(holder.rl_recommendguidelist_logo5);
			ArrayList<ImageLoadingListener> imageLoadingListeners = new ArrayList<ImageLoadingListener>();
			imageLoadingListeners.add(animateFirstListener1);
			imageLoadingListeners.add(animateFirstListener2);
			imageLoadingListeners.add(animateFirstListener3);
			imageLoadingListeners.add(animateFirstListener4);
			imageLoadingListeners.add(animateFirstListener5);
			for (int i = 0; i < 5; i++) {
				if (i<guides.size()) {
					Guide guide = guides.get(i);
					circleImageViews.get(i).setVisibility(View.VISIBLE);
					loader.displayImage(guide.getLogo(),
							circleImageViews.get(i), 
							options1,
							imageLoadingListeners.get(i));
					circleRelativeLayouts.get(i).setVisibility(View.VISIBLE);
				}else {
					circleRelativeLayouts.get(i).setVisibility(View.GONE);
				}
			}
		} else {
			holder.ll_cardlist_frame2.setVisibility(View.GONE);
		}
		// Each logo posts MSG_RECOMMENDGUIDELIST_ITEM_CLICK with arg1 = row position and arg2 =
		// slot index 0 to 4. The slot index equals the index into that row's guides list.
		holder.iv_recommendguidelist_logo1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(Constants.MSG_RECOMMENDGUIDELIST_ITEM_CLICK, position,0);
			}
		});
		holder.iv_recommendguidelist_logo2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(Constants.MSG_RECOMMENDGUIDELIST_ITEM_CLICK, position,1);
			}
		});
		holder.iv_recommendguidelist_logo3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(Constants.MSG_RECOMMENDGUIDELIST_ITEM_CLICK, position,2);
			}
		});
		holder.iv_recommendguidelist_logo4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(Constants.MSG_RECOMMENDGUIDELIST_ITEM_CLICK, position,3);
			}
		});
		holder.iv_recommendguidelist_logo5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(Constants.MSG_RECOMMENDGUIDELIST_ITEM_CLICK, position,4);
			}
		});
		return convertView;
	}
	

	/**
	 * ButterKnife.inject fills these fields in the constructor, so every id must exist in the
	 * item_cardlist layout or construction throws.
	 */
	public static final class ViewHolder {

		@InjectView(R.id.iv_cardlist_thumbnail)
		ImageView iv_cardlist_thumbnail;
		
		@InjectView(R.id.rl_cardlist_frame)
		RelativeLayout rl_cardlist_frame;
		
		@InjectView(R.id.rl_cardlist_frame1)
		RelativeLayout rl_cardlist_frame1;
		
		@InjectView(R.id.ll_cardlist_frame2)
		LinearLayout ll_cardlist_frame2;
		
		@InjectView(R.id.rl_cardlist_info)
		RelativeLayout rl_cardlist_info;

		@InjectView(R.id.tv_cardlist_title)
		TextView tv_cardlist_title;

		@InjectView(R.id.tv_cardlist_description)
		TextView tv_cardlist_description;

		@InjectView(R.id.iv_cardlist_cover)
		ImageView iv_cardlist_cover;
		
		// RecommendGuideList
		@InjectView(R.id.rl_recommendguidelist_logo1)
		RelativeLayout rl_recommendguidelist_logo1;
		@InjectView(R.id.iv_recommendguidelist_logo1)
		CircleImageView iv_recommendguidelist_logo1;
		@InjectView(R.id.rl_recommendguidelist_logo2)
		RelativeLayout rl_recommendguidelist_logo2;
		@InjectView(R.id.iv_recommendguidelist_logo2)
		CircleImageView iv_recommendguidelist_logo2;
		@InjectView(R.id.rl_recommendguidelist_logo3)
		RelativeLayout rl_recommendguidelist_logo3;
		@InjectView(R.id.iv_recommendguidelist_logo3)
		CircleImageView iv_recommendguidelist_logo3;
		@InjectView(R.id.rl_recommendguidelist_logo4)
		RelativeLayout rl_recommendguidelist_logo4;
		@InjectView(R.id.iv_recommendguidelist_logo4)
		CircleImageView iv_recommendguidelist_logo4;
		@InjectView(R.id.rl_recommendguidelist_logo5)
		RelativeLayout rl_recommendguidelist_logo5;
		@InjectView(R.id.iv_recommendguidelist_logo5)
		CircleImageView iv_recommendguidelist_logo5;
		
		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
	
	/**
	 * Sizes a full-width photo. The width is the first value of CommonUtils.getScreenSize() minus
	 * the zero padding converted by dip2px, and the height is dip2px(photoHdp). FIT_XY then
	 * stretches the image to that box whatever its aspect ratio. The view's parent must be a
	 * RelativeLayout, because its layout params are cast.
	 */
	public void setBitmap(ImageView iv_image, int screenWidth) {
		// 获取ImageView上的布局参数
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_image.getLayoutParams();

		// 设置宽高
		int paddingLeft = 0;
		int paddingRight = 0;

		int photoW = CommonUtils.getScreenSize()[0]
				- CommonUtils.dip2px(context, paddingLeft + paddingRight);
		int photoH = CommonUtils.dip2px(context, photoHdp);

		iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
		params.height = photoH;
		params.width = photoW;

		// 对ImageView设置布局参数以调整大小
		iv_image.setLayoutParams(params);
	}

	/**
	 * Applies the same sizing as the two-argument setBitmap. The bitmap is read only for the width
	 * and height in the log line, so it must be non-null; the listener checks this before calling.
	 */
	public void setBitmap(ImageView iv_image, int screenWidth, Bitmap bitmap) {
		// 获取ImageView上的布局参数
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_image
				.getLayoutParams();

		// 设置宽高
		int paddingLeft = 0;
		int paddingRight = 0;

		int photoW = CommonUtils.getScreenSize()[0]
				- CommonUtils.dip2px(context, paddingLeft + paddingRight);
		int photoH = CommonUtils.dip2px(context, photoHdp);

		Log.i(TAG, "setBitmap|bitmap.getWidth()|" + bitmap.getWidth()
				+ "|bitmap.getHeight()|" + bitmap.getHeight());
		Log.i(TAG, "setBitmap|photoW|" + photoW + "|photoH|" + photoH);

		iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
		params.height = photoH;
		params.width = photoW;

		// 对ImageView设置布局参数以调整大小
		iv_image.setLayoutParams(params);
	}
	
	/**
	 * Lets the view take its image's own size (WRAP_CONTENT both ways) with CENTER_CROP scaling;
	 * no screen or density value is used. The parent must be a RelativeLayout.
	 */
	public void setBitmap0(ImageView iv_image, int screenWidth) {
		// 获取ImageView上的布局参数
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_image
				.getLayoutParams();

		// 设置宽高
		int photoW = RelativeLayout.LayoutParams.WRAP_CONTENT;
		int photoH = RelativeLayout.LayoutParams.WRAP_CONTENT;

		iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoW;

		// 对ImageView设置布局参数以调整大小
		iv_image.setLayoutParams(params);
	}

	/**
	 * Same effect as the two-argument setBitmap0.
	 */
	public void setBitmap0(ImageView iv_image, int screenWidth, Bitmap bitmap) {
		// 获取ImageView上的布局参数
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_image
				.getLayoutParams();

		// 设置宽高
		int photoW = RelativeLayout.LayoutParams.WRAP_CONTENT;
		int photoH = RelativeLayout.LayoutParams.WRAP_CONTENT;

		iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoW;

		// 对ImageView设置布局参数以调整大小
		iv_image.setLayoutParams(params);
	}
	
	
	/**
	 * Makes the view a square of dip2px(circleRadius), that is 40 dp, on each side, centred
	 * vertically in its RelativeLayout parent, with CENTER_CROP filling the square. addRule works
	 * on the view's existing params, so repeated calls just set the same rule again.
	 */
	public void setBitmap1(ImageView iv_image, int screenWidth) {
		// 获取ImageView上的布局参数
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_image
				.getLayoutParams();

		// 设置宽高
		CommonUtils.getScreenSize();

		int photoW = CommonUtils.dip2px(context, circleRadius);

		int photoH = photoW;

		iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoW;

		params.addRule(RelativeLayout.CENTER_VERTICAL);

		// 对ImageView设置布局参数以调整大小
		iv_image.setLayoutParams(params);
	}
	
	/**
	 * Same square, vertically centred sizing as setBitmap1; used by the slot 1 listener.
	 */
	public void setBitmap2(ImageView iv_image, int screenWidth) {
		// 获取ImageView上的布局参数
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_image
				.getLayoutParams();

		// 设置宽高
		CommonUtils.getScreenSize();

		int photoW = CommonUtils.dip2px(context, circleRadius);

		int photoH = photoW;

		iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoW;

		params.addRule(RelativeLayout.CENTER_VERTICAL);

		// 对ImageView设置布局参数以调整大小
		iv_image.setLayoutParams(params);
	}
	
	/**
	 * Same sizing as setBitmap1; used by the slot 2 listener.
	 */
	public void setBitmap3(ImageView iv_image, int screenWidth) {
		// 获取ImageView上的布局参数
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_image
				.getLayoutParams();

		// 设置宽高
		CommonUtils.getScreenSize();

		int photoW = CommonUtils.dip2px(context, circleRadius);

		int photoH = photoW;

		iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoW;

		params.addRule(RelativeLayout.CENTER_VERTICAL);

		// 对ImageView设置布局参数以调整大小
		iv_image.setLayoutParams(params);
	}
	
	/**
	 * Same sizing as setBitmap1; used by the slot 3 listener.
	 */
	public void setBitmap4(ImageView iv_image, int screenWidth) {
		// 获取ImageView上的布局参数
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_image
				.getLayoutParams();

		// 设置宽高
		CommonUtils.getScreenSize();

		int photoW = CommonUtils.dip2px(context, circleRadius);

		int photoH = photoW;

		iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoW;

		params.addRule(RelativeLayout.CENTER_VERTICAL);

		// 对ImageView设置布局参数以调整大小
		iv_image.setLayoutParams(params);
	}
	
	/**
	 * Same sizing as setBitmap1; used by the slot 4 listener.
	 */
	public void setBitmap5(ImageView iv_image, int screenWidth) {
		// 获取ImageView上的布局参数
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_image
				.getLayoutParams();

		// 设置宽高
		CommonUtils.getScreenSize();

		int photoW = CommonUtils.dip2px(context, circleRadius);

		int photoH = photoW;

		iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoW;

		params.addRule(RelativeLayout.CENTER_VERTICAL);

		// 对ImageView设置布局参数以调整大小
		iv_image.setLayoutParams(params);
	}
	
	/**
	 * One instance serves every row's thumbnail and cover loads, so displayedImages collects each
	 * distinct URI completed through it for the adapter's lifetime. The list is synchronized, so
	 * contains and add calls from separate callbacks are serialized.
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);

			ImageView imageView = (ImageView) view;
			// Sizing as soon as loading starts gives the view its final box before the bitmap
			// arrives, so the stub image appears at that size.
			setBitmap(imageView, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap leaves the view as the loader left it.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);

				setBitmap(imageView, CommonUtils.getScreenSize()[0],
						loadedImage);

				// The first completion of a URI fades the view in over 500 ms and records the URI.
				// Later completions, such as a recycled row showing the same image again, set the
				// bitmap with no animation.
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
	 * Behaves like AnimateFirstDisplayListener but sizes through setBitmap0, giving wrap-content
	 * with centre-crop, and keeps its own displayedImages.
	 */
	public class AnimateFirstDisplayListener0 extends SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);

			ImageView imageView = (ImageView) view;
			setBitmap0(imageView, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);

				setBitmap0(imageView, CommonUtils.getScreenSize()[0],
						loadedImage);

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
	 * Listener for guide slot 0. It sizes the logo through setBitmap1 both on start and on
	 * completion, so the loaded bitmap plays no part in sizing. It fades in only the first time a
	 * URI completes in this slot.
	 */
	public class AnimateFirstDisplayListener1 extends SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);

			ImageView imageView = (ImageView) view;
			setBitmap1(imageView, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);

				setBitmap1(imageView, CommonUtils.getScreenSize()[0]);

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
	 * Listener for guide slot 1; it works like AnimateFirstDisplayListener1 but uses setBitmap2
	 * and its own displayedImages, so a logo already faded in slot 0 still fades the first time it
	 * appears here.
	 */
	public class AnimateFirstDisplayListener2 extends SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);

			ImageView imageView = (ImageView) view;
			setBitmap2(imageView, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);

				setBitmap2(imageView, CommonUtils.getScreenSize()[0]);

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
	 * Listener for guide slot 2; same as the slot 0 listener but sizes through setBitmap3 and
	 * keeps its own URI record.
	 */
	public class AnimateFirstDisplayListener3 extends SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);

			ImageView imageView = (ImageView) view;
			setBitmap3(imageView, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);

				setBitmap3(imageView, CommonUtils.getScreenSize()[0]);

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
	 * Listener for guide slot 3; same as the slot 0 listener but sizes through setBitmap4 and
	 * keeps its own URI record.
	 */
	public class AnimateFirstDisplayListener4 extends SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);

			ImageView imageView = (ImageView) view;
			setBitmap4(imageView, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);

				setBitmap4(imageView, CommonUtils.getScreenSize()[0]);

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
	 * Listener for guide slot 4; same as the slot 0 listener but sizes through setBitmap5 and
	 * keeps its own URI record.
	 */
	public class AnimateFirstDisplayListener5 extends SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);

			ImageView imageView = (ImageView) view;
			setBitmap5(imageView, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);

				setBitmap5(imageView, CommonUtils.getScreenSize()[0]);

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
	 * Posts a row click with arg1 set to the row position. Message.obtain takes a Message from the
	 * shared pool, and the Handler owns it once it is sent; msg only keeps a reference to the last
	 * one.
	 */
	private void sendMessage(int what, int position) {
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

	/**
	 * Carries a Spot in obj alongside the position in arg1.
	 */
	private void sendMessage(int what, Spot spot, int position) {
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = position;
		msg.obj = spot;
		handler.sendMessage(msg);
	}
	
	/**
	 * Sets only what and the Spot; arg1 and arg2 keep the zero values of a freshly obtained
	 * Message.
	 */
	private void sendMessage(int what, Spot spot) {
		msg = Message.obtain();
		msg.what = what;
		msg.obj = spot;
		handler.sendMessage(msg);
	}

	/**
	 * Used by the guide logo clicks: arg1 is the card's row position and arg2 is the guide's index
	 * within that row's guides list.
	 */
	private void sendMessage(int what, int spotpos, int guidepos) {
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = spotpos;
		msg.arg2 = guidepos;
		handler.sendMessage(msg);
	}

}

/*
 * Supplies list rows for either guides or guide services; a single viewType value chooses the row
 * kind for the whole list, with 0 for guide rows and 1 for service rows. getView inflates the
 * matching layout only when no recycled view is given and keeps the bound ViewHolder in the view's
 * tag. It then fills text and visibility from the model object, starts image loads through the
 * shared ImageLoader with one options and listener pair per image kind, and wires clicks that post
 * Handler messages carrying the row position. The audio controls of guide rows are driven by
 * Constants.audioId together with the isPlaying and isLoading flags, which are passed to the
 * constructor or to setData. Each listener resizes its ImageView when loading starts and fades an
 * image in only the first time that listener sees its URI.
 */
package cn.beldevan.nilai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.Guide;
import cn.beldevan.nilai.model.GuideService;
import cn.beldevan.nilai.model.Spot;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.view.CircleImageView;
import cn.beldevan.nilai.view.CityServiceCircleImageView;
import cn.beldevan.nilai.view.WordWrapView;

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
 * 景点详情Adapter
 **/
@SuppressLint("ResourceAsColor")
public final class SpotMajorAdapter extends BaseAdapter {

	// 定义常量
	static final String TAG = "SpotMajorAdapter";

	// 定义成员变量
	private LayoutInflater mInflater;
	/**
	 * Used to create label TextViews, to read colors, and for the dp conversions in the setBitmap
	 * methods.
	 */
	private Context context;
	/**
	 * Reused by every sendMessage call. Each call fills it with a fresh Message from
	 * Message.obtain before handing it to the handler.
	 */
	private Message msg;
	/**
	 * Holds Guide objects when viewType is 0 and GuideService objects when it is 1. getView casts
	 * each element to the class that viewType implies.
	 */
	private ArrayList<Object> objects;
	/**
	 * Returned by getViewTypeCount, so the list keeps separate recycle pools for type 0 and type 1
	 * rows.
	 */
	private int viewTypes = 2;
	/**
	 * Applied to every position by getItemViewType, so one list never mixes guide rows and service
	 * rows.
	 */
	private int viewType;
	/**
	 * Receives every click message. arg1 carries the row position and what carries one of the
	 * Constants.MSG_ values.
	 */
	private Handler handler;
	/**
	 * Audio state flags. getView treats isPlaying 1 as playing and 0 as not playing, and treats
	 * isLoading 1 as loading and 0 as idle.
	 */
	private int isPlaying = 0, isLoading = 0;
	/**
	 * The audio id whose play has already been reported to MobclickAgent. It is set on the first
	 * playing bind of that audio and cleared when Constants.audioId is "-1".
	 */
	private String reportedAudioId;
	/**
	 * Shared image loader from the caller. Each displayImage call pairs it with one of the four
	 * options and listener pairs below.
	 */
	private ImageLoader loader;

	// 加载城市服务图片配置
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	// 加载导游头像图片配置
	private DisplayImageOptions options1;
	private ImageLoadingListener animateFirstListener1;
	// 加载导游标示图片
	private DisplayImageOptions options2;
	private ImageLoadingListener animateFirstListener2;
	// 加载专业认证个人推荐事件标示图标
	private DisplayImageOptions options3;
	private ImageLoadingListener animateFirstListener3;
	private RecommendGuideListAdapter recommendGuideListAdapter;

	/**
	 * objects must actually be an ArrayList, since it is cast to one; the constructor does not
	 * copy it. The four options and listener pairs are built here once and reused for every row.
	 */
	public SpotMajorAdapter(Context context, Handler handler,
			List<Object> objects, int viewType, ImageLoader loader,
			int isPlaying, int isLoading) {
		super();
		mInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.objects = (ArrayList<Object>) objects;
		this.viewType = viewType;
		this.context = context;
		this.loader = loader;
		this.isPlaying = isPlaying;
		this.isLoading = isLoading;
		animateFirstListener = new AnimateFirstDisplayListener();
		// DisplayImageOptions City_service
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_cityservice_loading_circle)
				.cacheInMemory().cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();


		// DisplayImageOptions City_service GuideIcon
		animateFirstListener1 = new AnimateFirstDisplayListener1();
		options1 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_sicon_loading_circle)
				.cacheInMemory().cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// DisplayImageOptions 导游头像 Logo
		animateFirstListener2 = new AnimateFirstDisplayListener2();
		options2 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_sicon_loading_circle)
				.cacheInMemory().cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// DisplayImageOptions 专业认证推荐 个人推荐事件标示
		animateFirstListener3 = new AnimateFirstDisplayListener3();
		// Unlike the other three pairs, this one sets no stub image. After the reset, the event
		// icon shows nothing until its image arrives.
		options3 = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	/**
	 * Replaces the list and the state flags without redrawing. The caller must call
	 * notifyDataSetChanged for the rows to rebind, and the same ArrayList requirement as in the
	 * constructor applies.
	 */
	public void setData(List<Object> objects, int viewType, int isPlaying,
			int isLoading) {
		this.objects = (ArrayList<Object>) objects;
		this.viewType = viewType;
		this.isPlaying = isPlaying;
		this.isLoading = isLoading;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return (objects == null) ? 0 : objects.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 定义有N种列表项 方法
	 */
	@Override
	public int getViewTypeCount() {
		return viewTypes;
	}

	/**
	 * 根据位置定义对应 列表项类型
	 */
	@Override
	public int getItemViewType(int position) {
		// The position is ignored. For example, with viewType 1, positions 0, 1 and 2 all report
		// type 1.
		int viewType = this.viewType;

		return viewType;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// position must lie within objects, since get is called without a bounds check.
		final Object object = objects.get(position);
		int type = getItemViewType(position);
		ViewHolder holder;
		// Inflation only happens when the list has no recycled view of this type to offer.
		// Otherwise the holder stored in the tag is reused, which saves both inflation and the
		// view lookups.
		if (convertView == null) {
			switch (type) {
			case 0:
				// Inflated without a parent, so the list attaches the returned view itself.
				convertView = mInflater.inflate(R.layout.item_spotmajor_guide,
						null);
				break;
			case 1:
				convertView = mInflater.inflate(
						R.layout.item_spotmajor_guideservice, null);
				break;

			default:
				break;
			}
			// The type must be 0 or 1; any other value leaves no layout to bind.
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// The list only hands back a convertView of the same view type, so the tag is a holder
			// built from the matching layout.
			holder = (ViewHolder) convertView.getTag();
		}

		if (type == 0) {
			Guide guide = (Guide) object;
			// The logo uses options2 and listener 2, which size the view through setBitmap2 when
			// loading starts.
			loader.displayImage(guide.getLogo(), holder.iv_spotmajor_logo,
					options2, animateFirstListener2);
			holder.tv_spotmajor_name.setText(guide.getName());

			// Gender code "1" shows the male icon and "2" the female icon. Any other value hides
			// the icon, so a recycled row never keeps a previous guide's icon.
			if (guide.getGender().equals("1")) {
				holder.iv_spotmajor_gender
						.setBackgroundResource(R.drawable.i_spotmajor_male);
				holder.iv_spotmajor_gender.setVisibility(View.VISIBLE);
			} else {
				if (guide.getGender().equals("2")) {
					holder.iv_spotmajor_gender
							.setBackgroundResource(R.drawable.i_spotmajor_female);
					holder.iv_spotmajor_gender.setVisibility(View.VISIBLE);
				} else {
					holder.iv_spotmajor_gender.setVisibility(View.GONE);
				}
			}
			// The event icon uses options3, whose listener sets the view's size to WRAP_CONTENT
			// when loading starts.
			loader.displayImage(guide.getEventIcon(),
					holder.iv_spotmajor_eventicon, options3,
					animateFirstListener3);

			// This view shows the car field and is hidden when the car field is empty.
			if (TextUtils.isEmpty(guide.getCar())) {
				holder.tv_spotmajor_guide_attri2.setVisibility(View.GONE);
			} else {
				holder.tv_spotmajor_guide_attri2.setVisibility(View.VISIBLE);
				holder.tv_spotmajor_guide_attri2
						.setText(guide.getCar());
			}
			// Same pattern as above: the view shows the service scope and is hidden when it is
			// empty.
			if (TextUtils.isEmpty(guide.getServiceScope())) {
				holder.tv_spotmajor_attri3.setVisibility(View.GONE);
			} else {
				holder.tv_spotmajor_attri3.setVisibility(View.VISIBLE);
				holder.tv_spotmajor_attri3
						.setText(guide.getServiceScope());
			}
			if (TextUtils.isEmpty(guide.getLabel())) {
				holder.wordwrap_spotmajor_attri4.setVisibility(View.GONE);
			} else {
				holder.wordwrap_spotmajor_attri4.setVisibility(View.VISIBLE);
				// Label text is split on commas, and each part becomes one styled TextView. For
				// example, "a,b" yields two labels, and an empty segment such as "a,,b" still
				// yields an empty TextView.
				String[] labels=guide.getLabel().split(",");
				// Clearing first matters because the holder may come from a recycled row that
				// already carries another guide's labels.
				holder.wordwrap_spotmajor_attri4.removeAllViews();
				for (int i = 0; i < labels.length; i++) {
					final TextView tv_personallabel = new TextView(context);
					tv_personallabel.setText(labels[i]);
					tv_personallabel
							.setBackgroundResource(R.drawable.bg_spotmajor_attri4_label);
					tv_personallabel.setTextColor(context.getResources()
							.getColor(R.color.custom_selected));
					tv_personallabel.setTextSize(14.0f);
					tv_personallabel.setGravity(Gravity.CENTER);
					holder.wordwrap_spotmajor_attri4.addView(tv_personallabel);
				}
			}
			if (TextUtils.isEmpty(guide.getRecommend())) {
				holder.tv_spotmajor_attri5.setVisibility(View.GONE);
			} else {
				holder.tv_spotmajor_attri5.setVisibility(View.VISIBLE);
				holder.tv_spotmajor_attri5
						.setText(guide.getRecommend());
			}
			// Every branch below sets the play icon and the progress bar explicitly, because a
			// recycled row may still show another row's playing or loading state.
			if (TextUtils.isEmpty(guide.getAudio())) {
				holder.rl_spotmajor_play.setVisibility(View.GONE);
			} else {
				holder.rl_spotmajor_play.setVisibility(View.VISIBLE);
				// When Constants.audioId is "-1", the last else below runs: every row shows the
				// play icon and reportedAudioId is cleared.
				if (!Constants.audioId.equals("-1")) {
					// The row is the active one only if the id taken from its audio URL equals
					// Constants.audioId. Every other row falls to the else branch and shows the
					// idle play icon.
					String audioId = getAudioId(guide
							.getAudio());
					if (Constants.audioId.equals(audioId)) {
						// isPlaying 1 shows the pause icon, isPlaying 0 chooses between the
						// loading and idle looks by isLoading, and any other value shows the idle
						// play icon.
						if (isPlaying == 1) {
							holder.iv_spotmajor_play.setVisibility(View.VISIBLE);
							holder.iv_spotmajor_play
									.setBackgroundResource(R.drawable.i_spotmajor_pause);
							holder.progressbar_spotmajor_load
									.setVisibility(View.GONE);
							// Sent once per playback, so scrolling or redrawing the list adds no
							// counts.
							if (!Constants.audioId.equals(reportedAudioId)) {
								reportedAudioId = Constants.audioId;
								MobclickAgent.onEvent(context, "AudioPlaytimes");
							}
						} else if (isPlaying == 0) {
							if (isLoading == 1) {
								holder.progressbar_spotmajor_load
										.setVisibility(View.VISIBLE);
								holder.iv_spotmajor_play
										.setBackgroundResource(R.drawable.i_spotmajor_loading);
								holder.iv_spotmajor_play
										.setVisibility(View.VISIBLE);
							}
							// If isPlaying is 0 and isLoading is neither 0 nor 1, neither block
							// runs, and the row keeps whatever icon and progress state its view
							// already had.
							if (isLoading == 0) {
								holder.iv_spotmajor_play.setVisibility(View.VISIBLE);
								holder.iv_spotmajor_play
										.setBackgroundResource(R.drawable.i_spotmajor_play);
								holder.progressbar_spotmajor_load
										.setVisibility(View.GONE);
							}
						} else {
							holder.iv_spotmajor_play.setVisibility(View.VISIBLE);
							holder.iv_spotmajor_play
									.setBackgroundResource(R.drawable.i_spotmajor_play);
							holder.progressbar_spotmajor_load
									.setVisibility(View.GONE);
						}
					} else {
						holder.iv_spotmajor_play.setVisibility(View.VISIBLE);
						holder.iv_spotmajor_play
								.setBackgroundResource(R.drawable.i_spotmajor_play);
						holder.progressbar_spotmajor_load
								.setVisibility(View.GONE);
					}
				} else {
					// Clearing this means the next time an audio matches while playing, it is
					// reported again, even if it is the same id as before.
					reportedAudioId = null;
					holder.iv_spotmajor_play.setVisibility(View.VISIBLE);
					holder.iv_spotmajor_play
							.setBackgroundResource(R.drawable.i_spotmajor_play);
					holder.progressbar_spotmajor_load
							.setVisibility(View.GONE);
				}
			}

			// Listeners are replaced on every bind, so a recycled view always posts the position
			// it is currently showing. position is final so the anonymous class can capture it.
			holder.rl_spotmajor_guide_frame.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					sendMessage(Constants.MSG_GUIDELIST_2_PERSONAL, position);
				}
			});
			// The audio tap only posts MSG_SPOTMAJOR_ITEM_AUDIOCLICK with the position. The new
			// playing or loading state reaches the rows only when the caller passes new flags
			// through setData and the list rebinds.
			holder.rl_spotmajor_play.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					sendMessage(Constants.MSG_SPOTMAJOR_ITEM_AUDIOCLICK, position);

				}
			});
		}

		if (type == 1) {
			// This cast holds only if objects contains GuideService items whenever viewType is 1.
			GuideService guideService = (GuideService) object;
			loader.displayImage(guideService.getThumbnail(),
					holder.iv_spotmajor_thumbnail, options, animateFirstListener);
			// Appending "" turns the getter's value into a String, so setText receives text. The
			// same is done for type name and title below.
			holder.tv_spotmajor_price.setText(guideService.getPrice() + "");

			loader.displayImage(guideService.getGuideLogo(),
					holder.iv_spotmajor_guidelogo, options1,
			animateFirstListener1);
			holder.tv_spotmajor_typename.setText(guideService.getTypeName()
					+ "");
			holder.tv_spotmajor_title.setText(guideService.getTitle()
					+ "");
			holder.tv_spotmajor_attri
					.setText(guideService.getGuideName());

			// An empty identity hides the whole rl_spotmajor_attri2 container, not just its
			// TextView.
			if (TextUtils.isEmpty(guideService.getIdentity())) {
				holder.rl_spotmajor_attri2.setVisibility(View.GONE);
			} else {
				holder.rl_spotmajor_attri2.setVisibility(View.VISIBLE);
				holder.tv_spotmajor_attri2.setText(guideService.getIdentity());
			}
			// The unit is prefixed with a slash; for example, a unit of "day" is shown as "/day"
			// next to the price.
			holder.tv_spotmajor_priceunit2.setText("/"
					+ guideService.getPriceUnit());
			holder.rl_spotmajor_guideservice_frame
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The frame and the guide logo post different message codes, so the
							// handler can tell a tap on the service from a tap on its guide.
							sendMessage(Constants.MSG_GUIDESERVICE_2_GUIDESERVICEDETAIL, position);
						}
					});
			holder.rl_spotmajor_guidelogo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sendMessage(Constants.MSG_GUIDESERVICE_2_PERSONAL, position);
					
				}
			});
		}

		return convertView;
	}

	/**
	 * Called from AnimateFirstDisplayListener when a thumbnail starts loading. It sets the view to
	 * the first element of CommonUtils.getScreenSize() in width and dip2px(context, 230) in
	 * height, with center cropping. The view's layout params must be RelativeLayout.LayoutParams,
	 * or the cast fails.
	 */
	public void setBitmap(ImageView imageView, int screenWidth) {
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams(); // 取控件imageView当前的布局参数
		int photoW = CommonUtils.getScreenSize()[0]
				- CommonUtils.dip2px(context, 0);
		int photoH = CommonUtils.dip2px(context, 230);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		linearParams.height = photoH;
		linearParams.width = photoW;
		imageView.setLayoutParams(linearParams);
	}

	/**
	 * Gives the same size and scale as the two-argument version; it is the call made when loading
	 * completes.
	 */
	public void setBitmap(ImageView imageView, int screenWidth, Bitmap bitmap) {
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams(); // 取控件imageView当前的布局参数
		int photoW = CommonUtils.getScreenSize()[0]
				- CommonUtils.dip2px(context, 0);
		int photoH = CommonUtils.dip2px(context, 230);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		linearParams.height = photoH;
		linearParams.width = photoW;
		imageView.setLayoutParams(linearParams);
	}

	/**
	 * Resize Logo Pic with rule
	 * 
	 * @param imageView
	 * @param screenWidth
	 */
	public void setBitmap1(ImageView imageView, int screenWidth) {

		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams(); // 取控件imageView当前的布局参数
		CommonUtils.getScreenSize();
		// The guide logo is sized as a square of dip2px(context, 52) and centered vertically
		// within its RelativeLayout parent.
		int photoW = CommonUtils.dip2px(context, 52);
		int photoH = photoW;
		imageView.setScaleType(ScaleType.CENTER_CROP);
		linearParams.height = photoH;
		linearParams.width = photoW;
		linearParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageView.setLayoutParams(linearParams);
	}

	public void setBitmap1(ImageView imageView, int screenWidth, Bitmap bitmap) {

		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams(); // 取控件imageView当前的布局参数
		CommonUtils.getScreenSize();
		int photoW = CommonUtils.dip2px(context, 52);
		int photoH = photoW;
		imageView.setScaleType(ScaleType.CENTER_CROP);
		linearParams.height = photoH;
		linearParams.width = photoW;
		linearParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageView.setLayoutParams(linearParams);
	}

	/**
	 * Resize Logo Pic with rule
	 * 
	 * @param imageView
	 * @param screenWidth
	 */
	public void setBitmap2(ImageView imageView, int screenWidth) {

		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams(); // 取控件imageView当前的布局参数
		CommonUtils.getScreenSize();
		// Same as setBitmap1, but the square side is dip2px(context, 75). It is used for the guide
		// logos in type 0 rows.
		int photoW = CommonUtils.dip2px(context, 75);
		int photoH = photoW;
		imageView.setScaleType(ScaleType.CENTER_CROP);
		linearParams.height = photoH;
		linearParams.width = photoW;
		linearParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageView.setLayoutParams(linearParams);
	}

	public void setBitmap2(ImageView imageView, int screenWidth, Bitmap bitmap) {

		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams(); // 取控件imageView当前的布局参数
		CommonUtils.getScreenSize();
		int photoW = CommonUtils.dip2px(context, 75);
		int photoH = photoW;
		imageView.setScaleType(ScaleType.CENTER_CROP);
		linearParams.height = photoH;
		linearParams.width = photoW;
		linearParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageView.setLayoutParams(linearParams);
	}
	/**
	 * Used for the event icon. Both dimensions become WRAP_CONTENT, so the icon takes the loaded
	 * image's size, and the parent must use LinearLayout.LayoutParams for the cast to hold.
	 */
	public void setBitmap3(ImageView imageView, int screenWidth) {

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView
				.getLayoutParams(); // 取控件imageView当前的布局参数
		CommonUtils.getScreenSize();
		int photoW = LinearLayout.LayoutParams.WRAP_CONTENT;
		int photoH = LinearLayout.LayoutParams.WRAP_CONTENT;
		imageView.setScaleType(ScaleType.CENTER_CROP);
		linearParams.height = photoH;
		linearParams.width = photoW;
		imageView.setLayoutParams(linearParams);
	}

	public void setBitmap3(ImageView imageView, int screenWidth, Bitmap bitmap) {

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView
				.getLayoutParams(); // 取控件imageView当前的布局参数
		CommonUtils.getScreenSize();
		int photoW = LinearLayout.LayoutParams.WRAP_CONTENT;
		int photoH = LinearLayout.LayoutParams.WRAP_CONTENT;
		imageView.setScaleType(ScaleType.CENTER_CROP);
		linearParams.height = photoH;
		linearParams.width = photoW;
		imageView.setLayoutParams(linearParams);
	}
	
	/**
	 * Takes the text between the last "/" and the last "." of the URL. For example, "a/b/123.mp3"
	 * gives index 3, "123.mp3", dot index 3, and finally "123". A null URL yields "". The last
	 * segment must contain a dot, because otherwise lastIndexOf returns -1 and substring(0, -1)
	 * throws.
	 */
	public String getAudioId(String urlStr) {
		String audioId = "";
		if (urlStr != null) {
			int index = urlStr.lastIndexOf("/");
			String audioUrlPath = urlStr.substring(index + 1);
			int index2 = audioUrlPath.lastIndexOf(".");
			audioId = audioUrlPath.substring(0, index2);
		}
		return audioId;
	}
	/**
	 * 使用Message向Handler发送消息
	 * 
	 * @param what
	 *            信息的类型
	 * @param position
	 *            位置
	 */
	private void sendMessage(int what, int position) {
		// Message.obtain takes a recycled Message from the platform pool. After sendMessage the
		// handler owns it, so its fields must not be changed afterwards.
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

	private void sendMessage(int what, Spot spot, int position) {
		msg = Message.obtain();
		msg.what = what;
		msg.arg1 = position;
		msg.obj = spot;
		handler.sendMessage(msg);
	}

	private void sendMessage(int what, Spot spot) {
		msg = Message.obtain();
		msg.what = what;
		msg.obj = spot;
		handler.sendMessage(msg);
	}
	/**
	 * One instance per adapter, shared by every thumbnail. displayedImages records which URIs this
	 * instance has already faded in, and it is a synchronized list because the loader calls back
	 * from its own threads.
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			// Sizing happens before the image arrives, so the stub image already occupies the
			// final row height.
			setBitmap(imageView, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The check is made before the add below, so only the first completion of a URI on
				// this listener gets the 500 ms fade. Later loads, for example after the row is
				// recycled, set the bitmap without animation.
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
	 * Same pattern as AnimateFirstDisplayListener, but it sizes the view with setBitmap1 and keeps
	 * its own list of displayed URIs.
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
				setBitmap1(imageView, CommonUtils.getScreenSize()[0], loadedImage);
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
	 * Same pattern, sized with setBitmap2. It serves the guide logos of type 0 rows.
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
				setBitmap2(imageView, CommonUtils.getScreenSize()[0], loadedImage);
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
	 * Same pattern, sized with setBitmap3. It serves the event icons and keeps its own list,
	 * separate from the other three listeners.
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
				setBitmap3(imageView, CommonUtils.getScreenSize()[0], loadedImage);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				} else {
					imageView.setImageBitmap(loadedImage);
				}

			}
		}
	}
	public static final class ViewHolder {
		@InjectView(R.id.tv_spotmajor_attri)
		@Optional
		TextView tv_spotmajor_attri;
		@InjectView(R.id.tv_spotmajor_name)
		@Optional
		TextView tv_spotmajor_name;
		@InjectView(R.id.iv_spotmajor_logo)
		@Optional
		CircleImageView iv_spotmajor_logo;
		@InjectView(R.id.iv_spotmajor_play)
		@Optional
		ImageView iv_spotmajor_play;
		@InjectView(R.id.iv_spotmajor_gender)
		@Optional
		ImageView iv_spotmajor_gender;
		@InjectView(R.id.iv_spotmajor_eventicon)
		@Optional
		ImageView iv_spotmajor_eventicon;
		@InjectView(R.id.tv_spotmajor_title)
		@Optional
		TextView tv_spotmajor_title;
		@InjectView(R.id.tv_spotmajor_guide_attri2)
		@Optional
		TextView tv_spotmajor_guide_attri2;
		@InjectView(R.id.tv_spotmajor_attri2)
		@Optional
		TextView tv_spotmajor_attri2;
		@InjectView(R.id.tv_spotmajor_attri3)
		@Optional
		TextView tv_spotmajor_attri3;
		@InjectView(R.id.wordwrap_spotmajor_attri4)
		@Optional
		WordWrapView wordwrap_spotmajor_attri4;
		@InjectView(R.id.tv_spotmajor_attri5)
		@Optional
		TextView tv_spotmajor_attri5;
		@InjectView(R.id.iv_spotmajor_thumbnail)
		@Optional
		ImageView iv_spotmajor_thumbnail;
		@InjectView(R.id.tv_spotmajor_price)
		@Optional
		TextView tv_spotmajor_price;
		@InjectView(R.id.iv_spotmajor_guidelogo)
		@Optional
		CityServiceCircleImageView iv_spotmajor_guidelogo;
		@InjectView(R.id.tv_spotmajor_typename)
		@Optional
		TextView tv_spotmajor_typename;
		@InjectView(R.id.tv_spotmajor_priceunit2)
		@Optional
		TextView tv_spotmajor_priceunit2;
		@InjectView(R.id.rl_spotmajor_guideservice_frame)
		@Optional
		RelativeLayout rl_spotmajor_guideservice_frame;
		@InjectView(R.id.rl_spotmajor_logo)
		@Optional
		RelativeLayout rl_spotmajor_logo;
		@InjectView(R.id.rl_spotmajor_guidelogo)
		@Optional
		RelativeLayout rl_spotmajor_guidelogo;
		@InjectView(R.id.rl_spotmajor_attri2)
		@Optional
		RelativeLayout rl_spotmajor_attri2;
		@InjectView(R.id.rl_spotmajor_play)
		@Optional
		RelativeLayout rl_spotmajor_play;
		@InjectView(R.id.progressbar_spotmajor_load)
		@Optional
		ProgressBar progressbar_spotmajor_load;
		@InjectView(R.id.rl_spotmajor_guide_frame)
		@Optional
		RelativeLayout rl_spotmajor_guide_frame;
		
		/**
		 * The view passed in is the inflated row root, and it is the source that the generated
		 * injector searches for every id.
		 */
		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

}

/*
 * Shows the audio list for one spot and guide, and is also the entry point the WeChat SDK calls
 * back into, so share results come back to this activity. getData sends request 121 through
 * getDataFromTask. handle() receives the result, fills spot, guide, audios and share, and posts
 * 606 to mainHandler, which binds the header, footer and adapter. The adapter posts 612 to start
 * AudioService, and the service reports playback state back as 613. State is shared through static
 * Constants flags and myApplication fields: onPause saves it, and onResume and onResp restore it.
 * A successful WeChat share marks the guide as shared in preferences, which swaps the footer from
 * rl_audiolist_wx to rl_audiolist_unlocked.
 */
package cn.beldevan.nilai.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.BaseActivity;
import cn.beldevan.nilai.activity.GuideDetailActivity;
import cn.beldevan.nilai.activity.WebViewJsActivity;
import cn.beldevan.nilai.adapter.AudioListAdapter;
import cn.beldevan.nilai.fragment.LoginActivity;
import cn.beldevan.nilai.model.Audio;
import cn.beldevan.nilai.model.Guide;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.model.Response;
import cn.beldevan.nilai.model.Share;
import cn.beldevan.nilai.model.Spot;
import cn.beldevan.nilai.service.AudioService;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.PreferencesUtil;
import cn.beldevan.nilai.view.BlurCircleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMusic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Implements IWXAPIEventHandler so that api.handleIntent delivers WeChat requests and responses to
 * onReq and onResp here; most state lives in fields that mainHandler and the listeners read
 * directly.
 */
@SuppressLint("ValidFragment")
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	static final String TAG = "WXEntryActivity";
	static final String TAGHANDLE = "AudioListActivityHandle";

	// rl_audiolist_banner
	public BlurCircleImageView iv_audiolist_logo;
	TextView tv_sub_title1;
	TextView tv_sub_title2;
	TextView tv_sub_next;
	public ImageView iv_audiolist_thumbnail;
	public TextView tv_audiolist_name;
	public TextView tv_audiolist_attri1;
	public TextView tv_audiolist_attri2;

	public ImageView iv_audiolist_share_thumbnail;

	/**
	 * Static, so the reference is shared by every instance of the class; UmengShare checks it for
	 * null before reading scroll state.
	 */
	public static ListView mylist;

	// default placeholder
	public DisplayImageOptions options;
	// with-Fadding
	public ImageLoadingListener animateFirstListener;
	/**
	 * Uses the circular placeholder; applied to the guide logo and the share thumbnail.
	 */
	public DisplayImageOptions options1;
	public ImageLoadingListener animateFirstListener1;
	public DisplayImageOptions options2;
	public ImageLoadingListener animateFirstListener2;

	/**
	 * Raw result of request 121, read by position: 0 spot, 1 guide, 2 audio list, 3 share.
	 */
	public List<Object> objects;
	public Guide guide;
	public Spot spot;
	public Share share;
	/**
	 * audios is the list bound to the adapter; tempaudios holds the most recently received batch
	 * before it replaces or extends audios.
	 */
	public List<Audio> audios, tempaudios;
	Response response;

	public AudioListAdapter audioListAdapter;

	/**
	 * isFinNOTRefresh stays true until the first 121 result arrives; while it is true,
	 * getDataByType posts 606 early and an empty 123 result shows the no-data image.
	 */
	public boolean isFinNOTRefresh, isFinAndRefresh;

	public ImageView iv_nodata;

	public View listview_header;
	public View listview_footer;

	/**
	 * Only one of these is visible at a time: rl_audiolist_wx while the last audio is locked and
	 * the guide is not shared, rl_audiolist_unlocked otherwise.
	 */
	public RelativeLayout rl_audiolist_wx, rl_audiolist_unlocked;

	public View sharedialog;
	public TextView tv_cancel_sharedialog;
	public TextView tv_confirm_sharedialog;

	/**
	 * Built once on the first showShareDialog call and reused afterwards.
	 */
	public AlertDialog shareDialog = null;

	public Bitmap shareThumbnail;

	public RelativeLayout rl_audiolist_buttombar;
	public TextView tv_audiolist_buttombar_navigate;
	public TextView tv_audiolist_buttombar_connect;
	RelativeLayout rl_sub_menu;
	/**
	 * Created in loadLayout; UmengShare and onActivityResult dereference it, so both must run
	 * after loadLayout.
	 */
	UMSocialService mController = null;
	IWXAPI api;

	/**
	 * Blocks duplicate favorite requests: onClick clears it before sending, and handle resets it
	 * when tag 141 answers, even on failure.
	 */
	boolean forOnce = true;

	/**
	 * Every view update goes through this handler. 606 rebinds everything, 612 starts playback,
	 * 613 applies service status, 620 applies status and opens the share dialog, 639 shares, and
	 * 640 redraws from application state.
	 */
	public Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int arg1, arg2;
			switch (msg.what) {
			// Also posted before any data exists (from process and getDataByType), so every branch
			// checks for null or emptiness first.
			case Constants.MSG_REFRESH_AUDIOLISTADAPTER:
				if (spot != null) {
					loader.displayImage(spot.getThumbnail(),
							iv_audiolist_thumbnail, options,
							animateFirstListener);
				}
				if (share != null) {
					loader.displayImage(share.getThumbnail(),
							iv_audiolist_share_thumbnail, options1,
							animateFirstListener1);
					// guide is dereferenced here without a check; a 121 result sets guide and
					// share together, which is what lets this line run.
					tv_audiolist_name.setText(guide.getName());
					tv_audiolist_attri1.setText(guide.getAudioCount() + "");
					tv_audiolist_attri2.setText(guide.getAudioTime() + "");
				}
				// The first pass adds the header and footer before setAdapter, the order ListView
				// requires on older platform versions. Later passes only push the new list into
				// the existing adapter.
				if (audioListAdapter == null) {
					mylist.addHeaderView(listview_header);
					mylist.addFooterView(listview_footer);
					audioListAdapter = new AudioListAdapter(context,
							mainHandler, audios, loader);
					mylist.setAdapter(audioListAdapter);
					// Looks the header views up again from listview_header, the same source that
					// findViewById uses.
					iv_audiolist_logo = (BlurCircleImageView) listview_header.findViewById(R.id.iv_audiolist_logo);
					tv_audiolist_attri1 = (TextView) listview_header.findViewById(R.id.tv_audiolist_attri1);
					tv_audiolist_attri2 = (TextView) listview_header.findViewById(R.id.tv_audiolist_attri2);
				} else {
					// Passes -1 and 0 in the playing and loading positions, the same argument
					// order that case 613 uses.
					audioListAdapter.setData(audios, -1, 0);
					audioListAdapter.notifyDataSetChanged();
				}
				// A full reload, as opposed to loading more, jumps back to the first row.
				if (Constants.isFinNOTLmore) {
					mylist.setSelection(0);
				}
				// The lock state comes only from the last audio. For example, with [unlocked,
				// unlocked, locked] and isShared false, the share footer is shown.
				if (audios != null && audios.size() > 0) {
					Audio tempAudio = audios.get(audios.size() - 1);
					if (tempAudio.getLock() == 1
							&& !Constants.isShared) {
						rl_audiolist_wx.setVisibility(View.VISIBLE);
						rl_audiolist_unlocked.setVisibility(View.GONE);
					} else {
						rl_audiolist_wx.setVisibility(View.GONE);
						rl_audiolist_unlocked.setVisibility(View.VISIBLE);
					}
				}
				if (guide != null) {
					loader.displayImage(guide.getLogo(), iv_audiolist_logo,
							options1, animateFirstListener1);
					tv_audiolist_name.setText(guide.getName());
					tv_audiolist_attri1.setText(guide.getAudioCount() + "");
					tv_audiolist_attri2.setText(guide.getAudioTime() + "");
				}
				break;

			// Debounce: only a message that finds the flag true starts playback. Every 612, even
			// an ignored one, schedules the flag to be set back to true 1000 ms later. For taps at
			// 0 ms and 500 ms, the first plays, the second is ignored, and the flag is true again
			// at 1000 ms.
			case Constants.MSG_AUDIOLIST_ITEM_CLICK:
				if (Constants.notdelayAudioControl) {
					Constants.notdelayAudioControl = false;
					int pos = msg.arg1;
					Audio audio = audios.get(pos);
					// Registers the handler with code 613 before the service starts, so its status
					// reports arrive as case 613.
					AudioService.setHandler(mainHandler, 613);
					intent = new Intent(context, AudioService.class);
					// The chosen audio is handed to the service through myApplication.audiotoplay,
					// not through the intent.
					myApplication.audiotoplay = audio;
					startService(intent);
				}
				// re-enable audio control after a short delay
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Constants.notdelayAudioControl = true;
					}
				}, 1000);
				break;

			// arg1 is the playing value and arg2 the loading value. The application's list takes
			// precedence when it is non-empty, and every audio's tempCount goes up by one on each
			// status message.
			case 613:
				int isPlaying = msg.arg1;
				int isLoading = msg.arg2;
				if (myApplication.audios != null
						&& myApplication.audios.size() > 0) {
					audios = myApplication.audios;
				}
				if (audios != null && audios.size() > 0) {
					for (int i = 0; i < audios.size(); i++) {
						int j = audios.get(i).getTempCount() + 1;
						audios.get(i).setTempCount(j);
					}
					Audio tempAudio = audios.get(audios.size() - 1);
					if (tempAudio.getLock() == 1
							&& !Constants.isShared) {
						rl_audiolist_wx.setVisibility(View.VISIBLE);
						rl_audiolist_unlocked.setVisibility(View.GONE);
					} else {
						rl_audiolist_wx.setVisibility(View.GONE);
						rl_audiolist_unlocked.setVisibility(View.VISIBLE);
					}
				}

				// Saved in Constants so that case 640 can redraw with the last known status.
				Constants.isLoading = isLoading;
				Constants.isPlaying = isPlaying;
				audioListAdapter.setData(audios, isPlaying, isLoading);
				audioListAdapter.notifyDataSetChanged();
				break;

			case Constants.MSG_AUDIOLIMIT_SHOW_SHAREDAILOG:
				isPlaying = msg.arg1;
				isLoading = msg.arg2;
				Constants.isLoading = isLoading;
				Constants.isPlaying = isPlaying;
				audioListAdapter.setData(audios, isPlaying, isLoading);
				audioListAdapter.notifyDataSetChanged();
				showShareDialog();
				break;
			// Posted by the share dialog's confirm button; nothing happens without share data.
			case Constants.MSG_AUDIOLIST_TO_UNLOCK:
				if (share != null) {
					UmengShare(guide, spot, null, share);
				}
				break;
			// Redraws from myApplication.audios using the status last stored by case 613. It is
			// posted from onDestroy, and from onResume after a share started from the footer.
			case Constants.MSG_REFRESH_AUDIOLIST_MEDIASTATE_BYFOOTER:
				arg1 = msg.arg1;
				arg2 = msg.arg2;
				if (myApplication.audios != null
						&& myApplication.audios.size() > 0) {
					audios = myApplication.audios;
				}
				if (audios != null && audios.size() > 0) {
					for (int i = 0; i < audios.size(); i++) {
						int j = audios.get(i).getTempCount() + 1;
						audios.get(i).setTempCount(j);
					}
					Audio tempAudio = audios.get(audios.size() - 1);
					if (tempAudio.getLock() == 1
							&& !Constants.isShared) {
						rl_audiolist_wx.setVisibility(View.VISIBLE);
						rl_audiolist_unlocked.setVisibility(View.GONE);
					} else {
						rl_audiolist_wx.setVisibility(View.GONE);
						rl_audiolist_unlocked.setVisibility(View.VISIBLE);
					}
				}
				audioListAdapter.setData(audios, Constants.isPlaying,
						Constants.isLoading);
				audioListAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void refreshDefault() {
		Constants.notdelayAudioControl = true;
		Constants.unlockForOnce = true;
		audios = new ArrayList<Audio>();
		Constants.isFinNOTLmore = true;
		Constants.canLordMore = true;
		isFinNOTRefresh = true;
		isFinAndRefresh = false;
		Constants.pageNo = 1;
		Constants.isPullRefresh = false;
		loader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading)
				.showImageForEmptyUri(R.drawable.bg_loading)
				.showImageOnFail(R.drawable.bg_loading).cacheInMemory()
				.cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		animateFirstListener1 = new AnimateFirstDisplayListener1();
		options1 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading_circle)
				.showImageForEmptyUri(R.drawable.bg_loading_circle)
				.showImageOnFail(R.drawable.bg_loading_circle).cacheInMemory()
				.cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		animateFirstListener2 = new AnimateFirstDisplayListener2();
		options2 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading)
				.showImageForEmptyUri(R.drawable.bg_loading)
				.showImageOnFail(R.drawable.bg_loading).cacheInMemory()
				.cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_audiolist);
		MobclickAgent.onEvent(context, "AudiolistView");
		listview_header = inflater.inflate(R.layout.listview_header_audiolist,
				null);
		listview_footer = inflater.inflate(R.layout.listview_footer_audiolist,
				null);
		mController = UMServiceFactory.getUMSocialService("com.umeng.share",
				RequestType.SOCIAL);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void findViewById() {
		rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);
		tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);

		iv_audiolist_thumbnail = (ImageView) listview_header
				.findViewById(R.id.iv_audiolist_thumbnail);
		iv_audiolist_logo = (BlurCircleImageView) listview_header
				.findViewById(R.id.iv_audiolist_logo);
		tv_audiolist_name = (TextView) listview_header
				.findViewById(R.id.tv_audiolist_name);
		tv_audiolist_attri1 = (TextView) listview_header
				.findViewById(R.id.tv_audiolist_attri1);
		tv_audiolist_attri2 = (TextView) listview_header
				.findViewById(R.id.tv_audiolist_attri2);
		mylist = (ListView) findViewById(R.id.mylist);
		iv_nodata = (ImageView) findViewById(R.id.iv_nodata);

		rl_audiolist_wx = (RelativeLayout) listview_footer
				.findViewById(R.id.rl_audiolist_wx);
		rl_audiolist_unlocked = (RelativeLayout) listview_footer
				.findViewById(R.id.rl_audiolist_unlocked);
		iv_audiolist_share_thumbnail = (ImageView) listview_footer
				.findViewById(R.id.iv_audiolist_share_thumbnail);
		rl_audiolist_buttombar = (RelativeLayout) findViewById(R.id.rl_audiolist_buttombar);
		tv_audiolist_buttombar_navigate = (TextView) findViewById(R.id.tv_audiolist_buttombar_navigate);
		tv_audiolist_buttombar_connect = (TextView) findViewById(R.id.tv_audiolist_buttombar_connect);

	}

	@Override
	protected void setListener() {
		rl_sub_menu.setOnClickListener(this);
		tv_sub_next.setOnClickListener(this);
		rl_audiolist_wx.setOnClickListener(this);
		rl_audiolist_buttombar.setOnClickListener(this);
		tv_audiolist_buttombar_navigate.setOnClickListener(this);
		tv_audiolist_buttombar_connect.setOnClickListener(this);
	}

	@Override
	protected void getData() {
		intent = getIntent();
		if (intent.hasExtra("webjs_url")) { // callers passing webjs_url open the JS page
			startActivity(new Intent(intent).setClass(context, WebViewJsActivity.class));
			finish();
			return;
		}
		Constants.spotId = intent.getStringExtra("spotId");
		Constants.guideId = intent.getStringExtra("guideId");
		Constants.isShared = PreferencesUtil.isSharedAudioList(context,
				Constants.guideId);

		if (CommonUtils.hasNetwork(context)) {
			getDataByType(Constants.NET_AUDIOLIST);
		}
	}

	@Override
	protected void process() {
		tv_sub_title1.setText("\u8bed\u97f3\u89e3\u8bf4");
		tv_sub_title2.setVisibility(View.GONE);
		tv_sub_next.setVisibility(View.VISIBLE);
		tv_sub_next.setText("\u6536\u85cf");
		mainHandler.sendEmptyMessage(Constants.MSG_REFRESH_AUDIOLISTADAPTER);

		api.handleIntent(getIntent(), this);
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The bottom bar and its connect label both open the guide detail screen, but only after
		// guide has loaded.
		case R.id.rl_audiolist_buttombar:
		case R.id.tv_audiolist_buttombar_connect:
			if (guide != null) {
				this.intent = new Intent(context, GuideDetailActivity.class);
				intent.putExtra("guideId", guide.getGuideId());
				startActivity(this.intent);
				CommonUtils.runActivityAnim((Activity) context, false);
			}
			break;
		case R.id.rl_audiolist_wx:
			MobclickAgent.onEvent(context, "WechatShare_footer_1");
			// Value 2 marks a share started from the footer; onResume checks for 2 and posts 640.
			Constants.triggerPostionId = 2;
			if (guide != null && spot != null && share != null) {
				UmengShare(guide, spot, null, share);
			}
			break;
		case R.id.rl_sub_menu:
			finish();
			break;
		case R.id.tv_sub_next:
			MobclickAgent.onEvent(context, "Favorite_1");
			// A user who is not logged in is sent to the login screen; otherwise a favorite
			// request is sent, at most one at a time.
			if (!Constants.isLogin) {
				this.intent = new Intent(this, LoginActivity.class);
				startActivity(this.intent);
				CommonUtils.runActivityAnim(this, false);
			} else {
				if (forOnce) {
					forOnce = false;
					SparseArray<Request> reqs = new SparseArray<Request>();
					req = new Request();
					StringBuffer sb = new StringBuffer();
					sb.append("userId=" + Constants.userId);
					sb.append("&guideId=" + Constants.guideId);
					sb.append("&spotId=" + Constants.spotId);
					req.paramers = sb.toString();
					req.host = "http://api.audioguide.example/rest";
					req.path = "/favorite/add";
					reqs.put(0, req);
					// The answer comes back through handle with tag 141.
					getDataFromTask(context, Constants.NET_FAVORITE,
							reqs, response, false, false, false);
				}

			}
			break;
		}
	}

	/**
	 * Sends 606 before the first result arrives, so the list exists while loading. The request
	 * carries the spot, guide and user ids in the path with empty parameters. In full-reload mode,
	 * audios is replaced by an empty list first, so any render before the answer arrives shows no
	 * stale rows. The result arrives in handle with the given type.
	 */
	public void getDataByType(int type) {
		int pageNo = Constants.pageNo;
		if (Constants.isFinNOTLmore) {
			pageNo = Constants.pageNo;
		} else {
			pageNo = Constants.pageNo;
			if (Constants.pageNo < 499)
				pageNo++;
		}
		if (isFinNOTRefresh) {
			mainHandler.sendEmptyMessage(Constants.MSG_REFRESH_AUDIOLISTADAPTER);
		}

		SparseArray<Request> reqs = new SparseArray<Request>();
		req = new Request();
		req.paramers = "";
		req.host = "http://api.audioguide.example/rest";
		req.path = "/audio/list?spotId="
				+ Constants.spotId + "&guideId=" + Constants.guideId
				+ "&userId=" + Constants.userId;
		reqs.put(0, req);
		if (Constants.isFinNOTLmore) {
			audios = new ArrayList<Audio>();
		}
		getDataFromTask(context, type, reqs, objects, true, true, false);
	}

	/**
	 * Sets the view to the screen width (minus a 0 dp margin) by 230 dp in pixels, stretched with
	 * FIT_XY. For example, at 1080 px wide and density 3 the result is 1080 x 690.
	 */
	public void setBitmap(ImageView imageView, int screenWidth) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		int photoW = CommonUtils.getScreenSize()[0]
				- CommonUtils.dip2px(context, 0f);
		int photoH = CommonUtils.dip2px(context, 230f);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		params.height = photoH;
		params.width = photoW;
		imageView.setLayoutParams(params);
	}

	/**
	 * Applies the same size and scale type as the two-argument form.
	 */
	public void setBitmap(ImageView imageView, int screenWidth, Bitmap bitmap) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		int photoW = CommonUtils.getScreenSize()[0]
				- CommonUtils.dip2px(context, 0f);
		int photoH = CommonUtils.dip2px(context, 230f);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		params.height = photoH;
		params.width = photoW;
		imageView.setLayoutParams(params);
	}

	/**
	 * Sets the view to an 84 dp square with CENTER_CROP; at density 2 that is 168 x 168 px.
	 */
	public void setBitmap1(ImageView imageView, int screenWidth) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		int photoW = CommonUtils.getScreenSize()[0];
		photoW = CommonUtils.dip2px(context, 84f);
		int photoH = photoW;
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoW;
		imageView.setLayoutParams(params);
	}

	/**
	 * Applies the same 84 dp square sizing as the two-argument setBitmap1.
	 */
	public void setBitmap1(ImageView imageView, int screenWidth, Bitmap bitmap) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		int photoW = CommonUtils.getScreenSize()[0];
		photoW = CommonUtils.dip2px(context, 84f);
		int photoH = photoW;
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoW;
		imageView.setLayoutParams(params);
	}

	/**
	 * Applies the same 84 dp square, center-cropped sizing as setBitmap1.
	 */
	public void setBitmap2(ImageView imageView, int screenWidth) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		int photoW = CommonUtils.getScreenSize()[0];
		photoW = CommonUtils.dip2px(context, 84f);
		int photoH = photoW;
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoW;
		imageView.setLayoutParams(params);
	}

	/**
	 * Applies the same sizing as the two-argument setBitmap2.
	 */
	public void setBitmap2(ImageView imageView, int screenWidth, Bitmap bitmap) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		int photoW = CommonUtils.getScreenSize()[0];
		photoW = CommonUtils.dip2px(context, 84f);
		int photoH = photoW;
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoW;
		imageView.setLayoutParams(params);
	}

	@Override
	protected void onDestroy() {
		Constants.isCancelAsyncTask = false;
		Constants.audioId = "-1";
		mainHandler.sendEmptyMessage(Constants.MSG_REFRESH_AUDIOLIST_MEDIASTATE_BYFOOTER);
		intent = new Intent(context, AudioService.class);
		stopService(intent);
		myApplication.audiotoplay = null;
		myApplication.audios = null;
		myApplication.guide = null;
		myApplication.spot = null;
		if (mylist == findViewById(R.id.mylist)) {
			mylist = null;
		}
		super.onDestroy();
	}

	/**
	 * Builds and shows the dialog on the first call; later calls only show it again if it is
	 * hidden. Confirming records an analytics event, sets triggerPostionId to 1 and posts 639, so
	 * the share runs on the handler. Any exception is printed and swallowed.
	 */
	public void showShareDialog() {
		try {
			synchronized ("synchronizeds") {
				if (shareDialog == null) {
					shareDialog = new AlertDialog.Builder(this).create();
					sharedialog = inflater
							.inflate(R.layout.dialog_share, null);
					shareDialog.setView(sharedialog, 0, 0, 0, 0);
					tv_cancel_sharedialog = (TextView) sharedialog
							.findViewById(R.id.tv_cancel_sharedialog);
					tv_confirm_sharedialog = (TextView) sharedialog
							.findViewById(R.id.tv_confirm_sharedialog);
					shareDialog.show();
					tv_cancel_sharedialog.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							shareDialog.dismiss();
						}
					});
					tv_confirm_sharedialog
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									MobclickAgent.onEvent(context,
											"WechatShare_list_1");
									Constants.triggerPostionId = 1;
									mainHandler.sendEmptyMessage(Constants.MSG_AUDIOLIST_TO_UNLOCK);
									shareDialog.dismiss();
								}
							});

				} else {
					if (shareDialog != null && !shareDialog.isShowing()) {
						shareDialog.show();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires a non-null share, which every caller checks. It saves the list position into
	 * Constants, builds a music share from the share's audio URL, title and thumbnail, and targets
	 * the WeChat circle with the share URL. Any result code other than 200 shows a toast.
	 */
	void UmengShare(Guide guide, Spot spot, Audio audio, Share share) {
		MobclickAgent.onEvent(context, "WechatShare_1");
		if (mylist != null) {
			// Stores the first visible position plus one, along with the list's scroll offsets.
			Constants.listPostion = mylist.getFirstVisiblePosition() + 1;
			Constants.scrollX = mylist.getScrollX();
			Constants.scrollY = mylist.getScrollY();
		}
		String textcontent = share.getDescription();
		String contentUrl = share.getUrl();
		UMusic uMusic = new UMusic(share.getAudioUrl());

		uMusic.setAuthor("");
		uMusic.setTitle(share.getTitle());
		uMusic.setThumb(share.getThumbnail());
		UMWXHandler wxCircleHandler = mController.getConfig()
				.supportWXCirclePlatform(context, "YOUR_WECHAT_APP_ID", contentUrl);
		wxCircleHandler.setCircleTitle(share.getTitle());
		mController.setShareContent(textcontent);
		mController.setShareMedia(uMusic);
		mController.getConfig().setPlatformOrder(
				SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.WEIXIN);
		mController.directShare(context, SHARE_MEDIA.WEIXIN_CIRCLE,
				new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						if (eCode != 200) {
							Toast.makeText(context, "\u5206\u4eab\u5931\u8d25", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	@Override
	protected void onPause() {
		if (audios != null && audios.size() > 0) {
			myApplication.audios = new ArrayList<Audio>();
			myApplication.audios.addAll(audios);
		}
		if (guide != null) {
			myApplication.guide = guide;
		}
		if (spot != null) {
			myApplication.spot = spot;
		}
		AudioService.setHandler(mainHandler, 613);
		intent = new Intent(context, AudioService.class);
		stopService(intent);
		Constants.isCancelAsyncTask = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (myApplication.audios != null && myApplication.audios.size() > 0) {
			audios = myApplication.audios;
		}
		if (guide != null) {
			myApplication.guide = guide;
		}
		if (spot != null) {
			myApplication.spot = spot;
		}
		if (Constants.triggerPostionId == 2) {
			mainHandler.sendEmptyMessage(Constants.MSG_REFRESH_AUDIOLIST_MEDIASTATE_BYFOOTER);
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			Bundle b = data.getExtras();
			Set<String> keySet = b.keySet();
			if (keySet.size() > 0) {
				String s = "result size:" + keySet.size();
			}
			for (String key : keySet) {
				// only the key is logged; values may carry authorization tokens
				Log.d("TestData", "Result:" + key);
			}
		} catch (Exception e) {

		}

		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			Log.d("", "#### ssoHandler.authorizeCallBack");
		}
	}

	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
		switch (tag) {
		case Constants.NET_AUDIOLIST:
			if (object != null) {
				// The casts assume the four-element layout described at objects; a shorter list
				// throws IndexOutOfBoundsException.
				objects = (List<Object>) object;
				spot = (Spot) objects.get(0);
				guide = (Guide) objects.get(1);
				tempaudios = new ArrayList<Audio>();
				tempaudios = (List<Audio>) objects.get(2);
				share = (Share) objects.get(3);

				iv_nodata.setVisibility(View.GONE);
				isFinNOTRefresh = false;
				isFinAndRefresh = false;
				// A full reload replaces the list with the new batch; load-more mode appends the
				// batch instead.
				if (Constants.isFinNOTLmore) {
					audios = new ArrayList<Audio>();
					audios = tempaudios;
					if (Constants.isPullRefresh) {
						CommonUtils.showToast(context, "\u5df2\u83b7\u53d6\u6700\u65b0\u6570\u636e\uff01");
					}

				} else {
					audios.addAll(tempaudios);
				}
				mainHandler.sendEmptyMessage(Constants.MSG_REFRESH_AUDIOLISTADAPTER);
			}
			// Cleared whether or not data arrived, so the next reload is not reported as a pull
			// refresh.
			Constants.isPullRefresh = false;
			break;
		case Constants.QUERY_DB_AUDIOLIST:
			if (object != null) {
				iv_nodata.setVisibility(View.GONE);
				tempaudios = (List<Audio>) object;
				isFinAndRefresh = false;
				// In load-more mode the batch is appended and the page number advances only when
				// data actually arrived.
				if (Constants.isFinNOTLmore) {
					audios = new ArrayList<Audio>();
					audios = tempaudios;
				} else {
					audios.addAll(tempaudios);
					Constants.pageNo++;
				}

				mainHandler.sendEmptyMessage(Constants.MSG_REFRESH_AUDIOLISTADAPTER);
			} else {
				isFinAndRefresh = false;
				// With no result on the very first load, the no-data image is shown over an empty
				// list; on later loads, a missing network connection shows a toast.
				if (isFinNOTRefresh) {
					iv_nodata.setVisibility(View.VISIBLE);
					audios = new ArrayList<Audio>();
					mainHandler.sendEmptyMessage(Constants.MSG_REFRESH_AUDIOLISTADAPTER);
				} else {
					if (!CommonUtils.hasNetwork(context)) {
						CommonUtils.showToast(context, "\u8bf7\u68c0\u67e5\u7f51\u7edc\uff01");
					}
					mainHandler.sendEmptyMessage(Constants.MSG_REFRESH_AUDIOLISTADAPTER);
				}
			}
			break;
		case Constants.NET_AUDIOLIST_UNLOCK:
			if (object != null) {
				Response response = (Response) object;
				switch (Integer.parseInt(response.getStatus())) {
				case 0:
					CommonUtils.showToast(context, "\u89e3\u9501\u6210\u529f\uff01");
					break;
				case 11:
					CommonUtils.showToast(context, "\u5df2\u89e3\u9501\uff01");
					break;
				}
			} else {
				CommonUtils.showToast(context, "\u89e3\u9501\u5931\u8d25\uff01");
			}
			break;

		case Constants.NET_FAVORITE:
			// Reset before the status checks, so another favorite request is allowed even after a
			// failure.
			forOnce = true;
			if (object != null) {
				Response response = (Response) object;
				switch (Integer.parseInt(response.getStatus())) {
				case 0:
					CommonUtils.showToast(context, "\u6536\u85cf\u6210\u529f\uff01");
					break;
				case 10:
					CommonUtils.showToast(context, "\u5df2\u6536\u85cf\uff01");
					break;
				}
			} else {
				CommonUtils.showToast(context, "\u6536\u85cf\u5931\u8d25\uff01");
			}
			break;

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		int type = req.getType();

	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			MobclickAgent.onEvent(context, "WechatShare_confirm_1");
			if (myApplication.audios != null && myApplication.audios.size() > 0) {
				audios = myApplication.audios;
			}
			if (myApplication.guide != null) {
				guide = myApplication.guide;
			}
			if (myApplication.spot != null) {
				spot = myApplication.spot;
			}
			Constants.isShared = true;
			PreferencesUtil.saveSharedAudioList(context, true, guide.getGuideId());
			break;
		}

		finish();
	}

	/**
	 * Records each URI it has displayed: the first completion for a URI fades in over 500 ms, and
	 * later completions set the bitmap directly. The record is a synchronized list.
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			// Sizing at load start gives the placeholder the same size as the final image.
			setBitmap(imageView, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);

				setBitmap(imageView, CommonUtils.getScreenSize()[0]);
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
	 * Same fade-in-once behaviour as AnimateFirstDisplayListener, but with the 84 dp square sizing
	 * of setBitmap1.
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
	 * Same fade-in-once behaviour with setBitmap2 sizing; it also keeps the loaded bitmap.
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
				// Overwritten on every successful load, so it always holds the most recent bitmap.
				shareThumbnail = loadedImage;
			}
		}
	}

}

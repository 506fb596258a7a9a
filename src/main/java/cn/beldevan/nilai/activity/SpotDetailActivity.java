/*
 * Spot detail screen: it requests one spot's data using the spot id from the launching intent,
 * then pages through that spot's guide cards in a ViewPager with a circle indicator and plays the
 * audio attached to them. The result comes back to handle() under tag 111 as a three-element list,
 * and handle() then posts message 602, which builds or refreshes SpotGuideCardAdapter. The adapter
 * and AudioService report back through the same handler with message codes for opening a guide,
 * playing audio and reporting play state. onPause and onDestroy stop the audio service and reset
 * shared flags in Constants.
 */
package cn.beldevan.nilai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.adapter.SpotGuideCardAdapter;
import cn.beldevan.nilai.model.Audio;
import cn.beldevan.nilai.model.Guide;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.model.Spot;
import cn.beldevan.nilai.service.AudioService;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.TextUtils;
import cn.beldevan.nilai.wxapi.WXEntryActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * 景点详情（导览卡片列表）
 */
@SuppressLint("ResourceAsColor")
public class SpotDetailActivity extends BaseActivity {

	static final String TAG = "SpotDetailActivity";
	static final String TAGHANDLE = "SpotDetailActivityHandle";

	ImageView iv_sub_menu;
	TextView tv_sub_title1;
	TextView tv_sub_title2;
	TextView tv_sub_next;
	ImageView iv_spotdetail_close;

	CirclePageIndicator indicator_spotdetail_guidelist;
	ViewPager vp_spotdetail_guidelist;
	SpotGuideCardAdapter spotDetailAdapter;

	// 列表数据对象
	ArrayList<Object> objects; // spot,guidelist,audiolist
	/**
	 * Replaced when tag 111 arrives. guides and objectList are parallel by index, holding one
	 * audio list per guide card.
	 */
	Spot spot;
	ArrayList<Guide> guides;
	ArrayList<Object> objectList;
	ArrayList<ArrayList<Audio>> audiosList;
	String spotId = "";
	/**
	 * Optional page to show first, as a decimal string. When TextUtils.isEmpty reports it empty,
	 * the pager keeps its default page.
	 */
	String guidepos="";

	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	@Override
	protected void refreshDefault() {
		// Unlocks audio control for this screen. Case 618 clears the flag on each accepted tap,
		// and a delayed task sets it back.
		Constants.notdelayAudioControl = true;
		loader = ImageLoader.getInstance();
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_spotdetail);
		
		MobclickAgent.onEvent(context, "IndexPopView");
	}

	@Override
	protected void findViewById() {
		iv_sub_menu = (ImageView) findViewById(R.id.iv_sub_menu);
		tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);		
		iv_spotdetail_close = (ImageView) findViewById(R.id.iv_spotdetail_close);
		
		indicator_spotdetail_guidelist = (CirclePageIndicator) findViewById(R.id.indicator_spotdetail_guidelist);
		vp_spotdetail_guidelist = (ViewPager) findViewById(R.id.vp_spotdetail_guidelist);
	}

	@Override
	protected void setListener() {
		iv_sub_menu.setOnClickListener(this);
		iv_spotdetail_close.setOnClickListener(this);
	}

	@Override
	protected void getData() {
		intent = getIntent();
		spotId = intent.getStringExtra("spotId");
		if (spotId == null) {// G2 callers pass spot_id
			spotId = intent.getStringExtra("spot_id");
		}
		guidepos = intent.getStringExtra("guidepos");
		Log.i(TAG,"getData|guidepos|"+guidepos);

		// Without a network no request is made, so tag 111 never arrives and message 602 is never
		// sent.
		if (CommonUtils.hasNetwork(context)) {
			SparseArray<Request> reqs = new SparseArray<Request>();
			req = new Request();
			req.paramers = "";
			// 景点详情
			req.host = "http://api.travelapp.example/rest";
			req.path = "/spot/get?spotId=" + spotId+"&version=2";
			
			reqs.put(0, req);
			getDataFromTask(context, Constants.NET_SPOTDETAIL, reqs, objects, true,
					true, false);
		}
	}
	
	@Override
	protected void process() {	
		// Empty containers let handler code read these fields before the data arrives.
		spot = new Spot();
		guides = new ArrayList<Guide>();
		objectList  = new ArrayList<Object>();
	}

	
	/**
	 * Handler
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 加载导览列表
			case Constants.MSG_REFRESH_SPOTDETAILADAPTER:
				// The first load creates the adapter and wires the indicator, and later loads only
				// swap data into it. The -1 and 0 take the slots that case 638 fills with the
				// service's playing and loading state.
				if (spotDetailAdapter == null) {
					spotDetailAdapter = new SpotGuideCardAdapter(context, handler,
							spot, guides, objectList, loader,-1,0);
					vp_spotdetail_guidelist.setAdapter(spotDetailAdapter);
					// viewpager设置
					indicator_spotdetail_guidelist
							.setViewPager(vp_spotdetail_guidelist);
					vp_spotdetail_guidelist.setOffscreenPageLimit(2);
				} else {
					spotDetailAdapter.setData(spot, guides, objectList,-1,0);
					spotDetailAdapter.notifyDataSetChanged();
				}
				// 当前展示（本地跳转可选指定pos）
				if (!TextUtils.isEmpty(guidepos)) {
					// guidepos must parse as an integer or parseInt throws. It is applied after
					// the adapter is set, so the page exists.
					vp_spotdetail_guidelist.setCurrentItem(Integer.parseInt(guidepos));
					Log.i(TAG,"handler-MSG_SPOTMAJOR_2_SPOTDETAIL|guidepos|"+guidepos);
				}
				break;

			// 关闭
			case Constants.MSG_CLOSE_SPOTDETAIL:
				finishAnim();
				break;

			// 前往导览（微信）
			case Constants.MSG_SPOTDETAIL_2_AUDIOLIST:
				int pos = msg.arg1;
				Guide guide = guides.get(pos);
				if (spot != null && guide != null) {					
					intent = new Intent(context, WXEntryActivity.class);
					intent.putExtra("spotId", spot.getSpotId());
					intent.putExtra("guideId", guide.getGuideId());
					startActivity(intent);	
					CommonUtils.runActivityAnim(((Activity) context), false);
				}
				break;

			// 前往导览详情
			case Constants.MSG_SPOTDETAIL_2_GUIDEDETAIL:
				int pos2 = msg.arg1;
				if (guides != null && guides.size() > 0) {
					intent = new Intent(context, GuideDetailActivity.class);
					intent.putExtra("guideId", guides.get(pos2).getGuideId());
					startActivity(intent);		
					CommonUtils.runActivityAnim(((Activity) context), false);
				}
				break;

			// 播放语音
			case Constants.MSG_RECOMMENDAUDIOLIST_ITEM_CLICK:
				// Debounce: only the first tap in a window is acted on. A reset is posted for
				// every 618 message, accepted or not. For example, taps at 0 ms and 400 ms give
				// one playback, and the reset posted by the first tap re-enables control at 1000
				// ms.
				if (Constants.notdelayAudioControl) {
					Constants.notdelayAudioControl = false;

					if (objectList != null && objectList.size() >= 0) {
						// arg2 picks the card's audio list in objectList, and arg1 picks the clip
						// inside that list.
						int temp = msg.arg1;
						int cardId = msg.arg2;

						// audio-object对象
						Object object = objectList.get(cardId);
						ArrayList<Audio> audios = (ArrayList<Audio>) object;
						if (audios != null && audios.size() >= 0) {
							// 事件触发-音频对象
							Audio audio = audios.get(temp);

							// The service is told to report state back to this handler as message
							// 638. The clip to play is handed over through the application object,
							// not the intent.
							AudioService.setHandler(handler, Constants.MSG_REFRESH_RECOMMENDAUDIOLIST_MEDIASTATE);
							intent = new Intent(context, AudioService.class);
							myApplication.audiotoplay = audio;
							startService(intent);
						}
					}
				}

				// 1秒后才允许再次控制语音
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Constants.notdelayAudioControl = true;
					}
				}, 1000);

				break;

			// 语音播放状态更新
			case Constants.MSG_REFRESH_RECOMMENDAUDIOLIST_MEDIASTATE:
				int isPlaying = msg.arg1;
				int isLoading = msg.arg2;
	
				// Each state report bumps the first guide's temp count before the new playing and
				// loading flags are pushed into the adapter.
				if (guides != null && guides.size() > 0) {
					int tempcount = guides.get(0).getTempCount() + 1;
					guides.get(0).setTempCount(tempcount);
				}
				if (spotDetailAdapter != null) {
					spotDetailAdapter.setData(spot, guides, objectList,isPlaying,isLoading);
					spotDetailAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	};

	// 按钮点击
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.iv_spotdetail_close:
			MobclickAgent.onEvent(context, "iv_spotdetail_close");
			handler.sendEmptyMessage(Constants.MSG_CLOSE_SPOTDETAIL);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		// Leaving the screen stops playback. isCancelAsyncTask is raised here and lowered again in
		// onDestroy.
		AudioService.setHandler(handler, Constants.MSG_REFRESH_RECOMMENDAUDIOLIST_MEDIASTATE);
		intent = new Intent(context, AudioService.class);
		stopService(intent);
		Constants.isCancelAsyncTask = true;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		Constants.isCancelAsyncTask = false;
		// Clears the shared audio state, so no clip stays marked as current after this screen is
		// gone.
		Constants.audioId = "-1";
		intent = new Intent(context, AudioService.class);
		stopService(intent);
		myApplication.audiotoplay = null;
		super.onDestroy();
	}
	
	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
		switch (tag) {

		// 数据加载完毕
		case Constants.NET_SPOTDETAIL:
			if (object != null) {
				objects = (ArrayList<Object>) object;
				// Result layout by position: 0 is the Spot, 1 is the guide list, and 2 holds one
				// audio list per guide card in the same order.
				spot = (Spot) objects.get(0);
				guides = (ArrayList<Guide>) objects.get(1);
				objectList = (ArrayList<Object>) objects.get(2);
				int i = 0;
				
				for (Guide guide : guides) {
					if(guide.getCardType()==1){
						ArrayList<Audio> audios = (ArrayList<Audio>) objectList.get(i);
					}
					if(guide.getCardType()==2){
						ArrayList<Audio> audios = (ArrayList<Audio>) objectList.get(i);
					}
					i++;
				}
				
				handler.sendEmptyMessage(Constants.MSG_REFRESH_SPOTDETAILADAPTER);
			}
			break;

		default:
			break;
		}
	}

}

/*
 * Shows one user's profile and routes taps on its rows to other screens or to a host Handler. The
 * profile covers avatar, name, gender, age, photos, verification tags, labels, languages,
 * industry, car, linked accounts and further details. Data arrives through refreshUI, which stores
 * the user and lists in fields and sets each section's visibility from whether its source value is
 * empty. The click handlers and the private handler later read those stored fields.
 * refreshUImediastate is a separate entry point that switches the play control between play, pause
 * and loading. The image options built in refreshDefault and the views bound in loadLayout must
 * exist before refreshUI runs.
 */
package cn.beldevan.nilai.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.CalendarDataActivity;
import cn.beldevan.nilai.activity.CarInfoActivity;
import cn.beldevan.nilai.activity.ShowGroupActivity;
import cn.beldevan.nilai.adapter.LabelListAdapter;
import cn.beldevan.nilai.adapter.LanguageListAdapter;
import cn.beldevan.nilai.adapter.PersonalImagePagerAdapter;
import cn.beldevan.nilai.adapter.VerifyListAdapter;
import cn.beldevan.nilai.model.Car;
import cn.beldevan.nilai.model.GuideService;
import cn.beldevan.nilai.model.Image;
import cn.beldevan.nilai.model.Sns;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.view.LanguageWrapView;
import cn.beldevan.nilai.view.ScrollViewPager;
import cn.beldevan.nilai.view.VerifyWrapView;
import cn.beldevan.nilai.view.WordWrapView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The no-argument constructor exists so the system can recreate the fragment; that path leaves
 * mainHandler null, so rl_personal_play() then ignores the click.
 */
@SuppressLint("ValidFragment")
public class PersonalFragment extends BaseFragment {

	/**
	 * Starts as an empty User from process and is replaced on every refreshUI; rl_personal_attr8
	 * reads its userId.
	 */
	User user;
	List<GuideService> guideServices;
	/**
	 * Null until the first refreshUI. The pager adapter and the photo viewer intent both use this
	 * list.
	 */
	List<Image> images;
	/**
	 * Passed whole to CarInfoActivity. refreshUI stores it as given, without the empty-list
	 * substitution it applies to the other lists.
	 */
	List<Object> carInfo;
	/**
	 * Each entry's type picks which bind row it drives (1, 2 or 3), and its status picks the
	 * pressed or normal icon.
	 */
	List<Sns> snss;
	VerifyListAdapter verifyListAdapter;
	/**
	 * Listener and options for the avatar image, sized by setBitmap.
	 */
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	/**
	 * Listener and options for the industry icon, sized by setBitmap2.
	 */
	private ImageLoadingListener animateFirstListener2;
	private DisplayImageOptions options2;
	/**
	 * Created on the first refreshUI and reused afterwards through setData.
	 */
	PersonalImagePagerAdapter personalImagePagerAdapter;
	static final String TAG = "PersonalFragment";
	LabelListAdapter labelListAdapter;
	LanguageListAdapter languageListAdapter;
	@InjectView(R.id.iv_personal_gender)
	ImageView iv_personal_gender;
	@InjectView(R.id.iv_personal_logo)
	ImageView iv_personal_logo;
	@InjectView(R.id.iv_personal_bind1)
	ImageView iv_personal_bind1;
	@InjectView(R.id.iv_personal_bind2)
	ImageView iv_personal_bind2;
	@InjectView(R.id.iv_personal_bind3)
	ImageView iv_personal_bind3;
	@InjectView(R.id.iv_personal_play)
	ImageView iv_personal_play;
	@InjectView(R.id.progressbar_personal_load)
	ProgressBar progressbar_personal_load;
	@InjectView(R.id.iv_personal_attr1_icon)
	ImageView iv_personal_attr1_icon;
	@InjectView(R.id.tv_personal_more)
	TextView tv_personal_more;
	@InjectView(R.id.tv_personal_responserate)
	TextView tv_personal_responserate;
	@InjectView(R.id.tv_personal_name)
	TextView tv_personal_name;
	@InjectView(R.id.tv_personal_constellation)
	TextView tv_personal_constellation;
	@InjectView(R.id.tv_personal_age)
	TextView tv_personal_age;
	@InjectView(R.id.tv_personal_attr0_content)
	TextView tv_personal_attr0_content;
	@InjectView(R.id.tv_personal_attr1_content)
	TextView tv_personal_attr1_content;
	@InjectView(R.id.tv_personal_attr1_content2)
	TextView tv_personal_attr1_content2;
	@InjectView(R.id.tv_personal_attr3_content)
	TextView tv_personal_attr3_content;

	@InjectView(R.id.tv_personal_attr6_content)
	TextView tv_personal_attr6_content;
	@InjectView(R.id.tv_personal_attr7_content)
	TextView tv_personal_attr7_content;
	@InjectView(R.id.tv_personal_attrx_content)
	TextView tv_personal_attrx_content;

	@InjectView(R.id.ll_personal_attr0)
	RelativeLayout ll_personal_attr0;

	@InjectView(R.id.filler_personal_attr0)
	View filler_personal_attr0;
	@InjectView(R.id.ll_personal_attr1)
	RelativeLayout ll_personal_attr1;
	@InjectView(R.id.ll_personal_attr2)
	RelativeLayout ll_personal_attr2;
	@InjectView(R.id.ll_personal_attr5)
	RelativeLayout ll_personal_attr5;
	@InjectView(R.id.ll_personal_attr6)
	RelativeLayout ll_personal_attr6;
	@InjectView(R.id.ll_personal_attr4)
	RelativeLayout ll_personal_attr4;
	@InjectView(R.id.ll_personal_attr7)
	RelativeLayout ll_personal_attr7;

	@InjectView(R.id.rl_personal_attrx)
	RelativeLayout rl_personal_attrx;
	@InjectView(R.id.rl_personal_attr00)
	RelativeLayout rl_personal_attr00;
	@InjectView(R.id.rl_personal_attr3)
	RelativeLayout rl_personal_attr3;
	@InjectView(R.id.rl_personal_attr8)
	RelativeLayout rl_personal_attr8;
	@InjectView(R.id.rl_personal_play)
	RelativeLayout rl_personal_play;
	@InjectView(R.id.rl_personal_info1_frame)
	RelativeLayout rl_personal_info1_frame;
	@InjectView(R.id.rl_personal_info1)
	RelativeLayout rl_personal_info1;
	@InjectView(R.id.ll_personal_more_content)
	LinearLayout ll_personal_more_content;

	@InjectView(R.id.ll_personal_bind1)
	LinearLayout ll_personal_bind1;
	@InjectView(R.id.ll_personal_bind2)
	LinearLayout ll_personal_bind2;
	@InjectView(R.id.ll_personal_bind3)
	LinearLayout ll_personal_bind3;
	@InjectView(R.id.view_personal_attr0)
	View view_personal_attr0;

	@InjectView(R.id.view_personal_attr00)
	View view_personal_attr00;
	@InjectView(R.id.view_personal_attr1)
	View view_personal_attr1;
	@InjectView(R.id.view_personal_attr2)
	View view_personal_attr2;
	@InjectView(R.id.view_personal_attr3)
	View view_personal_attr3;
	@InjectView(R.id.view_personal_attr4)
	View view_personal_attr4;
	@InjectView(R.id.view_personal_attr8)
	View view_personal_attr8;

	@InjectView(R.id.view_personal_attr5)
	View view_personal_attr5;
	@InjectView(R.id.view_personal_attr6)
	View view_personal_attr6;
	@InjectView(R.id.view_personal_attr7)
	View view_personal_attr7;

	@InjectView(R.id.view_personal_attrx)
	View view_personal_attrx;

	@InjectView(R.id.viewpager_personal_image)
	ScrollViewPager viewpager_personal_image;

	@InjectView(R.id.indicator_personal_image)
	CirclePageIndicator indicator_personal_image;
	@InjectView(R.id.wordwrap_personal_label)
	WordWrapView wordwrap_personal_label;
	@InjectView(R.id.wordwrap_personal_language)
	LanguageWrapView wordwrap_personal_language;
	@InjectView(R.id.wordwrap_personal_verify)
	VerifyWrapView wordwrap_personal_verify;

	public PersonalFragment() {
		super();
	}

	/**
	 * Null when the fragment is built through the no-argument constructor; only rl_personal_play
	 * reads it.
	 */
	private Handler mainHandler;

	@SuppressLint("ValidFragment")
	public PersonalFragment(Handler mainHandler) {
		this.mainHandler = mainHandler;
	}

	/**
	 * Builds the options and listeners that refreshUI hands to loader.displayImage, so this must
	 * run before the first refreshUI.
	 */
	@Override
	protected void refreshDefault() {
		animateFirstListener = new AnimateFirstDisplayListener();
		// A stub drawable shows while an image loads, and resetViewBeforeLoading clears the view
		// before each load. Results are cached in memory and on disk, subsampled by an integer
		// factor, and decoded as RGB_565, which has no alpha channel.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading_circle).cacheInMemory().cacheOnDisc()
				.resetViewBeforeLoading().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				 .bitmapConfig(Bitmap.Config.RGB_565).build();
		 animateFirstListener2 = new AnimateFirstDisplayListener2();
		// Uses the same settings as options; the two loads differ only through the listener paired
		// with each.
		options2 = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_loading_circle).cacheInMemory().cacheOnDisc()
				.resetViewBeforeLoading().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void loadLayout() {
		// attachToRoot is false, so the tree is kept in the inherited view field and container
		// only supplies layout parameters.
		view = inflater.inflate(R.layout.fragment_personal, container, false);
		// Fills every @InjectView field through PersonalFragment$$ViewInjector and attaches the
		// @OnClick listeners. It throws if fragment_personal lacks any of those ids.
		ButterKnife.inject(this, view);
	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void getData() {

	}

	@Override
	protected void process() {
		// Empty defaults so that taps before the first refreshUI iterate an empty snss, send an
		// empty carInfo and find no userId.
		carInfo = new ArrayList<Object>();
		guideServices = new ArrayList<GuideService>();
		user = new User();
		snss = new ArrayList<Sns>();
	}

	@OnClick(R.id.rl_personal_play)
	void rl_personal_play() {
		// Guards the no-argument-constructor case. The Handler's owner decides what
		// MSG_PERSONAL_ITEM_AUDIOCLICK does.
		if (mainHandler != null) {
			mainHandler.sendEmptyMessage(Constants.MSG_PERSONAL_ITEM_AUDIOCLICK);
		}
	}

	@OnClick(R.id.rl_personal_info1)
	void rl_personal_info1() {

	}

	@OnClick(R.id.rl_personal_attr3)
	void rl_personal_attr3() {
		// intent is an inherited field, overwritten on each launch.
		intent = new Intent(context, CarInfoActivity.class);
		// The list is cast to Serializable for the extra; the ArrayList created in process
		// satisfies this, and any list stored later must too.
		intent.putExtra("carInfo", (Serializable) carInfo);
		startActivity(intent);
		// Runs the transition after startActivity. context must be an Activity for this cast to
		// succeed.
		CommonUtils.runActivityAnim(((Activity) context), false);
	}

	@OnClick(R.id.rl_personal_attr8)
	void rl_personal_attr8() {
		// Needs a non-empty userId, so the empty default User from process never opens the
		// calendar.
		if(user != null&&!TextUtils.isEmpty(user.getUserId())){
			intent = new Intent(context, CalendarDataActivity.class);
			intent.putExtra("userId", user.getUserId());
			intent.putExtra("displayOnly", true);
			startActivity(intent);
			CommonUtils.runActivityAnim(((Activity) context), false);
		}
	}

	@OnClick(R.id.tv_personal_more)
	void tv_personal_more() {
		// Expands in one direction only. Nothing here collapses the section, but refreshUI hides
		// ll_personal_more_content on every call.
		tv_personal_more.setVisibility(View.GONE);
		ll_personal_more_content.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.ll_personal_bind1)
	void ll_personal_bind1() {
		// Every entry of type 1 calls goToWebview, so two such entries open two pages in turn, and
		// entries of other types are skipped. The two handlers below follow the same pattern for
		// types 2 and 3.
		for (Sns sns : snss) {
			switch (sns.getType()) {
			case 1:
				goToWebview(sns.getUrl(), "QQ空间");
				break;

			default:
				break;
			}
		}
	}

	@OnClick(R.id.ll_personal_bind2)
	void ll_personal_bind2() {
		for (Sns sns : snss) {
			switch (sns.getType()) {
			case 2:
				goToWebview(sns.getUrl(), "新浪微博");
				break;

			default:
				break;
			}
		}
	}

	@OnClick(R.id.ll_personal_bind3)
	void ll_personal_bind3() {
		for (Sns sns : snss) {
			switch (sns.getType()) {
			case 3:
				goToWebview(sns.getUrl(), "腾讯微博");
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Returns the last path segment without its extension, or "" for null. For "a/b/123.mp3",
	 * lastIndexOf("/") is 3, the segment is "123.mp3", its dot is at 3, and the result is "123".
	 * The last segment is expected to contain a dot.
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
	 * Updates the play control for user's audio; user must be non-null. The pause icon shows only
	 * when Constants.audioId is not "-1", equals this user's audio id, and isPlaying is 1. With
	 * isPlaying 0, isLoading 1 shows the spinner and loading icon, and isLoading 0 shows the play
	 * icon. Other isPlaying values, or a different id, show the play icon. isPlaying 0 with any
	 * other isLoading changes nothing.
	 */
	public void refreshUImediastate(final User user, final int isPlaying, int isLoading) {
		// Empty audio hides the row with GONE, whereas refreshUI uses INVISIBLE, so the two calls
		// lay out the header differently.
		if (!TextUtils.isEmpty(user.getAudio())) {
			rl_personal_play.setVisibility(View.VISIBLE);
		} else {
			rl_personal_play.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(user.getAudio())) {
			rl_personal_play.setVisibility(View.VISIBLE);
			if (!Constants.audioId.equals("-1")) {
				// For example, audio "x/42.amr" yields "42". If Constants.audioId is also "42",
				// this user's clip is the current one.
				String audioId = getAudioId(user.getAudio());
				if (Constants.audioId.equals(audioId)) {
					if (isPlaying == 1) {
						iv_personal_play.setVisibility(View.VISIBLE);
						iv_personal_play.setBackgroundResource(R.drawable.i_personal_pause);
						// Each call in this state sends the analytics event below again.
						progressbar_personal_load.setVisibility(View.GONE);
						// 统计音频音频播放次数
						MobclickAgent.onEvent(context, "AudioPlaytimes");
					} else if (isPlaying == 0) {
						if (isLoading == 1) {
							progressbar_personal_load.setVisibility(View.VISIBLE);
							iv_personal_play.setBackgroundResource(R.drawable.i_personal_loading);
							iv_personal_play.setVisibility(View.VISIBLE);
						}
						if (isLoading == 0) {
							iv_personal_play.setVisibility(View.VISIBLE);
							iv_personal_play.setBackgroundResource(R.drawable.i_personal_play);
							progressbar_personal_load.setVisibility(View.GONE);
						}
					} else {
						iv_personal_play.setVisibility(View.VISIBLE);
						iv_personal_play.setBackgroundResource(R.drawable.i_personal_play);
						progressbar_personal_load.setVisibility(View.GONE);
					}
				} else {
					iv_personal_play.setVisibility(View.VISIBLE);
					iv_personal_play.setBackgroundResource(R.drawable.i_personal_play);
					progressbar_personal_load.setVisibility(View.GONE);
				}
			} else {
				iv_personal_play.setVisibility(View.VISIBLE);
				iv_personal_play.setBackgroundResource(R.drawable.i_personal_play);
				progressbar_personal_load.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Rebinds the whole profile from these arguments, so call it only after loadLayout and
	 * refreshDefault. A null user, images, snss, guideServices or car becomes an empty object, so
	 * later getters return empty values and their sections hide. Each section sets visibility on
	 * both branches, so a later call with less data hides what an earlier call showed.
	 */
	public void refreshUI(User user, List<Image> images, List<Sns> snss, List<GuideService> guideServices,
			List<Object> carInfo, Car car) {
		if (user == null)
			user = new User();
		if (images == null)
			images = new ArrayList<Image>();
		if (snss == null)
			snss = new ArrayList<Sns>();
		if (guideServices == null)
			guideServices = new ArrayList<GuideService>();
		if (car == null)
			car = new Car();
		this.carInfo = carInfo;
		this.images = images;
		this.guideServices = guideServices;
		this.user = user;
		this.snss = snss;
		Drawable image1 = context.getResources().getDrawable(R.drawable.i_personal_blur1);
		Drawable image2 = context.getResources().getDrawable(R.drawable.i_personal_blur2);
		Drawable image3 = context.getResources().getDrawable(R.drawable.i_personal_blur3);

		Drawable[] blurImages = { image1, image2, image3 };

		Drawable image11 = context.getResources().getDrawable(R.drawable.i_personal_blur11);
		Drawable image21 = context.getResources().getDrawable(R.drawable.i_personal_blur21);
		Drawable image31 = context.getResources().getDrawable(R.drawable.i_personal_blur31);
		Drawable[] blurImages2 = { image11, image21, image31 };

		// Picks one of three header backgrounds from userId modulo 3: the first set when there are
		// photos, the second set when there are none. For example, userId "7" with photos gives 7
		// % 3 = 1 and uses blurImages[1]. userId must parse as an int, or parseInt throws.
		if (!TextUtils.isEmpty(user.getUserId())) {
			int imageId = Integer.parseInt(user.getUserId());
			if (images != null && images.size() > 0) {
				rl_personal_info1_frame.setBackgroundDrawable(blurImages[imageId % 3]);
			} else {
				rl_personal_info1_frame.setBackgroundDrawable(blurImages2[imageId % 3]);
			}
		} else {
			// Without a userId, the first background of the matching set is used.
			rl_personal_info1_frame.setBackgroundDrawable(blurImages[0]);

			if (images != null && images.size() > 0) {
				LogUtil.i(TAG, "refreshUI|rl_personal_info1_frame|blurImages[0]|");
				rl_personal_info1_frame.setBackgroundDrawable(blurImages[0]);
			} else {
				LogUtil.i(TAG, "refreshUI|rl_personal_info1_frame|blurImages2[0]|");
				rl_personal_info1_frame.setBackgroundDrawable(blurImages2[0]);
			}
		}

		// An empty logo leaves the view with whatever image it already held.
		if (!TextUtils.isEmpty(user.getLogo())) {
			loader.displayImage(user.getLogo(), iv_personal_logo, options, animateFirstListener);
		}
		tv_personal_name.setText(user.getName());
		if (!TextUtils.isEmpty(user.getGender())) {
			iv_personal_gender.setVisibility(View.VISIBLE);
			// Gender values other than "1" and "2" keep the icon visible with its previous
			// background.
			if (user.getGender().equals("1")) {
				iv_personal_gender.setBackgroundResource(R.drawable.i_personal_male);
			}
			if (user.getGender().equals("2")) {
				iv_personal_gender.setBackgroundResource(R.drawable.i_personal_female);
			}
		} else {
			iv_personal_gender.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(user.getAudio())) {
			rl_personal_play.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the play area's space, so the header does not shift between users
			// with and without audio.
			rl_personal_play.setVisibility(View.INVISIBLE);
		}

		tv_personal_age.setText(user.getAge());
		if (!TextUtils.isEmpty(user.getConstellation())) {
			tv_personal_constellation.setVisibility(View.VISIBLE);
			tv_personal_constellation.setText(user.getConstellation());
		} else {
			tv_personal_constellation.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(user.getResponseRate())) {
			tv_personal_responserate.setVisibility(View.VISIBLE);
			// The prefix is joined to the rate exactly as stored, with no formatting.
			tv_personal_responserate.setText("回复率" + user.getResponseRate());
		} else {
			tv_personal_responserate.setVisibility(View.GONE);
		}
		// photo
		if (images != null && images.size() > 0) {
			viewpager_personal_image.setVisibility(View.VISIBLE);
			indicator_personal_image.setVisibility(View.VISIBLE);
		} else {
			viewpager_personal_image.setVisibility(View.GONE);
			indicator_personal_image.setVisibility(View.GONE);
		}

		// images is non-null here because of the substitution at the top.
		LogUtil.i(TAG, "refreshUI|images||" + images.size());
		// The private handler passed to the adapter is the one that turns
		// MSG_PERSONALIMAGE_ITEM_CLICK into the photo viewer. The indicator is linked only when
		// the adapter is first set.
		if (personalImagePagerAdapter == null) {
			personalImagePagerAdapter = new PersonalImagePagerAdapter(context, handler, images, loader);
			viewpager_personal_image.setAdapter(personalImagePagerAdapter);
			indicator_personal_image.setViewPager(viewpager_personal_image);
		} else {
			personalImagePagerAdapter.setData(images);
			personalImagePagerAdapter.notifyDataSetChanged();
		}

		// <!-- <Verify>职业认证,身份证认证</Verify> -->
		// <!-- <Recommend>德语老师,有耐心</Recommend> -->
		if (TextUtils.isEmpty(user.getVerify()) && TextUtils.isEmpty(user.getRecommend()))
			filler_personal_attr0.setVisibility(View.GONE);
		else
			filler_personal_attr0.setVisibility(View.VISIBLE);

		if (TextUtils.isEmpty(user.getVerify()) && TextUtils.isEmpty(user.getRecommend()))
			filler_personal_attr0.setVisibility(View.GONE);
		else
			filler_personal_attr0.setVisibility(View.VISIBLE);

		// Verify is a comma-separated list; "a,b" becomes two styled TextViews. The old children
		// are removed first, so repeated refreshes do not stack tags. split drops trailing empty
		// pieces, so "a," gives one tag.
		if (TextUtils.isEmpty(user.getVerify())) {
			rl_personal_attr00.setVisibility(View.GONE);
			view_personal_attr00.setVisibility(View.GONE);
		} else {
			rl_personal_attr00.setVisibility(View.VISIBLE);
			view_personal_attr00.setVisibility(View.VISIBLE);
			String[] verifys = user.getVerify().split(",");
			View item_personal_verify = inflater.inflate(R.layout.item_personal_verify, null);
			wordwrap_personal_verify.removeAllViews();
			for (int i = 0; i < verifys.length; i++) {
				LogUtil.i(TAG, "refreshUI|verifys[i]|" + verifys[i] + "|user.getVerify()|" + user.getVerify());
				TextView tv_personalverify = new TextView(context);
				tv_personalverify.setText(verifys[i]);
				tv_personalverify.setTextColor(context.getResources().getColor(R.color.txt_spotmajor_grey));
				tv_personalverify.setTextSize(14f);
				tv_personalverify.setGravity(Gravity.CENTER);
				tv_personalverify.setBackgroundResource(R.drawable.bg_personal_verify);
				TextView tv_personal_verify = (TextView) item_personal_verify.findViewById(R.id.tv_personal_verify );
				tv_personal_verify.setText(verifys[i]);
				wordwrap_personal_verify.addView(tv_personalverify);
			}
		}
		if (TextUtils.isEmpty(user.getRecommend())) {
			ll_personal_attr0.setVisibility(View.GONE);
			view_personal_attr0.setVisibility(View.GONE);
		} else {
			ll_personal_attr0.setVisibility(View.VISIBLE);
			view_personal_attr0.setVisibility(View.VISIBLE);
			tv_personal_attr0_content.setText(user.getRecommend());
		}
		// The divider above the detail group shows when any of these sources has content. The
		// living-city row below is not part of this test.
		if (TextUtils.isEmpty(user.getNativeCity()) && TextUtils.isEmpty(user.getIndustry())
				&& TextUtils.isEmpty(user.getJob()) && TextUtils.isEmpty(user.getLabel())
				&& TextUtils.isEmpty(car.getCarModel()) && (snss == null || snss.size() == 0)) {
			view_personal_attrx.setVisibility(View.GONE);
		} else {
			view_personal_attrx.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(user.getLivingCity())) {
			rl_personal_attrx.setVisibility(View.GONE);
		} else {
			rl_personal_attrx.setVisibility(View.VISIBLE);
			tv_personal_attrx_content.setText(user.getLivingCity());
		}

		// The industry row also shows the job as a second line, hidden when the job is empty. A
		// job without an industry is not shown at all.
		if (TextUtils.isEmpty(user.getIndustry())) {
			ll_personal_attr1.setVisibility(View.GONE);
			view_personal_attr1.setVisibility(View.GONE);
		} else {
			loader.displayImage(user.getIndustryIcon(), iv_personal_attr1_icon, options2,
					 animateFirstListener2);
			ll_personal_attr1.setVisibility(View.VISIBLE);
			view_personal_attr1.setVisibility(View.VISIBLE);
			tv_personal_attr1_content.setText(user.getIndustry());
			if (TextUtils.isEmpty(user.getJob())) {
				tv_personal_attr1_content2.setVisibility(View.GONE);
			} else {
				tv_personal_attr1_content2.setVisibility(View.VISIBLE);
				tv_personal_attr1_content2.setText(user.getJob());
			}
		}

		// Labels use the same comma split and clear-then-add pattern as the verify tags, with
		// their own colours and background.
		if (!TextUtils.isEmpty(user.getLabel())) {
			String[] labels = user.getLabel().split(",");
			wordwrap_personal_label.removeAllViews();
			for (int i = 0; i < labels.length; i++) {
				LogUtil.i(TAG, "refreshUI|labels[i]|" + labels[i] + "|user.getLabel()|" + user.getLabel());
				TextView tv_personallabel = new TextView(context);
				tv_personallabel.setText(labels[i]);
				tv_personallabel.setBackgroundResource(R.drawable.bg_spotmajor_attri4_label);
				tv_personallabel.setTextColor(context.getResources().getColor(R.color.custom_selected));
				tv_personallabel.setTextSize(14f);
				tv_personallabel.setGravity(Gravity.CENTER);
				wordwrap_personal_label.addView(tv_personallabel);
			}
			ll_personal_attr2.setVisibility(View.VISIBLE);
			view_personal_attr2.setVisibility(View.VISIBLE);
		} else {
			ll_personal_attr2.setVisibility(View.GONE);
			view_personal_attr2.setVisibility(View.GONE);
		}
		// An empty car model hides the whole row. Otherwise, year "2012", model "X" and seat count
		// 5 give "2012 X", a newline, then "5座".
		if (TextUtils.isEmpty(car.getCarModel())) {
			rl_personal_attr3.setVisibility(View.GONE);
			view_personal_attr3.setVisibility(View.GONE);
		} else {
			rl_personal_attr3.setVisibility(View.VISIBLE);
			view_personal_attr3.setVisibility(View.VISIBLE);
			tv_personal_attr3_content
					.setText(car.getCarYear() + " " + car.getCarModel() + "\n" + car.getSeatCount() + "座");
		}
		if (!(snss == null || snss.size() == 0)) {
			view_personal_attr4.setVisibility(View.VISIBLE);
			ll_personal_attr4.setVisibility(View.VISIBLE);
		} else {
			view_personal_attr4.setVisibility(View.GONE);
			ll_personal_attr4.setVisibility(View.GONE);
		}

		// Runs after the visibility set just above, so a type-2 entry overrides it: status 1 shows
		// the section and any other status hides it, even when type-1 or type-3 entries exist.
		// With several type-2 entries, the last one wins.
		for (Sns sns : snss) {
			switch (sns.getType()) {
			case 1:
				if (sns.getStatus() == 1) {
					iv_personal_bind1.setBackgroundResource(R.drawable.bind1_personal_pressed);
				} else {
					iv_personal_bind1.setBackgroundResource(R.drawable.bind1_personal_normal);
				}
				break;
			case 2:
				if (sns.getStatus() == 1) {
					view_personal_attr4.setVisibility(View.VISIBLE);
					ll_personal_attr4.setVisibility(View.VISIBLE);
					iv_personal_bind2.setBackgroundResource(R.drawable.bind2_personal_pressed);
				} else {
					view_personal_attr4.setVisibility(View.GONE);
					ll_personal_attr4.setVisibility(View.GONE);
					iv_personal_bind2.setBackgroundResource(R.drawable.bind2_personal_normal);
				}
				break;
			case 3:
				if (sns.getStatus() == 1) {
					iv_personal_bind3.setBackgroundResource(R.drawable.bind3_personal_pressed);
				} else {
					iv_personal_bind3.setBackgroundResource(R.drawable.bind3_personal_normal);
				}

				break;
			default:
				break;
			}
		}

		// The more link appears when language, industry or summary has content. The expanded part
		// is collapsed again on every refresh.
		if (TextUtils.isEmpty(user.getLanguage()) && TextUtils.isEmpty(user.getIndustry())
				&& TextUtils.isEmpty(user.getSummary())) {
			tv_personal_more.setVisibility(View.GONE);
		} else {
			tv_personal_more.setVisibility(View.VISIBLE);
		}
		ll_personal_more_content.setVisibility(View.GONE);
		if (TextUtils.isEmpty(user.getLanguage())) {
			ll_personal_attr5.setVisibility(View.GONE);
		} else {
			ll_personal_attr5.setVisibility(View.VISIBLE);
			// Languages use the same comma split, shown as plain 16sp text.
			String[] languages = user.getLanguage().split(",");
			LogUtil.i(TAG, "refreshUI|languages|" + languages.toString() + "|user.getLanguage()|"
					+ user.getLanguage());
			wordwrap_personal_language.removeAllViews();
			for (int i = 0; i < languages.length; i++) {
				LogUtil.i(TAG, "refreshUI|languages[i]|" + languages[i]);
				TextView tv_personalanguage = new TextView(context);
				tv_personalanguage.setText(languages[i]);
				tv_personalanguage.setTextColor(context.getResources().getColor(R.color.txt_spotmajor_grey));
				tv_personalanguage.setTextSize(16f);
				wordwrap_personal_language.addView(tv_personalanguage);
			}
		}

		// The native-place row and both of its dividers depend only on the province.
		if (TextUtils.isEmpty(user.getNativeProvince())) {
			view_personal_attr5.setVisibility(View.GONE);
			view_personal_attr6.setVisibility(View.GONE);
			ll_personal_attr6.setVisibility(View.GONE);
		} else {
			view_personal_attr5.setVisibility(View.VISIBLE);
			view_personal_attr6.setVisibility(View.VISIBLE);
			ll_personal_attr6.setVisibility(View.VISIBLE);
			// Only the province is checked; an empty city is left out.
			tv_personal_attr6_content.setText(user.getNativeProvince()
					+ (TextUtils.isEmpty(user.getNativeCity()) ? "" : " " + user.getNativeCity()));
		}
		if (TextUtils.isEmpty(user.getSummary())) {
			view_personal_attr7.setVisibility(View.GONE);
			ll_personal_attr7.setVisibility(View.GONE);
		} else {
			view_personal_attr7.setVisibility(View.VISIBLE);
			ll_personal_attr7.setVisibility(View.VISIBLE);
			tv_personal_attr7_content.setText(user.getSummary());
		}
		
		// Only users of type 2 show the calendar row that rl_personal_attr8 opens.
		if(user.getType()==2){
			view_personal_attr8.setVisibility(View.VISIBLE);
			rl_personal_attr8.setVisibility(View.VISIBLE);
		}else{
			view_personal_attr8.setVisibility(View.GONE);
			rl_personal_attr8.setVisibility(View.GONE);
		}

	}

	/**
	 * Sizes the avatar view when loading starts and again on completion. Each URI gets a 500 ms
	 * fade the first time this listener instance sees it; later loads of the same URI set the
	 * bitmap directly. displayedImages gains one entry per distinct URI and is never cleared.
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			// The view must be an ImageView whose layout params are RelativeLayout.LayoutParams,
			// or the casts here and in setBitmap throw.
			setBitmap(imageView, CommonUtils.getScreenSize()[0]);

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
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
	 * Same flow as AnimateFirstDisplayListener, but for the industry icon, sized by setBitmap2 and
	 * keeping its own URI list.
	 */
	public class AnimateFirstDisplayListener2 extends SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			setBitmap2(imageView, CommonUtils.getScreenSize()[0]);

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
	 * Fixes the view at a square whose side is 68 passed through CommonUtils.dip2px,
	 * center-cropped. The three-argument overload below applies the same size.
	 */
	public void setBitmap(ImageView imageView, int screenWidth) {

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		int photoW = CommonUtils.dip2px(context, 68);
		int photoH = photoW;
		imageView.setScaleType(ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoW;
		imageView.setLayoutParams(params);
	}

	public void setBitmap(ImageView imageView, int screenWidth, Bitmap bitmap) {

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		int photoW = CommonUtils.dip2px(context, 68);
		int photoH = photoW;
		imageView.setScaleType(ScaleType.CENTER_CROP);
		params.height = photoH;
		params.width = photoW;
		imageView.setLayoutParams(params);
	}

	/**
	 * Sets the size to 32 by 16, each passed through dip2px, stretched with FIT_XY and vertically
	 * centered in its RelativeLayout parent.
	 */
	public void setBitmap2(ImageView imageView, int screenWidth) {

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		int photoW = CommonUtils.dip2px(context, 32);
		int photoH = CommonUtils.dip2px(context, 16);
		imageView.setScaleType(ScaleType.FIT_XY);
		params.height = photoH;
		params.width = photoW;
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		imageView.setLayoutParams(params);
	}

	public void setBitmap2(ImageView imageView, int screenWidth, Bitmap bitmap) {

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		int photoW = CommonUtils.dip2px(context, 32);
		int photoH = CommonUtils.dip2px(context, 16);
		imageView.setScaleType(ScaleType.FIT_XY);
		params.height = photoH;
		params.width = photoW;
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		imageView.setLayoutParams(params);
	}

	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
		switch (tag) {

		default:
			break;
		}
	}
	/**
	 * The last photo position the handler computed or received.
	 */
	int pos = 0;
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.MSG_PERSONALIMAGE_ITEM_CLICK:
				// Flattens the two-part position as arg1 * 4 + arg2; for example, arg1 2 and arg2
				// 1 give 9. It then opens ShowGroupActivity at that index with the whole images
				// list.
				pos = msg.arg1 * 4 + msg.arg2;
				intent = new Intent(context, ShowGroupActivity.class);
				intent.putExtra("pos", pos);
				intent.putExtra("images", (Serializable) images);
				startActivity(intent);
				CommonUtils.runActivityAnim(((Activity) context), false);
				break;
			// Message 603 only stores arg1 in pos and starts nothing.
			case 603:
				pos = msg.arg1;
				break;

			default:
				break;
			}
		}
	};
}

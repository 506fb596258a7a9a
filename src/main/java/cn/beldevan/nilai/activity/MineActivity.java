/*
 * Drives the user's own screen: a header with the signed-in user's avatar, name and type, and a
 * column of menu rows whose visibility follows login state, user type and verification status.
 * Login state comes in from stored preferences in refreshDefault and from the server in handle,
 * and lands in the static Constants fields and myApplication. Every redraw goes through one
 * message, MSG_REFRESH_USERINFO, posted to the private handler, which also opens the messaging
 * session and updates the push installation. Row clicks arrive through onClick or through
 * ButterKnife-bound methods, and most send a signed-out user to LoginActivity first.
 */
package cn.beldevan.nilai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.fragment.LoginActivity;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.model.Url;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.KeepAliveSignatureFactory;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.PreferencesUtil;
import cn.beldevan.nilai.view.LeftMenuCircleImageView;
import cn.beldevan.nilai.wxapi.WXEntryActivity;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.Session;
import com.avos.avoscloud.SessionManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Relies on inherited members not declared here, such as context, myApplication, loader, intent,
 * req, inflater, getDataFromTask and handle. It passes itself to setOnClickListener, so its parent
 * must make it a View.OnClickListener.
 */
public class MineActivity extends BaseActivity {

	static final String TAG = "MineActivity";
	static final String TAGDATA = "MineActivitydata";
	static final String TAGLIFE = "MineActivitylife";

	/**
	 * Starts as an empty list in process and is replaced in handle by the server reply, read as
	 * status, User, Url and notice list at indexes 0 to 3.
	 */
	List<Object> objects;
	/**
	 * Last User and Url parsed from a NET_INIT reply; handle stores them with saveLoginState when
	 * the status is 0.
	 */
	User user;
	Url url;
	FeedbackAgent agent;

	@InjectView(R.id.ll_leftmenu_content)
	LinearLayout ll_leftmenu_content;

	// 设置用户信息
	private RelativeLayout rl_leftmenu_userinfo;
	private LeftMenuCircleImageView iv_leftmenu_userinfo_icon;
	private TextView tv_leftmenu_userinfo_login;
	@InjectView(R.id.tv_leftmenu_userinfo_type)
	TextView tv_leftmenu_userinfo_type;
	private TextView tv_leftmenu_userinfo_name;
	private Button btn_leftmenu_userinfo_logout;

	// 设置leftmenu menuitem
	private LinearLayout rl_leftmenu_frame1;
	private LinearLayout rl_leftmenu_frame3;
	private LinearLayout rl_leftmenu_frame6;
	private LinearLayout rl_leftmenu_frame7;
	private LinearLayout rl_leftmenu_frame8;
	@InjectView(R.id.rl_leftmenu_frame9)
	LinearLayout rl_leftmenu_frame9;
	@InjectView(R.id.rl_leftmenu_frame10)
	LinearLayout rl_leftmenu_frame10;
	@InjectView(R.id.rl_leftmenu_frame11)
	LinearLayout rl_leftmenu_frame11;
	@InjectView(R.id.rl_leftmenu_frame12)
	LinearLayout rl_leftmenu_frame12;

	TextView tv_leftmenu_name1;
	TextView tv_leftmenu_name3;
	TextView tv_leftmenu_name6;
	TextView tv_leftmenu_name7;
	TextView tv_leftmenu_name8;
	@InjectView(R.id.tv_leftmenu_name9)
	TextView tv_leftmenu_name9;
	@InjectView(R.id.tv_leftmenu_name10)
	TextView tv_leftmenu_name10;
	@InjectView(R.id.tv_leftmenu_name12)
	TextView tv_leftmenu_name12;

	/**
	 * Rebuilt on each showDialog call and kept in a field so that the confirm and cancel listeners
	 * can dismiss their own instance.
	 */
	AlertDialog attriDialog; // 当地人身份提示
	Dialog exitDialog;

	// 图片加载
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	@InjectView(R.id.tv_main_next)
	TextView tv_main_next;
	@InjectView(R.id.tv_main_title)
	TextView tv_main_title;
	@InjectView(R.id.iv_main_menu)
	ImageView iv_main_menu;
	@InjectView(R.id.rl_leftmenu_userinfo_info)
	RelativeLayout rl_leftmenu_userinfo_info;

	/**
	 * Static, so it is shared by every instance. It stays null until setHandler is called, and
	 * both the refresh handler and onActivityResult check for null before sending
	 * MSG_REFRESH_MAINGROUP_MAINBAR.
	 */
	public static Handler activityGroupHandler;

	/**
	 * Replaces any handler set before; passing null turns the host notifications off.
	 */
	public static void setHandler(Handler handler) {
		activityGroupHandler = handler;
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the activity. Posting MSG_REFRESH_USERINFO rather than redrawing inline defers the
	 * redraw until the current callback returns. Each post redraws in full.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 刷新用户信息
			case Constants.MSG_REFRESH_USERINFO: {
				// The host is told to refresh its own bar on every user-info refresh, whether or
				// not a user is logged in.
				if (activityGroupHandler != null) {
					activityGroupHandler
							.sendEmptyMessage(Constants.MSG_REFRESH_MAINGROUP_MAINBAR);
				}
				if (Constants.isLogin) {
					// A logged-in state with no loaded user skips the header, the session and the
					// installation update, but the notice row below is still set.
					if (myApplication.loginUser != null) {
						// An empty or null logo loads a bundled drawable URI, so the view gets the
						// default image instead of a remote one.
						if (TextUtils.isEmpty(myApplication.loginUser.getLogo())) {
							loader.displayImage(
									"drawable://2130837870",
									iv_leftmenu_userinfo_icon, options,
									animateFirstListener);
						} else {
							loader.displayImage(
									myApplication.loginUser.getLogo(),
									iv_leftmenu_userinfo_icon, options,
									animateFirstListener);
						}
						tv_leftmenu_userinfo_name.setText(myApplication.loginUser
								.getName());
						// Runs before the notice check below, which has the last word on frame12.
						// Every signed-in layout branch shows frame12, and the check hides it
						// again when there are no notices.
						updateLoginStateLayout(true, myApplication.loginUser.getType(),
								myApplication.loginUser.getVerifyStatus());

						String selfId = myApplication.loginUser.getUserId();
						Constants.avos_me_selfId = selfId;
						// Stores the user's name and id as one-element arrays on this device's
						// push installation. saveInBackground returns at once, and its outcome is
						// not checked here.
						AVInstallation currentInstallation = AVInstallation
								.getCurrentInstallation();
						String[] usernameArray = { myApplication.loginUser
								.getName() };
						String[] userIdArray = { myApplication.loginUser
								.getUserId() };
						currentInstallation.put("usernameArray",
								usernameArray);
						currentInstallation.put("userIdArray",
								userIdArray);
						currentInstallation.saveInBackground();
						LogUtil.i(TAG,
								"MSG_REFRESH_USERINFO|Constants.avos_me_selfId|"
										+ Constants.avos_me_selfId);
						LogUtil.i(TAG,
								"MSG_REFRESH_USERINFO|avos|myApplication.loginUser|"
										+ myApplication.loginUser.toString());
						// The session opens with no peers. The signature factory is attached
						// before open so that it is in place for that call, and a new factory is
						// set on every refresh.
						List<String> peerIds = new LinkedList<String>();

						Session session = SessionManager.getInstance(selfId);
						session.setSignatureFactory(new KeepAliveSignatureFactory(
								AVOSCloud.applicationId, selfId));
						session.open(selfId, peerIds);
					}

					if (myApplication.notices != null
							&& myApplication.notices.size() > 0) {
						// Only the first notice is shown, with its title in red in frame12's
						// label. rl_leftmenu_frame12 later opens that same notice's URL.
						tv_leftmenu_name12
								.setText(myApplication.notices.get(0).getTitle());
						tv_leftmenu_name12.setTextColor(context.getResources()
								.getColor(R.color.txt_couponlist_red));
						rl_leftmenu_frame12.setVisibility(View.VISIBLE);
					} else {
						rl_leftmenu_frame12.setVisibility(View.GONE);
					}

				} else {
					// 未登录初始化UI
					loader.displayImage("drawable://2130837870",
							iv_leftmenu_userinfo_icon, options,
							animateFirstListener);
					// Type 0 falls to the default case of updateLoginStateLayout, and no
					// signed-out branch reads the verify status.
					updateLoginStateLayout(false, 0 , 0);
				}
				break;
			}
			default:
				break;
			}
		}

	};

	/**
	 * Loads the stored login snapshot, read as isLogin, User, user id and Url at indexes 0 to 3,
	 * and the snapshot must be an ArrayList for the cast to hold. When logged in, the stored user
	 * and Url become the application's login user and Url, and the user id goes to
	 * Constants.userId and avos_me_selfId.
	 */
	@Override
	protected void refreshDefault() {

		ArrayList<Object> objects = (ArrayList<Object>) PreferencesUtil
				.isLoginState(context);
		Constants.isLogin = (Boolean) objects.get(0);

		if (Constants.isLogin) {
			myApplication.loginUser = (User) objects.get(1);
			myApplication.loginUrl = (Url) objects.get(3);
			if (myApplication.loginUser != null) {
				Constants.userId = myApplication.loginUser.getUserId();
				Constants.avos_me_selfId = Constants.userId;
			}
			LogUtil.i(TAGDATA, "refreshDefault|myApplication.loginUser|"
					+ myApplication.loginUser);
		}

		// Runs whether or not a user is logged in, so the id stored at index 2 is the value
		// Constants.userId ends with, replacing any id taken from loginUser above. toString is
		// called on it, so index 2 must hold a non-null value.
		Constants.userId = objects.get(2).toString();

		loader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// Shows the i_leftmenu_userinfo_icon stub while loading, caches in memory and on disc,
		// clears the view before each load and subsamples by whole-number factors. RGB_565 uses 2
		// bytes a pixel, so a 1000 by 1000 image takes about 2 MB instead of 4 MB.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.i_leftmenu_userinfo_icon)
				.cacheInMemory().cacheOnDisc().resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_mine);
		// setContentView must come first, because inject looks up each required id in the
		// activity's view tree and throws if one is missing.
		ButterKnife.inject(this);
		inflater = LayoutInflater.from(this);
		agent = new FeedbackAgent(context);
		agent.sync();
	}

	/**
	 * Overrides the parent's no-argument hook and calls Activity.findViewById(int) for the views
	 * ButterKnife does not bind. Each cast must match the type declared in the layout, and the
	 * avatar must be a LeftMenuCircleImageView.
	 */
	@Override
	protected void findViewById() {

		rl_leftmenu_userinfo = (RelativeLayout) findViewById(R.id.rl_leftmenu_userinfo);
		iv_leftmenu_userinfo_icon = (LeftMenuCircleImageView) findViewById(R.id.iv_leftmenu_userinfo_icon);
		tv_leftmenu_userinfo_login = (TextView) findViewById(R.id.tv_leftmenu_userinfo_login);
		tv_leftmenu_userinfo_name = (TextView) findViewById(R.id.tv_leftmenu_userinfo_name);
		btn_leftmenu_userinfo_logout = (Button) findViewById(R.id.btn_leftmenu_userinfo_logout);

		rl_leftmenu_frame1 = (LinearLayout) findViewById(R.id.rl_leftmenu_frame1);
		rl_leftmenu_frame3 = (LinearLayout) findViewById(R.id.rl_leftmenu_frame3);
		rl_leftmenu_frame6 = (LinearLayout) findViewById(R.id.rl_leftmenu_frame6);
		rl_leftmenu_frame7 = (LinearLayout) findViewById(R.id.rl_leftmenu_frame7);
		rl_leftmenu_frame8 = (LinearLayout) findViewById(R.id.rl_leftmenu_frame8);

		tv_leftmenu_name1 = (TextView) findViewById(R.id.tv_leftmenu_name1);
		tv_leftmenu_name3 = (TextView) findViewById(R.id.tv_leftmenu_name3);
		tv_leftmenu_name6 = (TextView) findViewById(R.id.tv_leftmenu_name6);
		tv_leftmenu_name7 = (TextView) findViewById(R.id.tv_leftmenu_name7);
		tv_leftmenu_name8 = (TextView) findViewById(R.id.tv_leftmenu_name8);

	}

	/**
	 * Routes these rows and the header views to onClick, while frames 9 to 12 get their listeners
	 * from the injector. The logout button and the name text are registered here, but onClick has
	 * no case for them, so only super.onClick sees their clicks.
	 */
	@Override
	protected void setListener() {
		// click
		rl_leftmenu_frame1.setOnClickListener(this);
		rl_leftmenu_frame3.setOnClickListener(this);

		rl_leftmenu_frame6.setOnClickListener(this);
		rl_leftmenu_frame7.setOnClickListener(this);
		rl_leftmenu_frame8.setOnClickListener(this);

		rl_leftmenu_userinfo.setOnClickListener(this);
		iv_leftmenu_userinfo_icon.setOnClickListener(this);
		tv_leftmenu_userinfo_login.setOnClickListener(this);
		tv_leftmenu_userinfo_name.setOnClickListener(this);
		btn_leftmenu_userinfo_logout.setOnClickListener(this);
	}

	/**
	 * Fetches only when there is a network and a stored login. The single request sits at key 0,
	 * and its reply comes back through handle under the NET_INIT tag, which then shows the
	 * content. Otherwise the content is shown at once from the stored state.
	 */
	@Override
	protected void getData() {

		if (CommonUtils.hasNetwork(context) && Constants.isLogin) {
			SparseArray<Request> reqs = new SparseArray<Request>();

			// 只拉取个人信息
			req = new Request();
			req.paramers = "";
			req.host = "http://api.travelapp.example/rest";
			req.path = "/user/get?userId=" + Constants.userId;
			reqs.put(0, req);

			getDataFromTask(context, Constants.NET_INIT, reqs, null, true,
					true, false);
		} else {
			ll_leftmenu_content.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Sets the bar title, hides the next button, resets objects and posts the first redraw. It
	 * depends on refreshDefault's image options and on the views from loadLayout and findViewById.
	 */
	@Override
	protected void process() {

		tv_main_title.setText("我的");
		tv_main_title.setVisibility(View.VISIBLE);
		tv_main_next.setVisibility(View.GONE);
		tv_main_next.setText("目的地");

		objects = new ArrayList<Object>();

		handler.sendEmptyMessage(Constants.MSG_REFRESH_USERINFO);
	}

	/**
	 * Builds the local-identity prompt. show() runs before the window is changed because an
	 * AlertDialog sets up its own content when first shown, which would replace a layout set
	 * earlier. Confirm opens PersonalEditActivity with isBeLocal true under request 400; cancel or
	 * a tap outside only dismisses.
	 */
	void showDialog() {
		attriDialog = new AlertDialog.Builder(context).create();
		attriDialog.setCanceledOnTouchOutside(true);
		attriDialog.show();

		Window window = attriDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Width is the screen width less 60dp. With a 1080 px screen and dip2px giving 180 px, the
		// dialog is 900 px wide.
		int width = CommonUtils.getScreenSize()[0] - CommonUtils.dip2px(context, 60);
		params.width = width;
		window.setAttributes(params);
		window.setContentView(R.layout.dialog_belocal);

		TextView tv_belocal_confirm = (TextView) window.findViewById(R.id.tv_belocal_confirm);
		TextView tv_belocal_cancel = (TextView) window.findViewById(R.id.tv_belocal_cancel);

		tv_belocal_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(context, PersonalEditActivity.class);
				intent.putExtra("isBeLocal", true);
				startActivityForResult(intent, 400);
				CommonUtils.runActivityAnim((Activity) context, false);
				attriDialog.dismiss();
			}
		});

		tv_belocal_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				attriDialog.dismiss();
			}
		});
	}

	/**
	 * Type 1 and type 2 are handled separately, and every other type falls to the default case. In
	 * all six branches frame6 is hidden, frames 7, 8 and 9 are shown and frame3 is left alone.
	 * When signed in, every type shows frame12: type 1 hides the type label, frame1 and frame11;
	 * type 2 shows the label, frame1 and frame11 and hides frame10; other types show frame1 and
	 * hide frame10 and frame11. Every signed-out branch hides frames 1, 10, 11 and 12.
	 */
	private void updateLoginStateLayout(boolean islogin, int type , int verifyStatus) {
		switch (type) {
		case 1: {
			if (islogin) {
				tv_leftmenu_userinfo_login.setVisibility(View.GONE);
				rl_leftmenu_userinfo_info.setVisibility(View.VISIBLE);
				tv_leftmenu_userinfo_type.setVisibility(View.GONE);
				rl_leftmenu_frame1.setVisibility(View.GONE);
				rl_leftmenu_frame6.setVisibility(View.GONE);
				rl_leftmenu_frame7.setVisibility(View.VISIBLE);
				rl_leftmenu_frame8.setVisibility(View.VISIBLE);
				rl_leftmenu_frame9.setVisibility(View.VISIBLE);
				// Status 1 shows frame10 in grey with an apply prompt, 2 shows it as under review,
				// 3 hides it, and any other value leaves frame10 as it was.
				if (verifyStatus == 1){
					rl_leftmenu_frame10.setVisibility(View.VISIBLE);
					tv_leftmenu_name10.setText("申请成为当地人");
					tv_leftmenu_name10.setTextColor(getResources().getColor(R.color.txt_spotmajor_grey));
				}else if (verifyStatus == 2){
					rl_leftmenu_frame10.setVisibility(View.VISIBLE);
					tv_leftmenu_name10.setText("当地人认证中");
					tv_leftmenu_name10.setTextColor(getResources().getColor(R.color.txt_leftmenu_name));
				}else if (verifyStatus == 3){
					rl_leftmenu_frame10.setVisibility(View.GONE);
				}
				rl_leftmenu_frame11.setVisibility(View.GONE);
				rl_leftmenu_frame12.setVisibility(View.VISIBLE);
			} else {
				tv_leftmenu_userinfo_login.setVisibility(View.VISIBLE);
				tv_leftmenu_userinfo_name.setVisibility(View.GONE);
				rl_leftmenu_frame1.setVisibility(View.GONE);
				rl_leftmenu_frame6.setVisibility(View.GONE);
				rl_leftmenu_frame7.setVisibility(View.VISIBLE);
				rl_leftmenu_frame8.setVisibility(View.VISIBLE);
				rl_leftmenu_frame9.setVisibility(View.VISIBLE);
				rl_leftmenu_frame10.setVisibility(View.GONE);
				rl_leftmenu_frame11.setVisibility(View.GONE);
				rl_leftmenu_frame12.setVisibility(View.GONE);
			}
			break;
		}
		case 2: {
			// 当地人
			if (islogin) {
				tv_leftmenu_userinfo_login.setVisibility(View.GONE);
				rl_leftmenu_userinfo_info.setVisibility(View.VISIBLE);
				tv_leftmenu_userinfo_type.setVisibility(View.VISIBLE);
				rl_leftmenu_frame1.setVisibility(View.VISIBLE);
				rl_leftmenu_frame6.setVisibility(View.GONE);
				rl_leftmenu_frame7.setVisibility(View.VISIBLE);
				rl_leftmenu_frame8.setVisibility(View.VISIBLE);
				rl_leftmenu_frame9.setVisibility(View.VISIBLE);
				rl_leftmenu_frame10.setVisibility(View.GONE);
				rl_leftmenu_frame11.setVisibility(View.VISIBLE);
				rl_leftmenu_frame12.setVisibility(View.VISIBLE);
			} else {
				tv_leftmenu_userinfo_login.setVisibility(View.VISIBLE);
				rl_leftmenu_userinfo_info.setVisibility(View.GONE);
				rl_leftmenu_frame1.setVisibility(View.GONE);
				rl_leftmenu_frame6.setVisibility(View.GONE);
				rl_leftmenu_frame7.setVisibility(View.VISIBLE);
				rl_leftmenu_frame8.setVisibility(View.VISIBLE);
				rl_leftmenu_frame9.setVisibility(View.VISIBLE);
				rl_leftmenu_frame10.setVisibility(View.GONE);
				rl_leftmenu_frame11.setVisibility(View.GONE);
				rl_leftmenu_frame12.setVisibility(View.GONE);
			}
			break;
		}
		default: {
			// 其他类型用户
			if (islogin) {
				tv_leftmenu_userinfo_login.setVisibility(View.GONE);
				rl_leftmenu_userinfo_info.setVisibility(View.VISIBLE);
				tv_leftmenu_userinfo_type.setVisibility(View.GONE);
				rl_leftmenu_frame1.setVisibility(View.VISIBLE);
				rl_leftmenu_frame6.setVisibility(View.GONE);
				rl_leftmenu_frame7.setVisibility(View.VISIBLE);
				rl_leftmenu_frame8.setVisibility(View.VISIBLE);
				rl_leftmenu_frame9.setVisibility(View.VISIBLE);
				rl_leftmenu_frame10.setVisibility(View.GONE);
				rl_leftmenu_frame11.setVisibility(View.GONE);
				rl_leftmenu_frame12.setVisibility(View.VISIBLE);
			} else {
				tv_leftmenu_userinfo_login.setVisibility(View.VISIBLE);
				rl_leftmenu_userinfo_info.setVisibility(View.GONE);
				rl_leftmenu_frame1.setVisibility(View.GONE);
				rl_leftmenu_frame6.setVisibility(View.GONE);
				rl_leftmenu_frame7.setVisibility(View.VISIBLE);
				rl_leftmenu_frame8.setVisibility(View.VISIBLE);
				rl_leftmenu_frame9.setVisibility(View.VISIBLE);
				rl_leftmenu_frame10.setVisibility(View.GONE);
				rl_leftmenu_frame11.setVisibility(View.GONE);
				rl_leftmenu_frame12.setVisibility(View.GONE);
			}
			break;
		}
		}
	}

	private void updateLeftMenuOption(int id) {
	}

	/**
	 * Gives the clicked row the focus background and resets the other rows among frames 1, 3, 6,
	 * 7, 8, 9 and 11 to the plain one, so one of those rows is highlighted at a time. Any other
	 * id, such as frame10 or frame12, changes nothing.
	 */
	private void updateLeftMenuOption2(int id) {
		switch (id) {
		case R.id.rl_leftmenu_frame1: {
			rl_leftmenu_frame1
					.setBackgroundResource(R.drawable.btn_leftmenu_option_focus);
			rl_leftmenu_frame3
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame6
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame7
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame8
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame9
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame11
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			break;
		}
		case R.id.rl_leftmenu_frame3: {
			rl_leftmenu_frame1
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame3
					.setBackgroundResource(R.drawable.btn_leftmenu_option_focus);
			rl_leftmenu_frame6
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame7
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame8
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame9
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame11
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			break;
		}
		case R.id.rl_leftmenu_frame6: {
			rl_leftmenu_frame1
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame3
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame6
					.setBackgroundResource(R.drawable.btn_leftmenu_option_focus);
			rl_leftmenu_frame7
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame8
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame9
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame11
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			break;
		}
		case R.id.rl_leftmenu_frame7: {
			rl_leftmenu_frame1
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame3
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame6
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame7
					.setBackgroundResource(R.drawable.btn_leftmenu_option_focus);
			rl_leftmenu_frame8
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame9
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame11
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			break;
		}
		case R.id.rl_leftmenu_frame8: {
			rl_leftmenu_frame1
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame3
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame6
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame7
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame8
					.setBackgroundResource(R.drawable.btn_leftmenu_option_focus);
			rl_leftmenu_frame9
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame11
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			break;
		}
		case R.id.rl_leftmenu_frame9: {
			rl_leftmenu_frame1
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame3
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame6
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame7
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame8
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame9
					.setBackgroundResource(R.drawable.btn_leftmenu_option_focus);
			rl_leftmenu_frame11
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			break;
		}
		case R.id.rl_leftmenu_frame11: {
			rl_leftmenu_frame1
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame3
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame6
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame7
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame8
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame9
					.setBackgroundResource(R.drawable.btn_leftmenu_option);
			rl_leftmenu_frame11
					.setBackgroundResource(R.drawable.btn_leftmenu_option_focus);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * super.onClick runs first so the parent's click handling still applies. Cases that need a
	 * user send a signed-out one to LoginActivity under request 100. onActivityResult branches on
	 * the result code and only logs the request code.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {

		// All three header views act alike: they log an analytics event, then open login when
		// signed out, or the user's own editable profile under request 120.
		case R.id.rl_leftmenu_userinfo:
		case R.id.iv_leftmenu_userinfo_icon:
		case R.id.tv_leftmenu_userinfo_login:
			MobclickAgent.onEvent(context, "LeftMenu_register_1_4");
			if (!Constants.isLogin) {
				intent = new Intent(MineActivity.this, LoginActivity.class);
				startActivityForResult(intent, 100);
				CommonUtils.runActivityAnim(MineActivity.this, false);
			} else {
				// 已经是登录状态
				intent = new Intent(MineActivity.this, PersonalActivity.class);
				intent.putExtra("editable", true);
				intent.putExtra("userId", Constants.userId);
				startActivityForResult(intent, 120);
				CommonUtils.runActivityAnim(MineActivity.this, false);
			}
			break;
		case R.id.rl_leftmenu_frame1:
			updateLeftMenuOption(v.getId());
			if (!Constants.isLogin){
				intent = new Intent(MineActivity.this, LoginActivity.class);
				startActivityForResult(intent, 100);
				CommonUtils.runActivityAnim(MineActivity.this, false);
			}else {
				intent = new Intent(context, UserBalanceActivity.class);
				startActivityForResult(intent, 450);
				CommonUtils.runActivityAnim((Activity) context, false);
			}
			break;
		case R.id.rl_leftmenu_frame3:
			updateLeftMenuOption(v.getId());
			// The host handler is passed to SettingActivity before it starts. This row has no
			// login check.
			SettingActivity.setHandler(activityGroupHandler);
			intent = new Intent(context, SettingActivity.class);
			startActivityForResult(intent, 103);
			CommonUtils.runActivityAnim((Activity) context, false);
			break;
		case R.id.rl_leftmenu_frame6:
			updateLeftMenuOption(v.getId());
			if (!Constants.isLogin){
				intent = new Intent(MineActivity.this, LoginActivity.class);
				startActivityForResult(intent, 100);
				CommonUtils.runActivityAnim(MineActivity.this, false);
			}else {
				// loginUrl must be non-null when signed in, since its guide order URL is read
				// straight away.
				String webjs_url = myApplication.loginUrl.getGuideOrderUrl();
				LogUtil.i(TAG , "myApplication.loginUrl.getGuideOrderUrl()|"+webjs_url);
				intent = new Intent(context, WXEntryActivity.class);
				intent.putExtra("webjs_url", webjs_url);
				startActivityForResult(intent , 106);
			}
			break;
		case R.id.rl_leftmenu_frame7:
			updateLeftMenuOption(v.getId());
			if (!Constants.isLogin){
				intent = new Intent(MineActivity.this, LoginActivity.class);
				startActivityForResult(intent, 100);
				CommonUtils.runActivityAnim(MineActivity.this, false);
			}else {
				String webjs_url = myApplication.loginUrl.getGuestOrderUrl();
				LogUtil.i(TAG , "myApplication.loginUrl.getGuestOrderUrl()|"+webjs_url);
				intent = new Intent(context, WXEntryActivity.class);
				intent.putExtra("webjs_url", webjs_url);
				startActivityForResult(intent , 107);
				CommonUtils.runActivityAnim(MineActivity.this, false);
			}
			break;
		case R.id.rl_leftmenu_frame8:
			updateLeftMenuOption(v.getId());
			if (!Constants.isLogin){
				intent = new Intent(MineActivity.this, LoginActivity.class);
				startActivityForResult(intent, 100);
				CommonUtils.runActivityAnim(MineActivity.this, false);
			}else {
				LogUtil.i(TAG , "onClick|case R.id.rl_leftmenu_frame8|");
				intent = new Intent(context, CouponListActivity.class);
				startActivityForResult(intent, 108);
				CommonUtils.runActivityAnim(MineActivity.this, false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shares request code 450 with the balance screen. Because onActivityResult ignores request
	 * codes, both return the same way.
	 */
	@OnClick(R.id.rl_leftmenu_frame9)
	void rl_leftmenu_frame9() {
		LogUtil.i(TAG, "rl_leftmenu_frame9||");
		updateLeftMenuOption(R.id.rl_leftmenu_frame9);
		if (!Constants.isLogin) {
			intent = new Intent(MineActivity.this, LoginActivity.class);
			startActivityForResult(intent, 100);
			CommonUtils.runActivityAnim(MineActivity.this, false);
		}else {
			intent = new Intent(context, PassengerInfoActivity.class);
			startActivityForResult(intent, 450);
			CommonUtils.runActivityAnim(MineActivity.this, false);
		}
	}

	/**
	 * Has no login gate of its own and does nothing when loginUser is null. Status 1 opens the
	 * prompt, 2 shows an under-review toast, and any other status is ignored.
	 */
	@OnClick(R.id.rl_leftmenu_frame10)
	void rl_leftmenu_frame10() {
		LogUtil.i(TAG, "rl_leftmenu_frame10||");
		if (myApplication.loginUser != null){
			switch (myApplication.loginUser.getVerifyStatus()){
				case 1:{
					showDialog();
					break;
				}
				case 2:{
					CommonUtils.showToast(context,"当地人申请正在认证中，请耐心等待!");
					break;
				}
				default:{
					break;}
			}
		}
	}

	/**
	 * Opens the invitation code screen with isMine true under request 111, with no login check.
	 */
	@OnClick(R.id.rl_leftmenu_frame11)
	void rl_leftmenu_frame11() {
		LogUtil.i(TAG, "rl_leftmenu_frame11||");
		updateLeftMenuOption(R.id.rl_leftmenu_frame11);
		intent = new Intent(context, ShareInvitationCodeActivity.class) ;
		intent.putExtra("isMine", true);
		startActivityForResult(intent , 111);
		CommonUtils.runActivityAnim(MineActivity.this, false);
	}

	/**
	 * Checks the network first and shows a toast when offline. When online with no notices, the
	 * click does nothing; otherwise it opens the first notice's URL, the notice whose title the
	 * refresh handler shows.
	 */
	@OnClick(R.id.rl_leftmenu_frame12)
	void rl_leftmenu_frame12() {
		LogUtil.i(TAG, "rl_leftmenu_frame12||");
		if (CommonUtils.hasNetwork(context)) {
			if (myApplication.notices != null && myApplication.notices.size() > 0) {
				updateLeftMenuOption(R.id.rl_leftmenu_frame12);
				intent = new Intent(context, WXEntryActivity.class);
				intent.putExtra("webjs_url", myApplication.notices.get(0).getUrl());
				startActivityForResult(intent, 112);
				CommonUtils.runActivityAnim(MineActivity.this, false);
			}
		} else {
			CommonUtils.showToast(context, "请检查网络连接!");
		}
	}

	/**
	 * Forces the view to a 60dp square with CENTER_CROP. The cast needs the view's layout params
	 * to be RelativeLayout.LayoutParams or it throws ClassCastException. The params are edited in
	 * place and set back so the view lays out again.
	 */
	public void setBitmap(ImageView imageView, int screenWidth) {
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams(); // 取控件当前的布局参数
		CommonUtils.getScreenSize();

		int photoW = CommonUtils.dip2px(context, 60); // 头像固定为60dp
		int photoH = photoW;
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		linearParams.height = photoH;
		linearParams.width = photoH;
		imageView.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件
	}

	/**
	 * Applies the same 60dp square sizing and leaves placing the bitmap to the caller.
	 */
	public void setBitmap(ImageView imageView, int screenWidth, Bitmap bitmap) {
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams(); // 取控件当前的布局参数
		CommonUtils.getScreenSize();

		int photoW = CommonUtils.dip2px(context, 60); // 头像固定为60dp
		int photoH = photoW;
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		linearParams.height = photoH;
		linearParams.width = photoH;

		imageView.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件
	}

	/**
	 * Maps four statuses to the ints 0 to 3, read back through getValue.
	 */
	public enum VerifyStatus {
		Submit(0), InReview(1), Reviewed(2) , Unknow(3);

		int value = 0;

		VerifyStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

	}
	

	/**
	 * An inner class so it can call the activity's setBitmap. displayedImages remembers which URIs
	 * have already faded in, and refreshDefault makes a new listener with an empty history each
	 * time it runs.
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		public final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			ImageView imageView = (ImageView) view;
			setBitmap(imageView, CommonUtils.getScreenSize()[0]);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap leaves the view untouched. firstDisplay is read before the add below,
			// so the avatar fades in over 500 ms when it first loads and is set directly on later
			// refreshes, such as after onResume.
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

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.i(TAGLIFE, "onPause|");
	}

	@Override
	public void onResume() {
		// Redraws only when there is a network. Offline, the header and menu keep whatever the
		// last refresh set.
		super.onResume();
		LogUtil.i(TAGLIFE, "onResume|");
		if (CommonUtils.hasNetwork(context)) {
			handler.sendEmptyMessage(Constants.MSG_REFRESH_USERINFO);
		}
	}

	/**
	 * Acts on the result code alone. A 200 result with data refetches through getData, which again
	 * needs a network and a stored login. A 220 result whose User has a non-empty name and logo
	 * copies both into loginUser and stores them. Every result ends with a redraw, cancelled
	 * results included.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "onActivityResult requestCode"+requestCode);
		// Checked for null, as in the 648 handler, so the screen works with no host registered.
		if (activityGroupHandler != null) {
			activityGroupHandler
					.sendEmptyMessage(Constants.MSG_REFRESH_MAINGROUP_MAINBAR);
		}
		switch (resultCode) {
		case 200: {
			if (data != null) {
				User temp = (User) data.getExtras().getSerializable("user");
				LogUtil.i(TAG, "onActivityResult case 200||User|"+temp);
				getData();
			}
			break;
		}

		case 220: {
			if (data != null) {
				User temp = (User) data.getExtras().getSerializable("user");
				LogUtil.i(TAG, "onActivityResult case 220||User|"+temp);
				if(temp != null && !TextUtils.isEmpty(temp.getName()) && !TextUtils.isEmpty(temp.getLogo())){
					// loginUser must be non-null when a 220 result arrives, since it is written to
					// without a check.
					myApplication.loginUser.setName(temp.getName());
					myApplication.loginUser.setLogo(temp.getLogo());
					PreferencesUtil.saveLoginNameLogo(context, temp);
				}
			}
			break;
		}
		default:
			break;
		}
		
		handler.sendEmptyMessage(Constants.MSG_REFRESH_USERINFO);
	}

	/**
	 * A NET_INIT reply always shows the content, and a null object changes nothing else. The reply
	 * is read as status, User, Url and notice list. user must be non-null because it is logged
	 * with toString, and a non-empty status that is not a whole number makes parseInt throw.
	 */
	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
		switch (tag) {
		
		case Constants.NET_INIT: {
			LogUtil.i(TAG, "handle case Constants.NET_login|");
			ll_leftmenu_content.setVisibility(View.VISIBLE);
			if (object != null) {
				objects = (ArrayList<Object>) object;
				String status = (String) objects.get(0);
				user = (User) objects.get(1);
				url = (Url) objects.get(2);
				myApplication.notices = (ArrayList) objects.get(3);

				LogUtil.i(TAG,
						"handle case Constants.NET_INIT|myApplication.notices|"
								+ myApplication.notices);
				LogUtil.i(TAG, "handle case Constants.NET_LOGIN|user|"
						+ user.toString() + "|status|" + status);
				// Constants.userId follows the reply's user for every non-null reply, before the
				// status is checked.
				Constants.userId = user.getUserId();

				// Status "0" is a normal login. It saves state and redraws. An empty status skips
				// both branches.
				if (!TextUtils.isEmpty(status)
						&& Integer.parseInt(status) == 0) {
					// 正常登录
					Constants.isLogin = true;
					PreferencesUtil.saveLoginState(context, true, user, url);
					getSDUserUrlOfLogin();
					LogUtil.i(TAGDATA,
							"handle case Constants.NET_LOGIN|已注册成功|myApplication.loginUser|"
									+ myApplication.loginUser
									+ "|myApplication.loginUrl|"
									+ myApplication.loginUrl);
					Constants.avos_me_selfId = user.getUserId();
					AVOSinit();
					LogUtil.i(TAG, "handle case Constants.NET_LOGIN|myApplication.loginUser|"
							+ myApplication.loginUser);
					handler.sendEmptyMessage(Constants.MSG_REFRESH_USERINFO);
				} else if (!TextUtils.isEmpty(status)) {
					switch (Integer.parseInt(status)) {
					case 502: {
						Constants.isLogin = true;
						break;
					}
					}
				}
			}
		}
			break;
		}
	}
	
}

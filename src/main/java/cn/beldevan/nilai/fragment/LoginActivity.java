/*
 * Runs the login screen: it checks the typed account and password, sends a login request, and on
 * success stores the user and either closes the login flow or first fetches chat info for a guide.
 * Touches on the login button are routed through loginHandler with a 300 ms delay, and the flags
 * forOnce1 and forOnce2 keep the register screen and the login request from firing more than once
 * per gesture. Network replies arrive in handle(), keyed by Constants.NET_LOGIN and
 * Constants.NET_USERINFO_CHAT. After login, openLoginTargetByRecieve opens the coupon list or a
 * chat if Constants.action asks for one.
 */
package cn.beldevan.nilai.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.BaseActivity;
import cn.beldevan.nilai.activity.ChatListActivity;
import cn.beldevan.nilai.activity.CouponListActivity;
import cn.beldevan.nilai.activity.ResetPsdActivity;
import cn.beldevan.nilai.model.Peer;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.model.SlideToOpenApp;
import cn.beldevan.nilai.model.Url;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.KeepAliveSignatureFactory;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.Md5Utils;
import cn.beldevan.nilai.utils.PreferencesUtil;
import cn.beldevan.nilai.utils.Verify;
import cn.beldevan.nilai.view.EmailLoginAutoCompleteTextView;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.Session;
import com.avos.avoscloud.SessionManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity implements View.OnTouchListener {
	
	static final String TAG = "LoginActivity";	
	RelativeLayout rl_login, rl_login_content, rl_login_email, rl_login_psd;
	ImageView iv_login_close;
	TextView tv_sub_title1, tv_sub_title2, tv_sub_next, tv_login_findpsd;
	EmailLoginAutoCompleteTextView et_login_email;
	EditText et_login_psd;
	ImageView iv_sub_menu;
	Button btn_login, btn_register;
	List<Object> objects;
	User user;
	Url url;
	/**
	 * MD5 of the last submitted password; it is set when the request is built and read in handle()
	 * to store on the User, so it must survive until the reply arrives.
	 */
	String psdmd5 = "";
	/**
	 * Trimmed account text from the last submit, kept for the same reason as psdmd5.
	 */
	String emailphone = "";
	/**
	 * Read from the launching Intent (false if absent); when true, a successful login fetches chat
	 * info for guidId before leaving this screen.
	 */
	boolean initIsFirst = false;
	/**
	 * Target guide id from the launching Intent; it is null if the extra was not supplied, and it
	 * is used both in the chat-info request path and as a key when saving the isFirst flag.
	 */
	String guidId = "";
	public RelativeLayout rl_findpsddialogd;
	public AlertDialog findpsdDialog = null;
	public View findpsddialog;
	
	@Override
	protected void loadLayout() {
		// Registers this screen with the application; handle() later calls
		// myApplication.exitOfUserInfo() after login succeeds.
		myApplication.addActivityUserInfo(this);
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void findViewById() {
		rl_login = (RelativeLayout) findViewById(R.id.rl_login);
		iv_login_close = (ImageView) findViewById(R.id.iv_login_close);
		iv_sub_menu = (ImageView) findViewById(R.id.iv_sub_menu);
		tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);

		rl_login_content = (RelativeLayout) findViewById(R.id.rl_login_content);
		rl_login_email = (RelativeLayout) findViewById(R.id.rl_login_email);
		et_login_email = (EmailLoginAutoCompleteTextView) findViewById(R.id.et_login_email);
		rl_login_psd = (RelativeLayout) findViewById(R.id.rl_login_psd);
		et_login_psd = (EditText) findViewById(R.id.et_login_psd);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_login_findpsd = (TextView) findViewById(R.id.tv_login_findpsd);
		btn_register = (Button) findViewById(R.id.btn_register);
	}

	@Override
	protected void setListener() {
		rl_login.setOnClickListener(this);
		rl_login.setOnTouchListener(this);
		iv_login_close.setOnClickListener(this);
		iv_sub_menu.setOnClickListener(this);
		tv_sub_next.setOnClickListener(this);
		rl_login_content.setOnClickListener(this);
		rl_login_email.setOnClickListener(this);
		et_login_email.setOnClickListener(this);
		rl_login_psd.setOnClickListener(this);
		et_login_psd.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_login.setOnTouchListener(this);
		tv_login_findpsd.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_register.setOnTouchListener(this);
	}

	@Override
	protected void refreshDefault() {
	}

	@Override
	protected void getData() {
		objects = new ArrayList<Object>();
		user = new User();
		url = new Url();
		intent = getIntent();
		// Both extras drive the branch in handle() that follows a successful login.
		initIsFirst = intent.getBooleanExtra("initIsFirst", false);
		guidId = intent.getStringExtra("guidId");
		LogUtil.i(TAG, "getData|guidId||" + guidId + "|initIsFirst|" + initIsFirst);
	}

	@Override
	protected void process() {
		tv_sub_title2.setText("登录");
		tv_sub_title1.setVisibility(View.GONE);
		tv_sub_next.setText("注册");
		tv_sub_next.setVisibility(View.GONE);

		// Losing focus in either field re-arms forOnce2, so a login touch that was swallowed while
		// the keyboard was up can fire again.
		et_login_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					forOnce2 = true;
				}
			}
		});

		et_login_psd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					forOnce2 = true;
				}
			}
		});
	}

	@SuppressLint("NewApi")
	public void findPsdDialog() {
		// 创建Builder对象
		findpsdDialog = new AlertDialog.Builder(context).create();
		// Inflated with no parent; the dialog's setView with zero spacing then makes this view
		// fill the dialog body.
		findpsddialog = inflater.inflate(R.layout.dialog_findpsd, null);
		findpsdDialog.setView(findpsddialog, 0, 0, 0, 0);
		rl_findpsddialogd = (RelativeLayout) findpsddialog.findViewById(R.id.rl_findpsddialogd);
		findpsdDialog.setCanceledOnTouchOutside(true);
		findpsdDialog.show();
		// Tapping the dialog's root layout closes it, in addition to tapping outside as enabled
		// above.
		rl_findpsddialogd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findpsdDialog.dismiss();
			}
		});
	}

	/**
	 * Gates the register shortcut: cleared on the first touch and set again only in onResume, so
	 * one register screen opens per visit.
	 */
	boolean forOnce1 = true;
	/**
	 * Gates the login request: cleared on ACTION_DOWN and set again by the handler, by a focus
	 * loss or in onResume.
	 */
	boolean forOnce2 = true;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		LogUtil.i(TAG, "onTouch");
		switch (v.getId()) {
		case R.id.btn_login: {
			// Only the first ACTION_DOWN passes; MOVE and UP events of the same gesture, and any
			// further touches, are ignored until the delayed message re-arms the flag 300 ms
			// later.
			if (forOnce2 && event.getAction() == MotionEvent.ACTION_DOWN) {
				forOnce2 = false;
				LogUtil.i(TAG, "onTouch|btn_login");
				loginHandler.sendEmptyMessageDelayed(-10, 300L);
			}

		}
			break;

		case R.id.btn_register: {
			// No action check here, so the first event of any kind (usually DOWN) opens the
			// register screen and the remaining events of that gesture find the flag cleared.
			if (forOnce1) {
				forOnce1 = false;
				LogUtil.i(TAG, "onTouch-btn_register|forOnce1|" + forOnce1);
				intent = new Intent(context, PhoneRegisterActivity.class);
				startActivity(intent);
				CommonUtils.runActivityAnim((Activity) context, false);
			}
		}
			break;

		// Reached by touches on rl_login, the only other view given this listener; it hides the
		// keyboard from both fields.
		default: {
			LogUtil.i(TAG, "onTouch");
			InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(et_login_email.getWindowToken(), 0);
			imm1.hideSoftInputFromWindow(et_login_psd.getWindowToken(), 0);
		}
			break;
		}
		// Returning false leaves each event unconsumed, so the views' click listeners still run
		// after this.
		return false;
	}

	public void closeInputMethod() {
		// Clearing focus also fires the focus listeners, which set forOnce2 back to true.
		et_login_email.clearFocus();
		et_login_psd.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_login_email.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_login_psd.getWindowToken(), 0);
	}

	private final Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted by onTouch for the login button; this runs the whole validate-and-submit
			// sequence.
			case -10: {
				forOnce2 = true;
				closeInputMethod();
				MobclickAgent.onEvent(context, "Login_login_1_4");
				LogUtil.i(TAG, "onClick|btn_login");
				LogUtil.i(TAG, "case R.id.btn_login");
				emailphone = et_login_email.getText().toString().trim();
				String psd = et_login_psd.getText().toString();

				// Checks run in this order and stop at the first failure with a toast: empty
				// account, account format (email or phone, chosen by Verify.verifyLoginStyle),
				// empty password, password format.
				if (TextUtils.isEmpty(emailphone)) {
					CommonUtils.showToast(context, "请输入邮箱或手机号！");
					return;
				}

				String loginStyle = Verify.verifyLoginStyle(emailphone);
				LogUtil.i(TAG, "case R.id.btn_login|loginStyle" + loginStyle);
				// Any style other than "Email" is validated as a phone number.
				if (loginStyle.equals("Email")) {
					if (!Verify.verifyEmail(emailphone)) {
						CommonUtils.showToast(context, "请输入正确邮箱！");
						return;
					}
				} else {
					if (!Verify.verifyPhoneNumber(emailphone)) {
						CommonUtils.showToast(context, "请输入正确手机号！");
						return;
					}
				}

				if (TextUtils.isEmpty(psd)) {
					CommonUtils.showToast(context, "请输入密码！");
					return;
				}

				if (!TextUtils.isEmpty(emailphone)) {
					if (!Verify.verifyPasswrod2(psd)) {
						CommonUtils.showToast(context, "请按照提示格式输入密码！");
						return;
					}
				}

				if (!TextUtils.isEmpty(emailphone) && !TextUtils.isEmpty(psd)) {
					SparseArray<Request> reqs = new SparseArray<Request>();
					// Only the lowercase 32-character MD5 of the password is sent, and the same
					// value is later stored on the User.
					psdmd5 = Md5Utils.get32LowerMd5ofStr(psd);
					TimeZone tz1 = TimeZone.getDefault();
					req = new Request();
					StringBuffer str = new StringBuffer();
					// Body has the form username=<account>&password=<md5>&timezone=<zone id>,
					// where the zone id is the device default such as Asia/Shanghai.
					req.paramers = str.append("username=" + emailphone)
							.append("&password=" + psdmd5 + "&timezone=" + tz1.getID()).toString();
					req.host = "https://api.travel-app.example/rest";
					req.path = "/user/login";
					reqs.put(0, req);
					// The reply comes back through handle() with tag Constants.NET_LOGIN.
					getDataFromTask(context, Constants.NET_LOGIN, reqs, null, false, false, false);
				}

			}
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		// The base class handles the click first; the cases below add this screen's own behaviour.
		super.onClick(v);
		switch (v.getId()) {

		case R.id.rl_login:
		case R.id.rl_login_content: {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_login_email.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(et_login_psd.getWindowToken(), 0);
		}
			break;

		case R.id.iv_login_close:
		case R.id.iv_sub_menu: {
			LogUtil.i(TAG, "onTouchl iv_sub_menu");
			// Both the close icon and the menu icon leave the screen through finishAnim().
			finishAnim();
		}
			break;

		case R.id.tv_login_findpsd: {
			intent = new Intent(context, ResetPsdActivity.class);
			startActivity(intent);
			CommonUtils.runActivityAnim((Activity) context, false);
		}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Re-arms both gates whenever the screen returns to the front, for example after coming
		// back from the register or reset-password screen.
		forOnce1 = true;
		forOnce2 = true;
		LogUtil.i(TAG, "onResume|forOnce1|" + forOnce1);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Focus is cleared and the keyboard hidden for each field before the base teardown runs.
		et_login_email.clearFocus();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_login_email.getWindowToken(), 0);

		et_login_psd.clearFocus();
		imm.hideSoftInputFromWindow(et_login_psd.getWindowToken(), 0);

		super.onDestroy();
	}

	/**
	 * 根据消息提醒打开目标界面
	 *
	 */
	public void openLoginTargetByRecieve() {
		SlideToOpenApp slideToOpenAp = myApplication.slideToOpenApp;
		LogUtil.i(TAG, "handle|Constants.action|" + Constants.action + "|slideToOpenAp|" + slideToOpenAp);

		// Constants.action is set elsewhere; only "coupon" and "message" open a screen, and any
		// other value just falls through to the reset below.
		if (Constants.action.equals("coupon")) {
			// 打开优惠券
			intent = new Intent(context, CouponListActivity.class);
			startActivityForResult(intent, 100);
			CommonUtils.runActivityAnim(LoginActivity.this, false);
		} else if (Constants.action.equals("message")) {
			// 打开消息（弹出互动聊天界面）
			final String guideId = slideToOpenAp.getToUserId();
			// No chat is opened when the target id equals the current user's own id.
			if (!Constants.avos_me_selfId.equals(guideId)) {
				AVInstallation currentInstallation = AVInstallation.getCurrentInstallation();
				currentInstallation.put("name", "name");
				currentInstallation.saveInBackground();

				String selfId = Constants.avos_me_selfId;

				List<String> peerIds = new LinkedList<String>();

				// 使用带签名的 Session 打开会话
				Session session = SessionManager.getInstance(selfId);
				KeepAliveSignatureFactory signatureFactory = new KeepAliveSignatureFactory(
						AVOSCloud.applicationId, selfId);
				session.setSignatureFactory(signatureFactory);
				// The session opens with an empty peer list; the chat peer is passed to
				// ChatListActivity instead.
				session.open(selfId, peerIds);

				LogUtil.i(TAG, "onClick|btn_message|selfId|" + selfId + "|targetPeerId|" + guideId);
				intent = new Intent(this, ChatListActivity.class);
				Peer peer = new Peer();
				// The peer id joins the guide id and the user id; for example guide "g7" and user
				// "u3" give "g7u3".
				peer.setPeerId(guideId + Constants.userId);
				peer.setUserinfoId(Constants.userId);
				peer.setType(0);
				peer.setNewestdate(System.currentTimeMillis() + "");
				peer.setNewestTimeMillis(System.currentTimeMillis() + "");
				peer.setUserId(guideId);
				peer.setChatName(slideToOpenAp.getChatName());
				peer.setAvatarURL(slideToOpenAp.getAvatarURL());
				// The new chat entry is marked with one unread message and an unread sum of zero.
				peer.setUnread(1);
				peer.setUnreadSum(0);
				Bundle bundle = new Bundle();
				bundle.putSerializable("peer", peer);
				intent.putExtras(bundle);
				intent.putExtra("targetPeerId", guideId);
				intent.putExtra("name", myApplication.loginUser.getName());
				intent.putExtra("logo", myApplication.loginUser.getLogo());
				startActivity(intent);
				CommonUtils.runActivityAnim(LoginActivity.this, false);
			}
		}
		// Clearing the action makes each pending target open at most once.
		Constants.action = "";
	}

	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
		switch (tag) {
		case Constants.NET_LOGIN:

			LogUtil.i(TAG, "handle case Constants.NET_login|");
			if (object != null) {
				// The login reply is a list: index 0 status string, 1 User, 2 Url, 3 notices list.
				objects = (ArrayList<Object>) object;
				String status = (String) objects.get(0);
				user = (User) objects.get(1);
				url = (Url) objects.get(2);
				myApplication.notices = (ArrayList) objects.get(3);
				LogUtil.i(TAG, "handle case Constants.NET_LOGIN|user|" + user + "|status|" + status);

				// Status "0" means success; any other value, or an empty one, goes to the error
				// branch below.
				if (!TextUtils.isEmpty(status) && Integer.parseInt(status) == 0) {
					Constants.userId = user.getUserId();
					// 用户信息存入内存
					user.setPassword(psdmd5);
					user.setEmailphone(emailphone);
					Constants.isLogin = true;
					PreferencesUtil.saveLoginState(context, true, user, url);
					PreferencesUtil.saveLoginAccount(context, user);
					myApplication.loginUser = user;
					myApplication.loginUrl = url;
					LogUtil.i(TAG, "handle case Constants.NET_LOGIN|已注册成功|myApplication.loginUser|"
							+ myApplication.loginUser + "|myApplication.loginUrl|" + myApplication.loginUrl);

					Constants.avos_me_selfId = user.getUserId();
					AVOSinit();
					Constants.isSwitchInvitationcode = true;
					// Without initIsFirst the flow ends here; with it, the toast, exit and target
					// opening are left to the NET_USERINFO_CHAT reply.
					if (!initIsFirst) {
						CommonUtils.showToast(context, "登录成功!");
						myApplication.exitOfUserInfo();
						openLoginTargetByRecieve();
					} else {
						// 检测网络是否连接成功
						boolean hasNet = CommonUtils.hasNetwork(context);
						// With no network the chat-info request is skipped and this branch does
						// nothing more.
						if (hasNet) {
							SparseArray<Request> reqs = new SparseArray<Request>();
							req = new Request();
							StringBuffer str = new StringBuffer();
							req.paramers = str.toString().trim();
							req.host = "http://api.travel-app.example/rest";
							// The query carries the new user id and the guide id from the
							// launching Intent.
							req.path = "/message/getToUserInfo" + "?userId=" + Constants.userId + "&toUserId=" + guidId;
							reqs.put(0, req);
							LogUtil.i(TAG, "handle||req.paramers|" + req.paramers);
							getDataFromTask(context, Constants.NET_USERINFO_CHAT, reqs, null, false, true, false);
						}
					}

					LogUtil.i(TAG, "handle case Constants.NET_LOGIN|myApplication.loginUser|"
							+ myApplication.loginUser);
				} else {
					// An empty status maps to -1 and reaches the default case, so no message is
					// shown for it.
					switch (TextUtils.isEmpty(status) ? -1 : Integer.parseInt(status)) {
					case 20:
						CommonUtils.showToast(context, "账号、密码或者姓名不能为空");
						break;
					case 21:
						CommonUtils.showToast(context, "账号格式不正确，比如必须为邮箱");
						break;
					case 22:
						CommonUtils.showToast(context, "密码格式不正确，比如必须为md5加密，长度为6-xx位");
						break;
					case 23:
						CommonUtils.showToast(context, "姓名格式不正确，比如存在非法字符，长度为xx");
						break;
					case 24:
						CommonUtils.showToast(context, "注册账号已存在");
						break;
					case 25:
						CommonUtils.showToast(context, "登录账号或者密码不正确");
						break;
					case 100:
						CommonUtils.showToast(context, "未知错误");
						break;
					case 502:
						// For status 502 the user is marked logged in and the screen leaves the
						// flow without the success toast or target opening.
						Constants.isLogin = true;
						myApplication.exitOfUserInfo();
						break;

					default:
						break;
					}
				}
			}

			break;

		case Constants.NET_USERINFO_CHAT:

			if (object != null) {
				User usrInfo = (User) object;
				LogUtil.i(TAG, "handle|NET_USERINFO_CHAT|usrInfo||" + usrInfo);
				// isFirst 0 is saved as false and 1 as true for this guide and user pair; other
				// values are not saved.
				switch (usrInfo.getIsFirst()) {
				case 0:
					PreferencesUtil.saveIsFirstByTourist(context, guidId, Constants.userId, false);
					LogUtil.i(TAG, "handle|NET_USERINFO_CHAT|guideId|" + guidId + "|Constants.userId|" + Constants.userId);
					break;
				case 1:
					PreferencesUtil.saveIsFirstByTourist(context, guidId, Constants.userId, true);
					LogUtil.i(TAG, "handle|NET_USERINFO_CHAT|guideId|" + guidId + "|Constants.userId|" + Constants.userId);
					break;

				default:
					break;
				}

			}
			// Runs even when the reply object is null, so the login flow still finishes after the
			// chat-info request.
			CommonUtils.showToast(context, "登录成功!");
			myApplication.exitOfUserInfo();
			openLoginTargetByRecieve();

			break;
		default:
			break;
		}
	}
}

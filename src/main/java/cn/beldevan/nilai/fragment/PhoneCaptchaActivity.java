/*
 * Runs the SMS-code step of phone registration. On load it asks the backend to send a code to the
 * phone number in the app's pending registration info, and it starts a 60-second resend countdown.
 * A java.util.Timer ticks on a background thread and only posts messages to phoneCaptchaHandler,
 * which updates the countdown views on the main thread. When the count reaches zero, the handler
 * swaps in the resend link. The code returned by the send request is kept in the static captcha;
 * when the register button gains focus, the typed code is compared with it and, on a match, a
 * register request carrying the MD5 of the password is sent. handle() receives the result of both
 * requests, and a status of 0 stores the new user as logged in.
 */
package cn.beldevan.nilai.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import cn.beldevan.nilai.model.RegisterInfo;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.model.Url;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.Md5Utils;
import cn.beldevan.nilai.utils.PreferencesUtil;
import cn.beldevan.nilai.utils.Verify;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class PhoneCaptchaActivity extends BaseActivity implements View.OnTouchListener {

	final static String TAG = "PhoneCaptchaActivity";
	/**
	 * Length of each countdown in seconds; createTimer resets currentSecond to this value on every
	 * start, so changing this public static field affects the next countdown.
	 */
	public static int LIMITSECOND = 60;// 秒
	/**
	 * Set in handle() from the send result, or to empty when the result is null; being static, one
	 * value is shared by every instance of this activity.
	 */
	public static String captcha = "";// 授权码
	RegisterInfo registerInfo;
	/**
	 * Hash sent with the register request, kept so handle() can store the same value on the user
	 * after a successful registration.
	 */
	String psdmd5 = "";

	/**
	 * 整体
	 */
	RelativeLayout rl_phonecaptcha;

	/**
	 * 导航栏
	 */
	ImageView iv_phonecaptcha_close;
	ImageView iv_sub_menu;
	TextView tv_sub_title1, tv_sub_title2;

	/**
	 * 下一步
	 */
	TextView tv_sub_next;

	/**
	 * 主体
	 */
	TextView tv_phonecaptcha_prompt;
	RelativeLayout rl_phonecaptcha_captcha;
	TextView tv_phonecaptcha_countdown;
	TextView tv_phonecaptcha_countdown2;
	EditText et_phonecaptcha_captcha;
	Button btn_phonecaptcha_register;

	/**
	 * 网络请求
	 */
	List<Object> objects;
	Url url;
	User user;

	/**
	 * 定时器
	 */
	private Timer timer = new Timer();
	/**
	 * Seconds left; it is decremented on the Timer thread and read by the handler on the main
	 * thread, and the initial 60 is replaced by createTimer.
	 */
	private int currentSecond = 60;

	/**
	 * 重置密码对话框
	 */
	public AlertDialog findpsdDialog = null;// 找回密码对话框
	public View findpsddialog;
	public RelativeLayout rl_findpsddialogd;// 找回密码对话框

	/**
	 * A no-argument Handler binds to the looper of the creating thread, the main thread for an
	 * activity field, so timer ticks post here instead of touching views themselves.
	 */
	public final Handler phoneCaptchaHandler = new Handler() {

		public void handleMessage(Message tag) {
			switch (tag.what) {
			case Constants.MSG_PHONECAPTCHAFRAGMENT_SENDCAPTCHA:// 发送校验码
				LogUtil.i(TAG, "phoneCaptchaHandler|MSG_PHONECAPTCHAFRAGMENT_SENDCAPTCHA|" + currentSecond);
				// The send request reads the phone number and country code from registerInfo, so
				// nothing is sent until getData has assigned it.
				if (registerInfo != null) {
					SparseArray<Request> reqs = new SparseArray<Request>();
					req = new Request();
					StringBuffer sb = new StringBuffer();
					req.paramers = sb.append("phone=" + registerInfo.getPhone())
							.append("&phoneCode=" + registerInfo.getPhonecode()).toString();
					req.host = "http://api.backend-service.example/rest";
					req.path = "/user/sendCaptcha";
					reqs.put(0, req);
					LogUtil.i(TAG, "phoneCaptchaHandler|MSG_PHONECAPTCHAFRAGMENT_SENDCAPTCHA|registerInfo|" + registerInfo.toString());
					// The returned code arrives later in handle() under NET_SENDCAPTCHA.
					getDataFromTask(context, Constants.NET_SENDCAPTCHA, reqs, objects, false, false, false);
				}
				break;
			case Constants.MSG_PHONECAPTCHAFRAGMENT_DESTORYTIMER:// 倒计时结束
				LogUtil.i(TAG, "phoneCaptchaHandler|MSG_PHONECAPTCHAFRAGMENT_DESTORYTIMER|currentSecond|" + currentSecond);
				// The count is checked again because a resend can call createTimer after this
				// message was queued; the count is then back at 60 and the new countdown keeps
				// running.
				if (currentSecond <= 0) {
					destoryTimer();
					tv_phonecaptcha_countdown.setVisibility(View.GONE);
					tv_phonecaptcha_countdown2.setVisibility(View.VISIBLE);
				}
				break;
			case Constants.MSG_PHONECAPTCHAFRAGMENT_REFRESH_COUNTDOWNUI:// 刷新倒计时
				LogUtil.i(TAG, "phoneCaptchaHandler|MSG_PHONECAPTCHAFRAGMENT_REFRESH_COUNTDOWNUI|currentSecond|" + currentSecond);
				// Example: the first tick turns 60 into 59 and shows "59秒后重发"; the tick that
				// reaches 0 posts DESTORYTIMER instead, so the else branch covers a count that
				// dropped to zero before this message ran.
				if (currentSecond > 0) {
					tv_phonecaptcha_countdown2.setVisibility(View.GONE);
					tv_phonecaptcha_countdown.setVisibility(View.VISIBLE);
					tv_phonecaptcha_countdown.setText(currentSecond + "秒后重发");
				} else {
					destoryTimer();
					tv_phonecaptcha_countdown.setVisibility(View.GONE);
					tv_phonecaptcha_countdown2.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Schedules a task with no initial delay that repeats every 1000 ms on the current timer. The
	 * first run fires at once, so the display starts at 59, and the count reaches 0 after about 59
	 * seconds.
	 */
	private void timer() {
		TimerTask task = new TimerTask() {
			public void run() {
				currentSecond--;
				LogUtil.i(TAG, "TimerTask|currentSecond|" + currentSecond);
				if (currentSecond <= 0)
					phoneCaptchaHandler.sendEmptyMessage(Constants.MSG_PHONECAPTCHAFRAGMENT_DESTORYTIMER);
				else
					phoneCaptchaHandler.sendEmptyMessage(Constants.MSG_PHONECAPTCHAFRAGMENT_REFRESH_COUNTDOWNUI);
			}
		};
		timer.schedule(task, 0, 1000);
	}

	@Override
	protected void refreshDefault() {

	}

	@Override
	protected void loadLayout() {
		myApplication.addActivityUserInfo(this);
		setContentView(R.layout.activity_registercaptcha);
	}

	@Override
	protected void findViewById() {

		/**
		 * 整体
		 */
		rl_phonecaptcha = (RelativeLayout) findViewById(R.id.rl_phonecaptcha);

		/**
		 * 导航栏
		 */
		iv_phonecaptcha_close = (ImageView) findViewById(R.id.iv_phonecaptcha_close);
		iv_sub_menu = (ImageView) findViewById(R.id.iv_sub_menu);
		tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);

		/**
		 * 下一步
		 */
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);

		/**
		 * 主体
		 */
		tv_phonecaptcha_prompt = (TextView) findViewById(R.id.tv_phonecaptcha_prompt);
		rl_phonecaptcha_captcha = (RelativeLayout) findViewById(R.id.rl_phonecaptcha_captcha);
		tv_phonecaptcha_countdown = (TextView) findViewById(R.id.tv_phonecaptcha_countdown);
		tv_phonecaptcha_countdown2 = (TextView) findViewById(R.id.tv_phonecaptcha_countdown2);

		et_phonecaptcha_captcha = (EditText) findViewById(R.id.et_phonecaptcha_captcha);
		btn_phonecaptcha_register = (Button) findViewById(R.id.btn_phonecaptcha_register);

	}

	@Override
	protected void setListener() {
		rl_phonecaptcha.setOnClickListener(this);
		rl_phonecaptcha.setOnTouchListener(this);
		iv_phonecaptcha_close.setOnClickListener(this);
		iv_sub_menu.setOnClickListener(this);
		tv_sub_next.setOnClickListener(this);

		tv_phonecaptcha_countdown2.setOnClickListener(this);
		btn_phonecaptcha_register.setOnClickListener(this);

	}

	@Override
	protected void getData() {
		// Fresh containers and model objects for the network calls; handle() replaces objects,
		// user and url with the register result.
		objects = new ArrayList();

		user = new User();
		url = new Url();

		// registerInfo ends up as the application's pending registration when there is one,
		// otherwise as an empty RegisterInfo, so the log line below never sees null.
		if (myApplication.registerInfo == null)
			registerInfo = new RegisterInfo();
		else {
			registerInfo = new RegisterInfo();
			registerInfo = myApplication.registerInfo;
		}
		LogUtil.i(TAG, "getData|registerInfo|" + registerInfo.toString());

		// Posted rather than run in place, so the send request goes out on a later pass of the
		// main loop.
		phoneCaptchaHandler.sendEmptyMessage(Constants.MSG_PHONECAPTCHAFRAGMENT_SENDCAPTCHA);

	}

	@Override
	protected void process() {
		/**
		 * 导航栏
		 */
		tv_sub_title2.setText("填写校验码");
		tv_sub_title1.setVisibility(View.GONE);
		tv_sub_next.setText("注册");
		tv_sub_next.setVisibility(View.GONE);

		/**
		 * 主体
		 */
		if (registerInfo != null) {
			String htmlString = "<font color=\"#4c4c4c\">请输入手机号</font><font color=\"#00a8ff\">" + registerInfo.getPhone()
					+ "</font><font color=\"#4c4c4c\">收到的短信校验码</font>";
			tv_phonecaptcha_prompt.setText(Html.fromHtml(htmlString));
		}

		// Starts the first countdown alongside the posted send request; createTimer also cancels
		// the Timer created with the field.
		createTimer();

		et_phonecaptcha_captcha.addTextChangedListener(mTextWatcher);
		// The button starts unclickable and grey; mTextWatcher switches its look once text is
		// typed.
		btn_phonecaptcha_register.setClickable(false);
		btn_phonecaptcha_register.setTextColor(getResources().getColor(R.color.txt_captcha));
		btn_phonecaptcha_register.setBackgroundResource(R.drawable.btn_register_default);

		// Registration runs when the button gains focus, not from onClick, whose switch has no
		// case for this button.
		btn_phonecaptcha_register.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The tap gives the button focus (focusableInTouchMode); losing it again registers nothing.
				if (!hasFocus)
					return;
				MobclickAgent.onEvent(context, "Login_phonecaptcha_1_4");
				LogUtil.i(TAG, "btn_phonecaptcha.setOnFocusChangeListener" + hasFocus);

				String usercaptcha = et_phonecaptcha_captcha.getText().toString().trim();
				LogUtil.i(TAG, "usercaptcha|" + usercaptcha + "|registerInfo|" + registerInfo);
				// Empty input returns here, so an empty captcha left by a null send result can
				// never be matched by equals below.
				if (TextUtils.isEmpty(usercaptcha)) {
					CommonUtils.showToast(context, "请输入激活码");
					return;
				} else if (usercaptcha.equals(captcha)) {
				} else {
					CommonUtils.showToast(context, "激活码错误！");
					return;
				}

				String phone = registerInfo.getPhone();
				String phonecode = registerInfo.getPhonecode();
				String psd = registerInfo.getPassword();
				String username = registerInfo.getUsername();
				String invitationCode = registerInfo.getInvitationCode();
				File logoFile = new File(registerInfo.getLogopath());

				// Missing phone, country code or password, or a password that fails
				// Verify.verifyPasswrod, returns with no message shown.
				if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(phonecode) || TextUtils.isEmpty(psd) || !Verify.verifyPasswrod(psd))
					return;

				// Set just before the request goes out and cleared in handle() under NET_REGISTER.
				Constants.isRequestOfRegisterByPost = true;
				SparseArray<Request> reqs = new SparseArray<Request>();
				psdmd5 = Md5Utils.get32LowerMd5ofStr(psd);

				Map<String, File> paramersFiles = null;
				TimeZone tz = TimeZone.getDefault();
				Map<String, String> paramersInfo = new HashMap<String, String>();
				paramersInfo.put("name", username);
				paramersInfo.put("phone", phone);
				paramersInfo.put("phoneCode", phonecode);
				paramersInfo.put("password", psdmd5);
				paramersInfo.put("timezone", tz.getID());
				paramersInfo.put("invitationCode", invitationCode);
				// The logo goes as a file part only when it has content; File.length() is 0 for a
				// file that does not exist, so a missing logo sends no file.
				if (logoFile != null && logoFile.length() != 0) {
					paramersFiles = new HashMap();
					paramersFiles.put("logo", logoFile);
				}
				LogUtil.i(TAG, "191 paramersInfo|" + paramersInfo.keySet());
				LogUtil.i(TAG, "req.paramers|tempFile.getName|" + logoFile.getName() + "|tempFile.getName|" + logoFile.length());
				req = new Request();
				StringBuffer sb = new StringBuffer();
				// The flat parameter string carries the same fields as paramersInfo except the
				// invitation code.
				req.paramers = sb.append("name=" + username).append("&phone=" + phone).append("&phoneCode=" + phonecode)
						.append("&password=" + psdmd5).append("&timezone=" + tz.getID()).toString();
				req.host = "https://api.backend-service.example/rest";
				req.path = "/user/register";
				req.paramersInfo = paramersInfo;
				req.paramersFiles = paramersFiles;
				reqs.put(0, req);
				LogUtil.i(TAG, "191 req.path" + req.path);
				// The result comes back through handle() under NET_REGISTER.
				getDataFromTask(context, Constants.NET_REGISTER, reqs, null, false, false, false);

			}
		});
	}

	/**
	 * 监听校验码输入框是否有内容
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Text present makes the button clickable with the active colours; an empty field
			// restores the default look set in process().
			if (temp.length() > 0) {
				btn_phonecaptcha_register.setClickable(true);
				btn_phonecaptcha_register.setTextColor(getResources().getColor(R.color.white));
				btn_phonecaptcha_register.setBackgroundResource(R.drawable.btn_register);
			} else {
				btn_phonecaptcha_register.setClickable(false);
				btn_phonecaptcha_register.setTextColor(getResources().getColor(R.color.txt_captcha));
				btn_phonecaptcha_register.setBackgroundResource(R.drawable.btn_register_default);
			}
		}
	};

	/**
	 * Both branches reset the count to LIMITSECOND and schedule on a new Timer, because a
	 * cancelled java.util.Timer cannot take new tasks.
	 */
	void createTimer() {
		if (null != timer) {
			timer.cancel();
			timer = null;
			currentSecond = LIMITSECOND;
			timer = new Timer();
			timer();
		} else {
			currentSecond = LIMITSECOND;
			timer = new Timer();
			timer();
		}
		LogUtil.i(TAG, "createTimer||");
	}

	/**
	 * Cancelling stops further ticks, and nulling the field lets createTimer start cleanly. It is
	 * called from the handler at zero and from onDestroy.
	 */
	void destoryTimer() {
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		LogUtil.i(TAG, "destoryTimer||");
	}

	/********************************** start findPsdDialog */
	@SuppressLint("NewApi")
	public void findPsdDialog() {
		// Builds the dialog from dialog_findpsd with no padding; a tap on its root layout or
		// outside it dismisses it.
		findpsdDialog = new AlertDialog.Builder(context).create();
		findpsddialog = inflater.inflate(R.layout.dialog_findpsd, null);
		findpsdDialog.setView(findpsddialog, 0, 0, 0, 0);
		rl_findpsddialogd = (RelativeLayout) findpsddialog.findViewById(R.id.rl_findpsddialogd);
		findpsdDialog.setCanceledOnTouchOutside(true);
		findpsdDialog.show();

		rl_findpsddialogd.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				findpsdDialog.dismiss();
			}
		});
	}

	/********************************** end findPsdDialog */

	@Override
	public void onClick(View v) {

		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_phonecaptcha:
			// A tap on the page background hides the keyboard for the code field.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_phonecaptcha_captcha.getWindowToken(), 0);
			/**
			 * 去掉输入法
			 */
			imm.hideSoftInputFromWindow(et_phonecaptcha_captcha.getWindowToken(), 0);
			break;
		case R.id.iv_phonecaptcha_close:
		case R.id.iv_sub_menu:
			LogUtil.i(TAG, "onTouchl iv_sub_menu");
			finishAnim();
			break;
		// The resend link asks for a new code and restarts the countdown; the next tick hides this
		// link again and shows the count.
		case R.id.tv_phonecaptcha_countdown2:
			phoneCaptchaHandler.sendEmptyMessage(Constants.MSG_PHONECAPTCHAFRAGMENT_SENDCAPTCHA);
			createTimer();
			break;
		default:
			break;
		}
	}

	/**
	 * 收缩输入法
	 */
	void closeInputMethod() {
		// Clearing focus before hiding the keyboard keeps the field from reopening it.
		et_phonecaptcha_captcha.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_phonecaptcha_captcha.getWindowToken(), 0);
	}

	@Override
	public void onDestroy() {
		et_phonecaptcha_captcha.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_phonecaptcha_captcha.getWindowToken(), 0);
		// Cancels the timer so no ticks post to the handler after the activity is destroyed.
		destoryTimer();
		super.onDestroy();
	}

	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
		switch (tag) {
		case Constants.NET_REGISTER:// 注册
			LogUtil.i(TAG, "handle case Constants.NET_REGISTER|");
			// Cleared whatever the outcome, pairing with the set in the focus listener.
			Constants.isRequestOfRegisterByPost = false;
			if (object != null) {
				// The register result is read as a list: status string, User, Url and notice list,
				// at indexes 0 to 3.
				objects = (ArrayList) object;

				String status = (String) objects.get(0);
				user = (User) objects.get(1);
				url = (Url) objects.get(2);
				myApplication.notices = (ArrayList) objects.get(3);

				LogUtil.i(TAG, "handle case Constants.NET_phonecaptcha|user|" + user.toString() + "|url|" + url + "|status|" + status);

				// Status 0 means success: the logo file is deleted, and the user gets the password
				// hash and phone number. Login state is then saved to preferences and the
				// application object, and exitOfUserInfo is called.
				if (!TextUtils.isEmpty(status) && Integer.parseInt(status) == 0) {
					Constants.userId = user.getUserId();

					if (registerInfo != null) {
						File logoFile = new File(registerInfo.getLogopath());
						if (logoFile.exists())
							logoFile.delete();
					}

					String emailphone = registerInfo.getPhone();
					user.setPassword(psdmd5);
					user.setEmailphone(emailphone);

					Constants.isLogin = true;

					PreferencesUtil.saveLoginState(context, true, user, url);
					PreferencesUtil.saveLoginAccount(context, user);
					myApplication.loginUser = user;
					myApplication.loginUrl = url;
					LogUtil.i(TAG, "handle case Constants.NET_phonecaptcha|已注册成功|myApplication.loginUser|" + myApplication.loginUser
							+ "|myApplication.loginUrl|" + myApplication.loginUrl);

					Constants.avos_me_selfId = user.getUserId();// 初始化用户ID
					AVOSinit();

					Constants.isSwitchInvitationcode = true;
					LogUtil.i(TAG, "handle case Constants.NET_phonecaptcha|myApplication.loginUser|" + myApplication.loginUser);
					CommonUtils.showToast(context, "登录成功!");
					myApplication.exitOfUserInfo();

					// Leaves the outer switch, so the error-code mapping below runs only for
					// non-zero statuses.
					break;
				}
				if (TextUtils.isEmpty(status))
					break;
				// Known error codes become toasts; 502 instead marks the app as logged in and
				// calls exitOfUserInfo without saving this user.
				switch (Integer.parseInt(status)) {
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
					Constants.isLogin = true;
					myApplication.exitOfUserInfo();
					break;
				default:
					break;
				}
			}
			break;
		case Constants.NET_SENDCAPTCHA:// 发送校验码
			LogUtil.i(TAG, "handle case Constants.NET_SENDCAPTCHA|object|" + object);
			if (object != null) {
				// The string form of the result becomes the code compared with the user's input.
				captcha = object.toString();
			} else
				captcha = "";
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the keyboard on any touch of the page layout. It returns false so the touch is not
	 * consumed and the click listener on the same layout still fires.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		LogUtil.i(TAG, "onTouch");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_phonecaptcha_captcha.getWindowToken(), 0);
		/**
		 * 去掉输入法
		 */
		imm.hideSoftInputFromWindow(et_phonecaptcha_captcha.getWindowToken(), 0);
		return false;
	}
}

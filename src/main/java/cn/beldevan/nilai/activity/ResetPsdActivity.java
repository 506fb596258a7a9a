/*
 * Drives a password reset by phone number: the user picks a country code, enters a phone number
 * and requests a code, then enters the code and a new password. Requesting a code first sends a
 * phone-validation call; when handle sees status 24, it posts a message that sends the code
 * request and starts a countdown timer. The timer thread decrements currentSecond and posts
 * messages, so the handler updates the countdown views on the main thread. The code returned by
 * the server is kept in a static field, and the upload method checks the typed code against it
 * before sending an MD5 of the new password. Three text watchers keep the password row and the
 * buttons in step with which fields are filled.
 */
package cn.beldevan.nilai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.fragment.PhoneCodeActivity;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.Md5Utils;
import cn.beldevan.nilai.utils.Verify;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ResetPsdActivity extends BaseActivity {

	static String TAG = ResetPsdActivity.class.getSimpleName();
	/**
	 * Countdown length in seconds; createTimer copies it into currentSecond every time a countdown
	 * starts.
	 */
	public static int LIMITSECOND = 60;
	/**
	 * Static, so the last code the server returned is shared by every instance of this screen;
	 * only NET_SENDCAPTCHA responses change it.
	 */
	public static String captcha = "";

	/**
	 * These header views are looked up by hand in findViewById, not by injection.
	 */
	RelativeLayout rl_sub_menu;

	TextView tv_sub_title1, tv_sub_title2, tv_sub_next;

	@InjectView(R.id.tv_resetpsd_countdown)
	TextView tv_resetpsd_countdown;

	@InjectView(R.id.tv_resetpsd_phonecode)
	TextView tv_resetpsd_phonecode;

	@InjectView(R.id.tv_resetpsd_countdown2)
	TextView tv_resetpsd_countdown2;

	@InjectView(R.id.tv_resetpsd_countryname)
	TextView tv_resetpsd_countryname;

	@InjectView(R.id.btn_resetpsd_upload)
	TextView btn_resetpsd_upload;

	@InjectView(R.id.ll_resetpsd_psd)
	LinearLayout ll_resetpsd_psd;

	@InjectView(R.id.ll_resetpsd_country)
	LinearLayout ll_resetpsd_country;

	@InjectView(R.id.et_resetpsd_phone)
	EditText et_resetpsd_phone;

	@InjectView(R.id.et_resetpsd_psd)
	EditText et_resetpsd_psd;

	@InjectView(R.id.et_phonecaptcha_captcha)
	EditText et_phonecaptcha_captcha;

	/**
	 * Passed unchanged to each getDataFromTask call; it stays null until process() runs.
	 */
	List<Object> objects;

	private Timer timer = new Timer();
	/**
	 * Decremented on the Timer thread and read by the handler on the main thread.
	 */
	private int currentSecond = 60;

	/**
	 * Built without a Looper argument, so it runs messages on the thread that creates the
	 * activity; timer ticks and the send-code step all pass through it so that views are only
	 * touched there.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case Constants.MSG_PHONECAPTCHAFRAGMENT_SENDCAPTCHA:

				LogUtil.i(TAG,
						"handler|MSG_PHONECAPTCHAFRAGMENT_SENDCAPTCHA|"
								+ currentSecond);

				String phoneCode = tv_resetpsd_phonecode.getText().toString();

				String phone = et_resetpsd_phone.getText().toString();

				// Drops everything up to and including the plus sign, so "+86" becomes "86"; with
				// no plus, indexOf gives -1 and substring(0) keeps the whole text.
				phoneCode = phoneCode.substring(phoneCode.indexOf("+") + 1);

				// Without a network no request is sent and captcha keeps its old value, but the
				// countdown started by handle still runs.
				if (CommonUtils.hasNetwork(context)) {

					SparseArray<Request> reqs = new SparseArray<Request>();
					req = new Request();
					StringBuffer sb = new StringBuffer();
					req.paramers = sb.append("phone=" + phone)
							.append("&phoneCode=" + phoneCode).toString();
					req.host = "http://api.app.example/rest";
					req.path = "/user/sendCaptcha";

					reqs.put(0, req);
					getDataFromTask(context, Constants.NET_SENDCAPTCHA, reqs,
							objects, false, false, false);

				}

				break;

			case Constants.MSG_PHONECAPTCHAFRAGMENT_REFRESH_COUNTDOWNUI:

				LogUtil.i(TAG,
						"phoneCaptchaHandler|MSG_PHONECAPTCHAFRAGMENT_REFRESH_COUNTDOWNUI|currentSecond|"
								+ currentSecond);

				// The first tick fires at once and takes 60 down to 59, so the label first reads
				// "59秒".
				if (currentSecond > 0) {

					tv_resetpsd_countdown2.setVisibility(View.GONE);
					tv_resetpsd_countdown.setVisibility(View.VISIBLE);
					tv_resetpsd_countdown.setText(currentSecond + "秒");
				} else {

					// Needed because currentSecond can reach 0 on the timer thread after a refresh
					// message was posted but before it is handled.
					destoryTimer();
					tv_resetpsd_countdown.setVisibility(View.GONE);
					tv_resetpsd_countdown2.setVisibility(View.VISIBLE);
				}

				break;

			case Constants.MSG_PHONECAPTCHAFRAGMENT_DESTORYTIMER:

				LogUtil.i(TAG,
						"phoneCaptchaHandler|MSG_PHONECAPTCHAFRAGMENT_DESTORYTIMER|currentSecond|"
								+ currentSecond);

				if (currentSecond <= 0) {

					destoryTimer();
					tv_resetpsd_countdown.setVisibility(View.GONE);
					tv_resetpsd_countdown2.setVisibility(View.VISIBLE);
				}

				break;

			case Constants.MSG_REFRESH_PHONEREGISTER_PHONECODE:

				LogUtil.i(TAG, "handleMessage|MSG_REFRESH_PHONEREGISTER_PHONECODE|myApplication.country|"+myApplication.country);

				// When no country has been stored, the country and code labels keep their current
				// text.
				if (myApplication.country != null) {

					tv_resetpsd_countryname.setText(myApplication.country
							.getName());
					tv_resetpsd_phonecode.setText("+"
							+ myApplication.country.getPhoneCode());
				}

				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void refreshDefault() {
	}

	@Override
	protected void loadLayout() {

		myApplication.addActivity(this);
		setContentView(R.layout.activity_resetpsd);
		// Must follow setContentView, since the injector looks up the annotated views in the
		// content just set; before this call those fields are null.
		ButterKnife.inject(this);
	}

	@Override
	protected void findViewById() {

		rl_sub_menu = (RelativeLayout) findViewById(R.id.rl_sub_menu);

		tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);

	}

	@Override
	protected void setListener() {

		// Uses fields set in findViewById and by injection, so those must already be filled.
		rl_sub_menu.setOnClickListener(this);
		tv_sub_next.setOnClickListener(this);
		// Each watcher re-checks the whole form, because a change in any one field can change
		// which controls are usable.
		et_resetpsd_phone.addTextChangedListener(mTextWatcher0);
		et_phonecaptcha_captcha.addTextChangedListener(mTextWatcher);
		et_resetpsd_psd.addTextChangedListener(mTextWatcher2);
	}

	@Override
	protected void getData() {
	}

	@Override
	protected void process() {

		tv_sub_title1.setText("找回密码");
		tv_sub_title2.setVisibility(View.GONE);
		tv_sub_next.setVisibility(View.GONE);

		// Default country and dialing code until the picker returns a choice.
		tv_resetpsd_countryname.setText("中国");
		tv_resetpsd_phonecode.setText("+86");

		tv_resetpsd_countdown.setVisibility(View.GONE);
		tv_resetpsd_countdown2.setVisibility(View.VISIBLE);
		// Must come after injection: the injector's setOnClickListener makes the view clickable,
		// so this call is what keeps the send-code label inert until a phone number is typed.
		tv_resetpsd_countdown2.setClickable(false);

		// The password row stays hidden until both a phone number and a code are present.
		ll_resetpsd_psd.setVisibility(View.GONE);

		objects = new ArrayList<Object>();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {

		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_sub_menu:
			finishAnim();
			break;
		}
	}

	@OnClick({ R.id.ll_resetpsd_country })
	void ll_resetpsd_country() {

		intent = new Intent(context, PhoneCodeActivity.class);
		// onActivityResult reacts to result code 1000 from the picker and does not check this
		// request code.
		startActivityForResult(intent, 1000);
		CommonUtils.runActivityAnim((Activity) context, false);

	}

	@OnClick({ R.id.btn_resetpsd_upload })
	void btn_resetpsd_upload() {

		String phoneCode = tv_resetpsd_phonecode.getText().toString();

		String phone = et_resetpsd_phone.getText().toString();

		String code = et_phonecaptcha_captcha.getText().toString();

		String password = et_resetpsd_psd.getText().toString();

		phoneCode = phoneCode.substring(phoneCode.indexOf("+") + 1);

		// When any field is empty, the click does nothing and shows no message.
		if (!TextUtils.isEmpty(phoneCode) && !TextUtils.isEmpty(phone)
				&& !TextUtils.isEmpty(code) && !TextUtils.isEmpty(password)) {

			// The typed code is checked on the device against the code stored from the last
			// send-code response.
			if (!captcha.equals(code)) {

				CommonUtils.showToast(context, "验证码输入有误！");
			} else if (!Verify.verifyPasswrod(password)) {

				CommonUtils.showToast(context, "请输入6~12位任意字符的密码！");
			} else {
				
				// Only the 32-character lower-case MD5 hex of the password goes into the request,
				// never the typed text.
				String psdmd5 = Md5Utils.get32LowerMd5ofStr(password);

				SparseArray<Request> reqs = new SparseArray<Request>();
				req = new Request();
				StringBuffer sb = new StringBuffer();
				req.paramers = sb.append("phone=" + phone)
						.append("&phoneCode=" + phoneCode)
						.append("&code=" + code)
						.append("&password=" + psdmd5)
						.toString();
				req.host = "https://api.app.example/rest";
				req.path = "/user/resetPassword";

				reqs.put(0, req);
				getDataFromTask(context, Constants.NET_RESETPASSWORD, reqs,
						objects, false, false, false);
			}

		}

	}

	@OnClick({ R.id.tv_resetpsd_countdown2 })
	void tv_resetpsd_countdown2() {

		String phoneCode = tv_resetpsd_phonecode.getText().toString();

		String phone = et_resetpsd_phone.getText().toString();

		phoneCode = phoneCode.substring(phoneCode.indexOf("+") + 1);

		// On success the reply comes back through handle as NET_VALIDATEPHONE, and only that
		// branch sends the code and starts the countdown.
		if (!TextUtils.isEmpty(phoneCode) && !TextUtils.isEmpty(phone)) {

			if (CommonUtils.hasNetwork(context)) {

				SparseArray<Request> reqs = new SparseArray<Request>();
				req = new Request();
				StringBuffer sb = new StringBuffer();
				req.paramers = sb.append("phone=" + phone)
						.append("&phoneCode=" + phoneCode).toString();
				req.host = "http://api.app.example/rest";
				req.path = "/user/validatePhone";

				reqs.put(0, req);
				getDataFromTask(context, Constants.NET_VALIDATEPHONE, reqs,
						objects, false, false, false);

			}
		} else {

			CommonUtils.showToast(context, "请输入手机号!");

		}
	}

	/**
	 * Watches the phone field: it enables the send-code label and applies the same gate as the
	 * code watcher.
	 */
	TextWatcher mTextWatcher0 = new TextWatcher() {

		private CharSequence temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

			temp = s;
			LogUtil.i(TAG, "mTextWatcher|beforeTextChanged|");

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			LogUtil.i(TAG, "mTextWatcher|onTextChanged|");

		}

		@Override
		public void afterTextChanged(Editable s) {

			String phone = s.toString();

			String code = et_phonecaptcha_captcha.getText().toString();

			String password = et_resetpsd_psd.getText().toString();

			if (!TextUtils.isEmpty(phone)) {

				tv_resetpsd_countdown2.setClickable(true);
			} else {

				tv_resetpsd_countdown2.setClickable(false);
			}

			if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(phone)) {

				ll_resetpsd_psd.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(password)) {

					btn_resetpsd_upload.setClickable(true);
					btn_resetpsd_upload
							.setBackgroundResource(R.drawable.btn_resetpsd_upload);
				} else {

					btn_resetpsd_upload.setClickable(false);
					btn_resetpsd_upload
							.setBackgroundResource(R.drawable.bg_resetpsd_upload_default);
				}

			} else {

				ll_resetpsd_psd.setVisibility(View.GONE);
				// Clearing the password fires mTextWatcher2, which switches the upload button off
				// and back to its default background.
				et_resetpsd_psd.setText("");
			}

			LogUtil.i(TAG, "mTextWatcher|afterTextChanged|");

		}

	};

	/**
	 * Watches the code field; the password row only shows while both the code and the phone number
	 * are non-empty.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		private CharSequence temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

			temp = s;
			LogUtil.i(TAG, "mTextWatcher|beforeTextChanged|");

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			LogUtil.i(TAG, "mTextWatcher|onTextChanged|");

		}

		@Override
		public void afterTextChanged(Editable s) {

			String code = s.toString();

			String phone = et_resetpsd_phone.getText().toString();

			String password = et_resetpsd_psd.getText().toString();

			if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(phone)) {

				ll_resetpsd_psd.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(password)) {

					btn_resetpsd_upload.setClickable(true);
					btn_resetpsd_upload
							.setBackgroundResource(R.drawable.btn_resetpsd_upload);
				} else {

					btn_resetpsd_upload.setClickable(false);
					btn_resetpsd_upload
							.setBackgroundResource(R.drawable.bg_resetpsd_upload_default);
				}

			} else {

				ll_resetpsd_psd.setVisibility(View.GONE);
				et_resetpsd_psd.setText("");
			}

			LogUtil.i(TAG, "mTextWatcher|afterTextChanged|");

		}

	};

	/**
	 * Watches the password field; the upload button is enabled only when the password, phone and
	 * code are all non-empty.
	 */
	TextWatcher mTextWatcher2 = new TextWatcher() {

		private CharSequence temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

			temp = s;
			LogUtil.i(TAG, "mTextWatcher|beforeTextChanged|");

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			LogUtil.i(TAG, "mTextWatcher|onTextChanged|");

		}

		@Override
		public void afterTextChanged(Editable s) {

			String password = s.toString();

			String phone = et_resetpsd_phone.getText().toString();

			String code = et_phonecaptcha_captcha.getText().toString();

			if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(phone)
					&& !TextUtils.isEmpty(code)) {

				btn_resetpsd_upload.setClickable(true);
				btn_resetpsd_upload
						.setBackgroundResource(R.drawable.btn_resetpsd_upload);
			} else {

				btn_resetpsd_upload.setClickable(false);
				btn_resetpsd_upload
						.setBackgroundResource(R.drawable.bg_resetpsd_upload_default);
			}

			LogUtil.i(TAG, "mTextWatcher|afterTextChanged|");

		}

	};

	/**
	 * Runs every 1000 ms on the Timer's own thread with no initial delay; it never touches views
	 * itself and only posts messages to the handler.
	 */
	private void timer() {

		TimerTask task = new TimerTask() {
			@Override
			public void run() {

				// From 60, the first run gives 59; the run that reaches 0 posts the destroy
				// message instead of a refresh.
				currentSecond--;
				LogUtil.i(TAG, "TimerTask|currentSecond|" + currentSecond);

				if (currentSecond <= 0) {

					handler.sendEmptyMessage(Constants.MSG_PHONECAPTCHAFRAGMENT_DESTORYTIMER);
				} else {

					handler.sendEmptyMessage(Constants.MSG_PHONECAPTCHAFRAGMENT_REFRESH_COUNTDOWNUI);
				}
			}
		};

		timer.schedule(task, 0, 1000);
	}

	/**
	 * A cancelled java.util.Timer cannot take new tasks, so a fresh Timer is always built; a
	 * second request therefore restarts the countdown at LIMITSECOND instead of adding a second
	 * ticking task.
	 */
	void createTimer() {

		if (timer != null) {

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
	 * Tolerates repeat calls, since both the handler and onDestroy may run it for the same timer.
	 */
	void destoryTimer() {

		if (timer != null) {

			timer.cancel();
			timer = null;
		}

		LogUtil.i(TAG, "destoryTimer||");

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Refreshes the country labels through the handler, which reads the choice from
		// myApplication.country.
		if (resultCode == 1000) {

			LogUtil.i(TAG, "onActivityResult|resultCode|1000");
			handler.sendEmptyMessage(Constants.MSG_REFRESH_PHONEREGISTER_PHONECODE);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {

		// Stops the timer first so its task posts no more messages to this activity's handler.
		destoryTimer();
		super.onDestroy();
	}

	@Override
	public void handle(int tag, Object object) {

		super.handle(tag, object);

		switch (tag) {

		case Constants.NET_VALIDATEPHONE:
			if (object != null) {

				LogUtil.i(TAG, "handle|NET_VALIDATEPHONE|" + object.toString());

				// The reply is cast to String, and Integer.parseInt below throws when the status
				// is not numeric.
				String status = (String) object;

				// Status "0" means the number was not found, and no code is sent.
				if (!TextUtils.isEmpty(status) && Integer.parseInt(status) == 0) {

					CommonUtils.showToast(context, "手机号不存在!");
					return;
				}

				switch (Integer.parseInt(status)) {

				case 24:
					// The send-code message is only queued, while createTimer runs at once, so the
					// countdown starts before the send-code request is made.
					handler.sendEmptyMessage(Constants.MSG_PHONECAPTCHAFRAGMENT_SENDCAPTCHA);
					// 设置定时器
					createTimer();

					break;

				case 26:
					CommonUtils.showToast(context, "号码输入有误!");
					break;

				default:
					break;
				}

			} else {

				// A null reply is reported as a bad number when the network is up and as a network
				// problem otherwise.
				if (CommonUtils.hasNetwork(context)) {

					CommonUtils.showToast(context, "号码输入有误！");
				} else {

					CommonUtils.showToast(context, "请检查网络！");
				}

			}

			break;

		case Constants.NET_SENDCAPTCHA:

			LogUtil.i(TAG, "handle case Constants.NET_SENDCAPTCHA|object|"
					+ object);

			if (object != null) {

				// A null reply empties the stored code, so an earlier code no longer matches.
				captcha = object.toString();
			} else {

				captcha = "";
			}

			break;

		case Constants.NET_RESETPASSWORD:

			if (object != null) {

				LogUtil.i(TAG, "handle|NET_RESETPASSWORD|" + object.toString());

				String status = (String) object;

				// Status "0" means success: a toast is shown and the screen closes; status 28
				// shows an error, and any other code is silent.
				if (!TextUtils.isEmpty(status) && Integer.parseInt(status) == 0) {

					CommonUtils.showToast(context, "重置密码成功!");

					finishAnim();
					return;
				}

				switch (Integer.parseInt(status)) {

				case 28:

					CommonUtils.showToast(context, "重置密码异常!");

					break;

				default:
					break;
				}

			} else {

				if (CommonUtils.hasNetwork(context)) {

					CommonUtils.showToast(context, "重置密码异常！");
				} else {

					CommonUtils.showToast(context, "请检查网络！");
				}
			}

			break;
		default:
			break;
		}
	}
}

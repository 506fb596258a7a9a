/*
 * Runs the phone-number registration screen. It collects an optional invitation code, a phone
 * number, a name, a password and an avatar, checks them with the server in stages, and then offers
 * to send a captcha. Lifting a finger from the next button posts MSG_INVITATIONCODE_VALIDATE to
 * phoneRegisterHandler. A valid or empty code leads to message -10, which requests phone
 * validation, and the replies are read in handle; there the name and password are checked,
 * registerInfo is handed to myApplication and the captcha dialog opens. The forOnce1 flag lets one
 * such round run at a time and is reset wherever a round stops and in onResume. The avatar runs
 * from logoDialog through gallery or camera, then crop, then onActivityResult, which shows the
 * cropped bitmap and writes it to a fixed JPEG in external storage.
 */
package cn.beldevan.nilai.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.activity.BaseActivity;
import cn.beldevan.nilai.model.RegisterInfo;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.model.Url;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.Verify;
import cn.beldevan.nilai.view.LessCircleImageView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

// 手机号码注册
public class PhoneRegisterActivity extends BaseActivity implements View.OnTouchListener, View.OnLongClickListener {

	static final String TAG = "PhoneRegisterActivity";

	/**
	 * 以最后一次点击拍照或则相册以后拿到的相片作为头像
	 */
	private File logoFile;

	/**
	 * Both photo files sit directly in the external storage root: logo.jpg holds the cropped
	 * avatar whose path goes into registerInfo, and templogo.jpg holds the full camera shot before
	 * cropping.
	 */
	public static final String PHOTO_FILE_NAME = "logo.jpg";
	public static final String PHOTO_TEMPFILE_NAME = "templogo.jpg";
	/**
	 * Request codes that onActivityResult uses to tell the three photo steps apart; the country
	 * picker is started with request code 1000 instead.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果

	/**
	 * Last bitmap returned by the crop step; it is shown in the avatar view and also compressed
	 * into logo.jpg.
	 */
	private Bitmap tempBitmap;
	/**
	 * Points at the camera's temp file, which is deleted once a crop result arrives.
	 */
	private File templogoFile;

	/**
	 * Filled by the generated injector during loadLayout, not by findViewById below.
	 */
	@InjectView(R.id.rl_phoneregister_invitation)
	RelativeLayout rl_phoneregister_invitation;

	/** 标题栏RelativeLayout **/
	RelativeLayout rl_phoneregister;
	ImageView iv_sub_menu;
	TextView tv_sub_title1, tv_sub_title2, tv_sub_next;

	/** 验证码的国家码|手机号|用户名|密码 **/
	RelativeLayout rl_phoneregister_logo;
	LessCircleImageView iv_phoneregister_logo;
	ImageView iv_phoneregister_camera;
	LinearLayout ll_phoneregister_phonecode;
	TextView tv_phoneregister_phonecode, tv_phoneregister_phonecode_edite, tv_phoneregister_phonecode_select;
	RelativeLayout rl_phoneregister_phone, rl_phoneregister_username, rl_phoneregister_psd;
	EditText et_phoneregister_phone, et_phoneregister_username, et_phoneregister_psd;
	@InjectView(R.id.et_phoneregister_invitation)
	EditText et_phoneregister_invitation;

	Button btn_next;
	public AlertDialog logoDialog = null;
	public AlertDialog sendCaptchaDialog = null;
	public View logodialog, sendcaptchadialog;
	public RelativeLayout rl_attri1_logodialogd, rl_attri2_logodialogd;
	public TextView tv_info1_sendcaptchadialog, tv_cancel_sendcaptchadialog, tv_confirm_sendcaptchadialog;

	TextView btn_emailregister, tv_login;

	/**
	 * Static, so the chosen country code and the last submitted number outlive this instance;
	 * finalphonecode starts at "86" and is replaced by the country refresh message, finalphone is
	 * set by message -10 and shown in the captcha dialog.
	 */
	public static String finalphonecode = "86", finalphone = "";

	/**
	 * Passed with the phone-validation request; the invitation request passes null in its place.
	 */
	List<Object> objects;
	Url url;
	User user;

	/**
	 * Gathers the registration data step by step; handle finally hands this same instance to
	 * myApplication.
	 */
	RegisterInfo registerInfo;

	@Override
	protected void refreshDefault() {
	}

	@Override
	protected void loadLayout() {
		// inject must run after setContentView so the injector can find the two annotated views in
		// the inflated layout.
		myApplication.addActivityUserInfo(this);
		setContentView(R.layout.activity_registerphone);
		ButterKnife.inject(this);
	}

	@Override
	protected void findViewById() {
		// 标题栏上
		rl_phoneregister = (RelativeLayout) findViewById(R.id.rl_phoneregister);
		iv_sub_menu = (ImageView) findViewById(R.id.iv_sub_menu);
		tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);

		rl_phoneregister_logo = (RelativeLayout) findViewById(R.id.rl_phoneregister_logo);
		iv_phoneregister_logo = (LessCircleImageView) findViewById(R.id.iv_phoneregister_logo);
		iv_phoneregister_camera = (ImageView) findViewById(R.id.iv_phoneregister_camera);
		ll_phoneregister_phonecode = (LinearLayout) findViewById(R.id.ll_phoneregister_phonecode);
		tv_phoneregister_phonecode = (TextView) findViewById(R.id.tv_phoneregister_phonecode);
		tv_phoneregister_phonecode_edite = (TextView) findViewById(R.id.tv_phoneregister_phonecode_edite);
		tv_phoneregister_phonecode_select = (TextView) findViewById(R.id.tv_phoneregister_phonecode_select);

		rl_phoneregister_phone = (RelativeLayout) findViewById(R.id.rl_phoneregister_phone);
		tv_phoneregister_phonecode_edite = (TextView) findViewById(R.id.tv_phoneregister_phonecode_edite);
		et_phoneregister_phone = (EditText) findViewById(R.id.et_phoneregister_phone);

		rl_phoneregister_username = (RelativeLayout) findViewById(R.id.rl_phoneregister_username);
		et_phoneregister_username = (EditText) findViewById(R.id.et_phoneregister_username);

		rl_phoneregister_psd = (RelativeLayout) findViewById(R.id.rl_phoneregister_psd);
		et_phoneregister_psd = (EditText) findViewById(R.id.et_phoneregister_psd);

		btn_next = (Button) findViewById(R.id.btn_next);

		btn_emailregister = (TextView) findViewById(R.id.btn_emailregister);

		tv_login = (TextView) findViewById(R.id.tv_login);
	}

	/**
	 * btn_next gets a touch listener as well, because the registration round starts from its
	 * ACTION_UP in onTouch; this class's onClick has no case for it.
	 */
	@Override
	protected void setListener() {
		rl_phoneregister.setOnClickListener(this);
		rl_phoneregister.setOnTouchListener(this);
		iv_sub_menu.setOnClickListener(this);
		tv_sub_next.setOnClickListener(this);

		rl_phoneregister_logo.setOnClickListener(this);
		iv_phoneregister_logo.setOnClickListener(this);
		iv_phoneregister_camera.setOnClickListener(this);

		ll_phoneregister_phonecode.setOnClickListener(this);
		rl_phoneregister_phone.setOnClickListener(this);
		et_phoneregister_phone.setOnClickListener(this);

		rl_phoneregister_username.setOnClickListener(this);
		et_phoneregister_username.setOnClickListener(this);

		rl_phoneregister_psd.setOnClickListener(this);
		et_phoneregister_psd.setOnClickListener(this);

		btn_next.setOnClickListener(this);
		btn_next.setOnLongClickListener(this);
		btn_next.setOnTouchListener(this);

		btn_emailregister.setOnClickListener(this);
		btn_emailregister.setOnTouchListener(this);
	}

	@Override
	protected void getData() {
		objects = new ArrayList<Object>();
		user = new User();
		url = new Url();
		registerInfo = new RegisterInfo();
	}

	@Override
	protected void process() {
		// Shows a registration title with the login link hidden, and builds the agreement line
		// from two differently coloured text parts.
		tv_sub_title2.setText("注册");
		tv_sub_title1.setVisibility(View.GONE);
		tv_sub_next.setText("登录");
		tv_sub_next.setVisibility(View.GONE);

		et_phoneregister_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		et_phoneregister_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		et_phoneregister_psd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		SpannableStringBuilder spanString = CommonUtils.changeText("注册即视为同意", "你来出境游协议", "#888888", "#0fbbff");
		tv_login.setText(spanString);
	}

	// 上传头像
	public void logoDialog() {
		// A fresh dialog is built on every call; its first row starts a gallery pick and its
		// second the camera, and either one dismisses the dialog.
		logoDialog = new AlertDialog.Builder(context).create();
		logodialog = inflater.inflate(R.layout.dialog_logo, null);
		logoDialog.setView(logodialog, 0, 0, 0, 0);
		rl_attri1_logodialogd = (RelativeLayout) logodialog.findViewById(R.id.rl_attri1_logodialogd);
		rl_attri2_logodialogd = (RelativeLayout) logodialog.findViewById(R.id.rl_attri2_logodialogd);
		logoDialog.setCanceledOnTouchOutside(true);
		logoDialog.show();
		rl_attri1_logodialogd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gallery();
				logoDialog.dismiss();
			}
		});
		rl_attri2_logodialogd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				camera();
				logoDialog.dismiss();
			}
		});
	}

	// 从相册中选择
	public void gallery() {
		// 从相册选择图片
		if (Build.VERSION.SDK_INT < 19) {
			// Below API 19 the picker is chosen by MIME type alone; the other branch aims
			// ACTION_PICK at the MediaStore image collection.
			intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		// The chosen image's URI returns to onActivityResult under PHOTO_REQUEST_GALLERY and goes
		// straight to crop.
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	// 从相机获取,其实是跳入原生相机，截取图片
	public void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (hasSDCard()) {
			// With storage mounted, a non-empty templogo.jpg left from an earlier shot is deleted
			// and the camera is told by EXTRA_OUTPUT to write the full image to that same path,
			// which onActivityResult rebuilds and crops.
			templogoFile = new File(Environment.getExternalStorageDirectory(), PHOTO_TEMPFILE_NAME);
			if (templogoFile != null && templogoFile.length() > 0) {
				templogoFile.delete();
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_TEMPFILE_NAME)));
		}
		// Without mounted storage no output path is set, and the camera result is then skipped
		// because that branch also needs hasSDCard.
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	// 截取图片
	private void crop(Uri uri) {
		// Requests a square 320 by 320 JPEG; return-data true makes the cropper return the bitmap
		// in the "data" extra, which the PHOTO_REQUEST_CUT branch reads instead of a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("scale", true);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", false);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	// 判断存储卡是否可以用
	private boolean hasSDCard() {
		// Only MEDIA_MOUNTED counts, so read-only or removed storage returns false.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	// 发送验证码的对话框
	public void sendCaptchaDialog(String phone) {
		try {
			synchronized ("synchronizeds") {
				// The dialog and its listeners are created only on the first call; later calls
				// refresh the number text and show the dialog only if it is hidden, so a dialog
				// already showing keeps its old text.
				if (sendCaptchaDialog == null) {
					sendCaptchaDialog = new AlertDialog.Builder(context).create();
					sendcaptchadialog = inflater.inflate(R.layout.dialog_sendcaptcha, null);
					sendCaptchaDialog.setView(sendcaptchadialog, 0, 0, 0, 0);
					tv_info1_sendcaptchadialog = (TextView) sendcaptchadialog.findViewById(R.id.tv_info1_sendcaptchadialog);
					tv_cancel_sendcaptchadialog = (TextView) sendcaptchadialog.findViewById(R.id.tv_cancel_sendcaptchadialog);
					tv_confirm_sendcaptchadialog = (TextView) sendcaptchadialog.findViewById(R.id.tv_confirm_sendcaptchadialog);
					tv_info1_sendcaptchadialog.setText("我们将发送验证码到这个号码：\n" + phone);
					sendCaptchaDialog.setCanceledOnTouchOutside(true);
					sendCaptchaDialog.show();
					tv_cancel_sendcaptchadialog.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							sendCaptchaDialog.dismiss();
						}
					});
					// Confirm opens PhoneCaptchaActivity, runs the activity animation and then
					// closes the dialog; cancel only closes it.
					tv_confirm_sendcaptchadialog.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							intent = new Intent(context, PhoneCaptchaActivity.class);
							startActivity(intent);
							CommonUtils.runActivityAnim((Activity) context, false);
							sendCaptchaDialog.dismiss();
						}
					});
				} else if (sendCaptchaDialog != null && sendCaptchaDialog.isShowing() == false) {
					tv_info1_sendcaptchadialog.setText("我们将发送验证码到这个号码：\n" + phone);
					sendCaptchaDialog.show();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取选取后的图片
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 传回id
		if (resultCode == 1000) {
			// This tests resultCode rather than requestCode, so any returning activity that sets
			// result 1000 triggers a refresh of the displayed country code.
			LogUtil.i(TAG, "onActivityResult|resultCode|1000");
			phoneRegisterHandler.sendEmptyMessage(Constants.MSG_REFRESH_PHONEREGISTER_PHONECODE);
		}

		// 选择图片后进行裁剪
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// When data is null, for instance after the pick is left without a choice, nothing
			// happens.
			LogUtil.i(TAG, "onActivityResult|PHOTO_REQUEST_GALLERY|");
			if (data != null) {
				Uri uri = data.getData();
				// 调用进行裁剪
				crop(uri);
				LogUtil.i(TAG, "onActivityResult|PHOTO_REQUEST_GALLERY-crop|uri|" + uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {// 相机拍照
			LogUtil.i(TAG, "onActivityResult|PHOTO_REQUEST_CAMERA|");
			// The camera result is cropped from the fixed temp file only when the capture
			// succeeded.
			if (hasSDCard() && resultCode == Activity.RESULT_OK) {
				// The temp file is rebuilt from the fixed name instead of being read from the
				// result intent, matching the path camera() passed as EXTRA_OUTPUT.
				templogoFile = new File(Environment.getExternalStorageDirectory(), PHOTO_TEMPFILE_NAME);
				crop(Uri.fromFile(templogoFile));
				LogUtil.i(TAG, "onActivityResult|PHOTO_REQUEST_CAMERA-crop|tempFile|" + templogoFile.getAbsolutePath() + "|Uri.fromFile(tempFile)|"
						+ Uri.fromFile(templogoFile));
			}
		} else if (requestCode == PHOTO_REQUEST_CUT && data != null && data.getParcelableExtra("data") != null) {// 图片裁剪完成
			LogUtil.i(TAG, "onActivityResult|PHOTO_REQUEST_CUT|");
			// An older logo.jpg is removed first; logoFile then stays null until the bitmap has
			// been read and shown, so a failure before that leaves it null.
			logoFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
			if (logoFile.exists()) {
				logoFile.delete();
				logoFile = null;
			}
			try {
				// 显示图片
				tempBitmap = data.getParcelableExtra("data");
				Uri tempUri = data.getData();
				LogUtil.i(TAG, "onActivityResult|PHOTO_REQUEST_CUT|tempUri|" + tempUri);
				iv_phoneregister_logo.setImageBitmap(tempBitmap);
				// The camera temp file is no longer needed once the cropped bitmap is in memory;
				// after a gallery pick it is null unless a camera use set it earlier.
				if (templogoFile != null) {
					templogoFile.delete();
				}
				logoFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
				// 将bitmap转为file 保存
				FileOutputStream logoOut = new FileOutputStream(logoFile);
				 // Quality 100 writes the 320 by 320 crop at full JPEG quality to logo.jpg, whose
				 // path handle later records as the logo path.
				 tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100,logoOut);  
				logoOut.flush();
				logoOut.close();
				LogUtil.i(TAG, "onActivityResult|PHOTO_REQUEST_CUT-|delete|");

			} catch (Exception e) {
				LogUtil.i(TAG, "onActivityResult|PHOTO_REQUEST_CUT|" + e.getMessage());
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// All three avatar views open the same picker dialog; the country row starts
		// PhoneCodeActivity with request code 1000, and the country shown is refreshed when a
		// result of 1000 comes back.
		switch (v.getId()) {
		case R.id.rl_phoneregister_logo:
		case R.id.iv_phoneregister_logo:
		case R.id.iv_phoneregister_camera:
			// 修改头像
			logoDialog();
			break;
		case R.id.ll_phoneregister_phonecode:
			LogUtil.i(TAG, "onClick|rl_phoneregister_phonecode");
			intent = new Intent(context, PhoneCodeActivity.class);
			startActivityForResult(intent, 1000);
			CommonUtils.runActivityAnim((Activity) context, false);
			break;
		case R.id.iv_sub_menu:
			finishAnim();
			break;
		// Records an analytics event before opening LoginActivity.
		case R.id.tv_sub_next:
			// 跳到登录
			MobclickAgent.onEvent(context, "Register_toLogin_1_4");
			intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
			CommonUtils.runActivityAnim((Activity) context, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Returning false leaves the long press unconsumed and does nothing else.
	 */
	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	/**
	 * Drops focus from the three text fields and hides the soft keyboard for each window token;
	 * message -10 calls this before sending the phone check.
	 */
	void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		et_phoneregister_phone.clearFocus();
		et_phoneregister_username.clearFocus();
		et_phoneregister_psd.clearFocus();
		imm.hideSoftInputFromWindow(et_phoneregister_phone.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_phoneregister_username.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_phoneregister_psd.getWindowToken(), 0);
	}

	/**
	 * One-shot gates: forOnce1 blocks a second registration round until the current one stops,
	 * forOnce2 blocks a second jump to email registration, and onResume reopens both.
	 */
	boolean forOnce1 = true;
	boolean forOnce2 = true;

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		LogUtil.i(TAG, "onTouch");
		switch (event.getAction()) {
		// Only a finger lifting from btn_next starts a round, and only while forOnce1 is true,
		// which it then clears.
		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			case R.id.btn_next:
				LogUtil.i(TAG, "onTouch|btn_next|ACTION_UP");
				if (forOnce1) {
					forOnce1 = false;
					phoneRegisterHandler.sendEmptyMessage(Constants.MSG_INVITATIONCODE_VALIDATE);
					LogUtil.i(TAG, "onTouch|btn_next");
				}
				break;
			}
			break;
		default:
			break;
		}
		// This second switch runs for every touch event, not only ACTION_UP, so email registration
		// starts on the first event of a touch and forOnce2 keeps the later move and up events
		// from starting it again.
		switch (v.getId()) {
		case R.id.btn_next:
			break;
		case R.id.btn_emailregister:
			// 去邮箱注册
			if (forOnce2) {
				forOnce2 = false;
				LogUtil.i(TAG, "onTouch|btn_emailregister");
				phoneRegisterHandler.sendEmptyMessage(-11);
			}

			break;
		default:
			// The only other view given this listener is the title bar, and touching it hides the
			// keyboard for all three fields.
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_phoneregister_phone.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(et_phoneregister_username.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(et_phoneregister_psd.getWindowToken(), 0);
			break;
		}

		// Returning false leaves the event unconsumed, so click handling still runs.
		return false;
	}

	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper; its cases
	 * chain by posting further messages to this same handler.
	 */
	private final Handler phoneRegisterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.MSG_INVITATIONCODE_VALIDATE:// 校验邀请码
				String invitationCode = et_phoneregister_invitation.getText().toString();
				// Without network the round stops at once with a toast and forOnce1 reopened; an
				// empty code is optional, so it is cleared in registerInfo and the flow jumps
				// straight to the phone check, -10.
				if (CommonUtils.hasNetwork(context)) {
					if (!TextUtils.isEmpty(invitationCode)) {
						SparseArray<Request> reqs = new SparseArray<Request>();
						StringBuffer paraStr = new StringBuffer();
						req = new Request();
						paraStr.append("invitationCode=" + invitationCode);
						req.paramers = paraStr.toString();
						req.host = "https://api.registration.example/rest";
						req.path = "/invitationCode/validate";
						reqs.put(0, req);
						LogUtil.i(TAG, "MSG_INVITATIONCODE_VALIDATE|paraStr|" + paraStr);
						// handle's NET_INVITATIONCODE_VALIDATE case reads the status string
						// returned for this tag.
						getDataFromTask(context, Constants.NET_INVITATIONCODE_VALIDATE, reqs, null, false, false, false);
					} else {
						if (registerInfo != null) {
							registerInfo.setInvitationCode("");
						}
						phoneRegisterHandler.sendEmptyMessage(-10);
					}
				} else {
					CommonUtils.showToast(context, "请检查网络！");
					forOnce1 = true;
				}
				break;
			case Constants.MSG_REFRESH_PHONEREGISTER_PHONECODE:// 刷新国家码
				LogUtil.i(TAG, "handleMessage|MSG_REFRESH_PHONEREGISTER_PHONECODE|myApplication.country|" + myApplication.country);
				// Copies myApplication.country into the static code and the two labels; a null
				// country leaves the previous code in place, initially "86".
				if (myApplication.country != null) {
					finalphonecode = myApplication.country.getPhoneCode();
					tv_phoneregister_phonecode_select.setText(myApplication.country.getName());
					tv_phoneregister_phonecode_edite.setText(myApplication.country.getPhoneCode() + "");
				}
				break;
			case -10:// 下一步
				LogUtil.i(TAG, "case -10|forOnce1 = true|");
				// The trimmed number is stored in finalphone and registerInfo with the current
				// country code before it is checked, so a rejected number stays recorded there.
				String phone = et_phoneregister_phone.getText().toString().trim();
				finalphone = phone;
				if (registerInfo != null) {
					registerInfo.setPhone(phone);
					registerInfo.setPhonecode(finalphonecode);
				}

				LogUtil.i(TAG, "process|btn_next|phone|" + phone + "|finalphonecode|" + finalphonecode);
				if (TextUtils.isEmpty(phone)) {
					CommonUtils.showToast(context, "请输入手机号码！");
					forOnce1 = true;
				} else {
					closeInputMethod();
					if (!TextUtils.isEmpty(phone)) {
						SparseArray<Request> reqs = new SparseArray<Request>();
						req = new Request();
						StringBuffer paraStr = new StringBuffer();
						// Example: phone 5551234 with code 86 gives "phone=5551234&phoneCode=86".
						req.paramers = paraStr.append("phone=" + phone).append("&phoneCode=" + finalphonecode).toString();
						req.host = "https://api.registration.example/rest";
						req.path = "/user/validatePhone";
						reqs.put(0, req);
						// Unlike the invitation request this one passes objects, and the reply is
						// read in handle under NET_VALIDATEPHONE.
						getDataFromTask(context, Constants.NET_VALIDATEPHONE, reqs, objects, false, false, false);
					}
				}
				break;
			case -11:// 去邮箱注册
				// Reached from onTouch on the email link; forOnce2 stays false until onResume.
				intent = new Intent(context, EmailRegisterActivity.class);
				startActivity(intent);
				CommonUtils.runActivityAnim((Activity) context, false);
				break;
			default:
				break;
			}
		}

	};

	// 回来的时候允许再次点击
	@Override
	protected void onResume() {
		// Returning to this screen, for example back from the captcha or email screen, reopens
		// both gates so the buttons respond again.
		forOnce1 = true;
		forOnce2 = true;
		super.onResume();
	}

	/**
	 * 退出的时候回收资源
	 */
	@Override
	public void onDestroy() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_phoneregister_phone.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_phoneregister_username.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_phoneregister_psd.getWindowToken(), 0);

		et_phoneregister_phone.clearFocus();
		et_phoneregister_username.clearFocus();
		et_phoneregister_psd.clearFocus();
		// logo.jpg is deleted when the activity is destroyed, so the avatar file lasts only as
		// long as this screen.
		File logoFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
		if (logoFile.exists()) {
			logoFile.delete();
		}
		super.onDestroy();
	}

	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
		switch (tag) {
		case Constants.NET_INVITATIONCODE_VALIDATE:// 邀请码校验结果
			// forOnce1 is reopened before the status is read; status 0 stores the entered code and
			// continues with the phone check, 30 clears it and shows a wrong-code toast, any other
			// status only clears it, and a null reply does nothing more.
			forOnce1 = true;
			if (object != null) {
				String status = (String) object;
				LogUtil.i(TAG, "handle|NET_INVITATIONCODE_VALIDATE|status|" + status);
				switch (Integer.parseInt(status)) {
				case 0:
					String invitationCode = et_phoneregister_invitation.getText().toString();
					if (registerInfo != null) {
						registerInfo.setInvitationCode(invitationCode);
					}
					phoneRegisterHandler.sendEmptyMessage(-10);
					break;
				case 30:
					if (registerInfo != null) {
						registerInfo.setInvitationCode("");
					}
					CommonUtils.showToast(context, "邀请码不正确！");
					break;
				default:
					if (registerInfo != null) {
						registerInfo.setInvitationCode("");
					}
					break;
				}
			}
			break;
		case Constants.NET_VALIDATEPHONE:// 手机号校验结果
			if (object != null) {
				String status = null;
				LogUtil.i(TAG, "handle|NET_VALIDATEPHONE|" + object.toString());
				status = (String) object;
				// Status 0 accepts the number, and the name and password are then checked locally
				// in order: name present, length within 16 by verifyUsernameLength, allowed
				// characters, password present, password format; the first failure shows its toast
				// and reopens forOnce1.
				if (!TextUtils.isEmpty(status) && Integer.parseInt(status) == 0) {
					String username = et_phoneregister_username.getText().toString();
					String psd = et_phoneregister_psd.getText().toString();
					if (TextUtils.isEmpty(username)) {
						CommonUtils.showToast(context, "请输入姓名！");
						forOnce1 = true;
					} else if (!TextUtils.isEmpty(username) && !Verify.verifyUsernameLength(username, 16)) {
						CommonUtils.showToast(context, "请输入不超过8个汉字或16个字符姓名！");
						forOnce1 = true;
					} else if (!TextUtils.isEmpty(username) && !Verify.verifyUsernameContent(username)) {
						CommonUtils.showToast(context, "请输入只用汉字、字母、数字或其组合姓名！");
						forOnce1 = true;
					} else if (TextUtils.isEmpty(psd)) {
						CommonUtils.showToast(context, "请输入密码！");
						forOnce1 = true;
					} else if (!TextUtils.isEmpty(psd) && !Verify.verifyPasswrod(psd)) {
						CommonUtils.showToast(context, "请按照提示格式输入密码！");
						forOnce1 = true;
					} else {
						// All checks passed: the avatar path is recorded from the fixed name even
						// when no photo was chosen, and this registerInfo instance becomes
						// myApplication.registerInfo.
						logoFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
						if (registerInfo != null) {
							registerInfo.setLogopath(logoFile.getAbsolutePath());
							registerInfo.setUsername(username);
							registerInfo.setPassword(psd);
						}
						myApplication.registerInfo = new RegisterInfo();
						myApplication.registerInfo = registerInfo;
						LogUtil.i(TAG, "handle|NET_VALIDATEPHONE|MSG_FRAGMENT_ANIMREPLACE_PHONECAPTCHAFRAGMENT|registerInfo" + registerInfo.toString());
						forOnce1 = true;
						// The dialog shows finalphone, the number stored by message -10.
						sendCaptchaDialog(finalphone);
					}
				} else {
					// Any other status stops the round; 26 shows a wrong-number toast, 24 an
					// already-registered toast, and others show nothing.
					forOnce1 = true;
					switch (Integer.parseInt(status)) {
					case 26:
						CommonUtils.showToast(context, "号码输入有误!");
						break;
					case 24:
						CommonUtils.showToast(context, "手机号已注册，请登录!");
						break;
					default:
						break;
					}
				}
			} else {
				// A null reply stops the round with a network toast when offline and a
				// wrong-number toast otherwise.
				forOnce1 = true;
				if (CommonUtils.hasNetwork(context)) {
					CommonUtils.showToast(context, "号码输入有误！");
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

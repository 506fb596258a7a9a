/*
 * Runs an email sign-up screen where the user enters email, name and password, can pick an avatar
 * from the gallery or camera, and submits with the register button. Avatar selection chains
 * activity results: a gallery or camera result is sent to a 1:1 crop request. The cropped bitmap
 * is shown on screen and written as logo.jpg in external storage, where the submit step looks for
 * it. A finger-down on the register button posts a message to a handler, which validates the
 * fields in order and builds a Request carrying an MD5 password hash, the timezone and an optional
 * logo file; the reply comes back through handle. The forOnce1 flag gates submission: a submit
 * clears it, and failed validation, a field losing focus, onResume or any reply sets it again.
 */
package cn.beldevan.nilai.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.model.Url;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.LogUtil;
import cn.beldevan.nilai.utils.Md5Utils;
import cn.beldevan.nilai.utils.PreferencesUtil;
import cn.beldevan.nilai.utils.Verify;
import cn.beldevan.nilai.view.EmailRegisterAutoCompleteTextView;
import cn.beldevan.nilai.view.LessCircleImageView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Listens for touches itself, so the register button submits on finger-down and a touch on the
 * root layout hides the keyboard; clicks go through onClick, which passes them to BaseActivity
 * first.
 */
public class EmailRegisterActivity extends BaseActivity implements
		View.OnTouchListener {
	/**
	 * Name of the cropped avatar file in the external storage root: written after cropping,
	 * attached on submit, and deleted after a successful sign-up and in onDestroy.
	 */
	public static final String PHOTO_FILE_NAME = "logo.jpg";
	/**
	 * 使用照相机拍照获取图片
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;
	/**
	 * 使用相册中的图片
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/**
	 * 裁剪图片返回的数据
	 */
	private static final int PHOTO_REQUEST_CUT = 3;

	/**
	 * Bitmap read from the crop result's "data" extra; it is both shown in the avatar view and
	 * compressed into logoFile.
	 */
	private Bitmap tempBitmap;

	private File logoFile;

	/**
	 * Name of the file the camera app is asked to write its full photo to; that file is then
	 * handed to the crop step and deleted once a crop result arrives.
	 */
	public static final String PHOTO_TEMPFILE_NAME = "templogo.jpg";

	private File templogoFile;

	static final String TAG = "EmailRegisterActivity";

	public AlertDialog logoDialog = null;

	public View logodialog;

	public RelativeLayout rl_attri1_logodialogd;

	public RelativeLayout rl_attri2_logodialogd;

	@Override
	protected void refreshDefault() {

	}

	@Override
	protected void loadLayout() {
		myApplication.addActivityUserInfo(this);

		setContentView(R.layout.activity_registeremail);

	}

	@Override
	protected void findViewById() {
		rl_register = (RelativeLayout) findViewById(R.id.rl_register);

		iv_sub_menu = (ImageView) findViewById(R.id.iv_sub_menu);
		tv_sub_title1 = (TextView) findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) findViewById(R.id.tv_sub_next);

		rl_register_logo = (RelativeLayout) findViewById(R.id.rl_register_logo);
		iv_register_logo = (LessCircleImageView) findViewById(R.id.iv_register_logo);
		iv_register_camera = (ImageView) findViewById(R.id.iv_register_camera);

		rl_register_email = (RelativeLayout) findViewById(R.id.rl_register_email);
		et_register_email = (EmailRegisterAutoCompleteTextView) findViewById(R.id.et_register_email);

		rl_register_username = (RelativeLayout) findViewById(R.id.rl_register_username);
		et_register_username = (EditText) findViewById(R.id.et_register_username);

		rl_register_psd = (RelativeLayout) findViewById(R.id.rl_register_psd);
		et_register_psd = (EditText) findViewById(R.id.et_register_psd);

		btn_register = (Button) findViewById(R.id.btn_register);

		tv_login = (TextView) findViewById(R.id.tv_login);

	}

	@Override
	protected void setListener() {
		// The root layout has both listeners; its touches fall into the default branch of onTouch,
		// which hides the keyboard for all three fields.
		rl_register.setOnClickListener(this);
		rl_register.setOnTouchListener(this);
		
		iv_sub_menu.setOnClickListener(this);
		tv_sub_next.setOnClickListener(this);
		
		rl_register_logo.setOnClickListener(this);
		iv_register_logo.setOnClickListener(this);
		iv_register_camera.setOnClickListener(this);
		
		rl_register_email.setOnClickListener(this);
		et_register_email.setOnClickListener(this);
		
		rl_register_username.setOnClickListener(this);
		et_register_username.setOnClickListener(this);
		
		rl_register_psd.setOnClickListener(this);

		et_register_psd.setOnClickListener(this);
		// The register button has only a touch listener, so submission happens in onTouch on
		// ACTION_DOWN rather than on a click.
		btn_register.setOnTouchListener(this);

		tv_login.setOnClickListener(this);
		
	}

	@Override
	protected void getData() {
		objects = new ArrayList<Object>();
		user = new User();
		url = new Url();
	}

	@Override
	protected void process() {
		tv_sub_title2.setText("注册");
		tv_sub_title1.setVisibility(View.GONE);
		tv_sub_next.setText("登录");
		// With this view GONE, the tv_sub_next branch of onClick cannot be reached by a tap while
		// it stays hidden.
		tv_sub_next.setVisibility(View.GONE);
		
		
		// Moving focus off any of the three fields sets forOnce1 again, so the user can retry a
		// submit after editing a field.
		et_register_email
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							forOnce1 = true;
						}
					}
				});
		et_register_username
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							forOnce1 = true;
						}
					}
				});
		et_register_psd
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							forOnce1 = true;
						}
					}
				});
		CommonUtils.changeText("注册即视为同意","你来出境游协议", "#888888",
				"#0fbbff");
	}

	/**
	 * Builds a new dialog on every call; the first row opens the gallery and the second the
	 * camera, and each row dismisses the dialog after launching its picker.
	 */
	public void logoDialog() {
		logoDialog = new AlertDialog.Builder(context).create();
		logodialog = inflater.inflate(R.layout.dialog_logo, null);
		logoDialog.setView(logodialog, 0, 0, 0, 0);
		rl_attri1_logodialogd = (RelativeLayout) logodialog
				.findViewById(R.id.rl_attri1_logodialogd);
		rl_attri2_logodialogd = (RelativeLayout) logodialog
				.findViewById(R.id.rl_attri2_logodialogd);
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

	/**
	 * Below API 19 a generic ACTION_PICK with an image MIME type is used; from 19 on, the pick
	 * targets the MediaStore external images URI. Either way the result comes back to
	 * onActivityResult under PHOTO_REQUEST_GALLERY.
	 */
	public void gallery() {
		// 激活系统图库，选择一张图片
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);

	}

	/**
	 * With storage mounted, deletes a non-empty leftover temp file and asks the camera to write to
	 * templogo.jpg in the storage root. Without storage, the intent has no output path, and the
	 * camera branch of onActivityResult then skips cropping because hasSDCard is false.
	 */
	public void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (hasSDCard()) {
			templogoFile = new File(Environment.getExternalStorageDirectory(),
					PHOTO_TEMPFILE_NAME);
			if (templogoFile != null && templogoFile.length() > 0) {
				templogoFile.delete();
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					Environment.getExternalStorageDirectory(),
					PHOTO_TEMPFILE_NAME)));
		}

		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);

	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void crop(Uri uri) {
		// Requests a square crop scaled to 320x320 JPEG. return-data true makes the result carry
		// the image as a Bitmap in the "data" extra, which the PHOTO_REQUEST_CUT branch reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("scale", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * True only when the state string equals MEDIA_MOUNTED, so a read-only mount counts as no
	 * card.
	 */
	private boolean hasSDCard() {
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
	}

	// 关闭软键盘
	void closeInputMethod() {// 关闭软键盘
		// Clearing focus fires each field's focus listener, which sets forOnce1 again; the
		// keyboard is then hidden through each field's window token.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		et_register_email.clearFocus();
		et_register_username.clearFocus();
		et_register_psd.clearFocus();
		imm.hideSoftInputFromWindow(et_register_email.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_register_username.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_register_psd.getWindowToken(), 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The gallery branch ignores resultCode and crops only when an Intent came back; a null
		// data skips cropping.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			LogUtil.i(TAG, "onActivityResult|PHOTO_REQUEST_GALLERY|");
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);

				LogUtil.i(TAG,
						"onActivityResult|PHOTO_REQUEST_GALLERY-crop|uri|"
								+ uri);
			}

		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			LogUtil.i(TAG, "onActivityResult|PHOTO_REQUEST_CAMERA|");
			// Needs RESULT_OK and mounted storage, then rebuilds the same path camera() gave the
			// camera app and crops the file written there.
			if (resultCode == Activity.RESULT_OK && hasSDCard()) {
				templogoFile = new File(
						Environment.getExternalStorageDirectory(),
						PHOTO_TEMPFILE_NAME);

				crop(Uri.fromFile(templogoFile));
				LogUtil.i(TAG,
						"onActivityResult|PHOTO_REQUEST_CAMERA-crop|tempFile|"
								+ templogoFile.getAbsolutePath()
								+ "|Uri.fromFile(tempFile)|"
								+ Uri.fromFile(templogoFile));
			}

		} else if (requestCode == PHOTO_REQUEST_CUT
				&& resultCode == Activity.RESULT_OK && data != null) {
			// Removes any earlier logo.jpg first, so a failed crop leaves no stale avatar. Any
			// exception, such as a missing bitmap or a write error, is logged and swallowed; with
			// no logo file, the submit then sends no logo.
			LogUtil.i(TAG, "onActivityResult|PHOTO_REQUEST_CUT|");
			logoFile = new File(Environment.getExternalStorageDirectory(),
					PHOTO_FILE_NAME);
			if (logoFile.exists()) {
				logoFile.delete();
				logoFile = null;
			}
			try {
				// 读取裁剪返回的图片
				tempBitmap = data.getParcelableExtra("data");
				Uri tempUri = data.getData();

				LogUtil.i(TAG, "onActivityResult|PHOTO_REQUEST_CUT|tempUri|"
						+ tempUri);
				iv_register_logo.setImageBitmap(tempBitmap);
				if (templogoFile != null) {
					templogoFile.delete();
				}
				logoFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);

				FileOutputStream logoOut = new FileOutputStream(logoFile);
				// The finally block closes the stream even when compress or flush throws; the
				// outer catch then logs the error.
				try {
					tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, logoOut);

					logoOut.flush();
				} finally {
					logoOut.close();
				}

				LogUtil.i(TAG, "onActivityResult|PHOTO_REQUEST_CUT-|delete|");
			} catch (Exception e) {
				LogUtil.i(TAG, "onActivityResult|PHOTO_REQUEST_CUT|"
						+ e.getMessage());
				e.printStackTrace();
			}

		}
		// The base class gets every result after this handling, including request codes that no
		// branch matched.
		super.onActivityResult(requestCode, resultCode, data);
	}

	User user;

	Url url;

	/**
	 * Validation runs as a queued message, so onTouch returns at once; only message code -10 is
	 * handled, and other codes are ignored.
	 */
	private final Handler emailRegisterHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -10:
				MobclickAgent.onEvent(context, "Register_register_1_4");
				LogUtil.i(TAG, "handleMessage|-10");
				// The checks run in a fixed order and stop at the first failure with a toast,
				// setting forOnce1 again so the next tap can retry. The email is trimmed but the
				// name and password are taken exactly as typed.
				email = et_register_email.getText().toString().trim();
				String username = et_register_username.getText().toString();
				String psd = et_register_psd.getText().toString();
				if (TextUtils.isEmpty(email)) {
					CommonUtils.showToast(context,
							"请输入邮箱！");
					forOnce1 = true;
				} else if (!TextUtils.isEmpty(email)
						&& !Verify.verifyEmail(email)) {
					CommonUtils.showToast(context,
							"请输入正确邮箱！");
					forOnce1 = true;
				} else if (TextUtils.isEmpty(username)) {
					CommonUtils.showToast(context,
							"请输入姓名！");
					forOnce1 = true;
				} else if (!TextUtils.isEmpty(username)
						&& !Verify.verifyUsernameLength(username, 16)) {
					CommonUtils.showToast(context,
							"请输入不超过8个汉字或16个字符姓名！");
					forOnce1 = true;
				} else if (!TextUtils.isEmpty(username)
						&& !Verify.verifyUsernameContent(username)) {
					CommonUtils.showToast(context,
							"请输入只用汉字、字母、数字或其组合姓名！");
					forOnce1 = true;
				} else if (TextUtils.isEmpty(psd)) {
					CommonUtils.showToast(context,
							"请输入密码！");
					forOnce1 = true;
				} else if (!TextUtils.isEmpty(psd)
						&& !Verify.verifyPasswrod(psd)) {
					CommonUtils.showToast(context,
							"请按照提示格式输入密码！");
					forOnce1 = true;
				} else if (!TextUtils.isEmpty(email)
						&& !TextUtils.isEmpty(username)
						&& !TextUtils.isEmpty(psd)
						&& Verify.verifyEmail(email)
						&& Verify.verifyPasswrod(psd)
				) {
					// Reached only after every earlier check has passed. logoFile points at
					// logo.jpg whether or not a crop wrote it; a missing or empty file leaves
					// paramersFiles null, so the request carries no logo part.
					logoFile = new File(
							Environment.getExternalStorageDirectory(),
							PHOTO_FILE_NAME);
					Constants.isRequestOfRegisterByPost = true;
					SparseArray<Request> reqs = new SparseArray<Request>();

					// The password is sent as a 32-character lowercase MD5 hex string; the same
					// hash stays in psdmd5 so handle can store it on the user after success.
					psdmd5 = Md5Utils.get32LowerMd5ofStr(psd);
					// 取得系统默认时区
					TimeZone timeZone = TimeZone.getDefault();

					Map<String, File> paramersFiles = null;
					Map<String, String> paramersInfo = new HashMap<String, String>();
					paramersInfo.put("username", email);
					paramersInfo.put("password", psdmd5);
					paramersInfo.put("name", username);
					// Sends the device default time zone ID, for example "Asia/Shanghai".
					paramersInfo.put("timezone", timeZone.getID());
					if (logoFile == null || logoFile.length() == 0) {

					} else {
						paramersFiles = new HashMap<String, File>();
						paramersFiles.put("logo", logoFile);
					}
					LogUtil.i(TAG, "req.paramers|paramersInfo|" + paramersInfo.keySet()
							+ "|paramersFiles|" + paramersFiles);

					LogUtil.i(TAG, "req.paramers|tempFile.getName|"
							+ logoFile.getName() + "|tempFile.getName|"
							+ logoFile.length());
					req = new Request();
					StringBuffer sb = new StringBuffer();
					req.paramers = sb.append("username=" + email)
							.append("&name=" + username)
							.append("&password=" + psdmd5)
							.append("&timezone=" + timeZone.getID()).toString();

					req.host = "https://api.travel-app.example/rest";
					req.path = "/user/register";

					req.paramersInfo = paramersInfo;
					req.paramersFiles = paramersFiles;

					// Sends a single request under key 0; the reply reaches handle with the tag
					// NET_REGISTER, which also clears isRequestOfRegisterByPost.
					reqs.put(0, req);
					LogUtil.i(TAG, "191 req.path" + req.path);
					getDataFromTask(context, Constants.NET_REGISTER, reqs,
							null, false, false, false);
				}
				break;
			}
		};
	};

	/**
	 * Kept in fields between the submit and the reply, because the success branch of handle copies
	 * them onto the returned user.
	 */
	String email = "";
	String psdmd5 = "";

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		LogUtil.i(TAG, "onTouch");
		// Always returns false, so the event continues to the view's normal handling. Only an
		// ACTION_DOWN on the register button while forOnce1 is true submits, and the flag is
		// cleared at once, so repeated taps before a reply or a validation failure send nothing.
		switch (v.getId()) {
		case R.id.btn_register:
			if (forOnce1 && event.getAction() == MotionEvent.ACTION_DOWN) {
				LogUtil.i(TAG, "onTouch|btn_next");
				forOnce1 = false;
				emailRegisterHandler.sendEmptyMessage(-10);
			}
			break;

		default:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_register_email.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(et_register_username.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(et_register_psd.getWindowToken(), 0);
			break;
		}

return false;
	}

	boolean forOnce1 = true;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		
		// All three avatar views open the same picker dialog.
		case R.id.rl_register_logo:
		case R.id.iv_register_logo:
		case R.id.iv_register_camera:
			logoDialog();
			break;
		case R.id.tv_login:
			intent = new Intent(context, PhoneRegisterActivity.class);
			
			startActivity(intent);
			CommonUtils.runActivityAnim((Activity) context, false);
			break;
			
		case R.id.iv_sub_menu:
			finishAnim();
			break;
		case R.id.tv_sub_next:
			MobclickAgent.onEvent(context, "Register_toLogin_1_4");
			intent = new Intent(context, LoginActivity.class);
		startActivity(intent);
		CommonUtils.runActivityAnim((Activity) context, false);
		break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Sets the submit gate again whenever the screen returns to the front, e.g. after the
		// picker or crop activities close.
		forOnce1 = true;
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Hides the keyboard and clears focus, then deletes any leftover logo.jpg so a later visit
		// to this screen does not upload an old avatar.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		imm.hideSoftInputFromWindow(et_register_email.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_register_username.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_register_psd.getWindowToken(), 0);
		et_register_email.clearFocus();
		et_register_username.clearFocus();
		et_register_psd.clearFocus();
		File logoFile = new File(Environment.getExternalStorageDirectory(),
				PHOTO_FILE_NAME);
		if (logoFile.exists()) {
			logoFile.delete();
		}
		super.onDestroy();
	}

	RelativeLayout rl_register;

	ImageView iv_sub_menu;

	RelativeLayout rl_register_logo;

	RelativeLayout rl_register_email;

	RelativeLayout rl_register_username;

	RelativeLayout rl_register_psd;

	TextView tv_login;

	EditText et_register_psd;

	Button btn_register;

	TextView tv_sub_title1;

	TextView tv_sub_title2;

	TextView tv_sub_next;

	EditText et_register_username;

	LessCircleImageView iv_register_logo;

	ImageView iv_register_camera;

	EmailRegisterAutoCompleteTextView et_register_email;

	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
		switch (tag) {
		case Constants.NET_REGISTER:
			Constants.isRequestOfRegisterByPost = false;
			LogUtil.i(TAG, "handle case Constants.NET_REGISTER|");
			forOnce1 = true;
			if (object != null) {
				objects = (ArrayList<Object>) object;
				
				String status = (String) objects.get(0);
				user = (User) objects.get(1);
				url = (Url) objects.get(2);
				LogUtil.i(TAG, "handle case Constants.NET_REGISTER|user|"
						+ user.toString() + "|url|" + url + "|status|" + status);
				if (!TextUtils.isEmpty(status)
						&& Integer.parseInt(status) == 0) {
					Constants.userId = user.getUserId();
					// The avatar file is deleted after success, since it was only needed for the
					// upload.
					logoFile = new File(
							Environment.getExternalStorageDirectory(),
							PHOTO_FILE_NAME);
					if (logoFile.exists()) {
						logoFile.delete();
						logoFile = null;
					}
					user.setPassword(psdmd5);
					user.setEmailphone(email);
					Constants.isLogin = true;
					PreferencesUtil.saveLoginState(context, true, user, url);
					PreferencesUtil.saveLoginAccount(context, user);
					myApplication.loginUser = user;
					myApplication.loginUrl = url;

					LogUtil.i(TAG,
							"handle case Constants.NET_REGISTER|已注册成功|myApplication.loginUser|"
									+ myApplication.loginUser
									+ "|myApplication.loginUrl|"
									+ myApplication.loginUrl);

					Constants.avos_me_selfId = user.getUserId();
					AVOSinit();
					LogUtil.i(TAG, "handle case Constants.NET_LOGIN|myApplication.loginUser|"
							+ myApplication.loginUser);
					
					CommonUtils.showToast(context, "已注册成功！");
					myApplication.exitOfUserInfo();
				} else if (!TextUtils.isEmpty(status)) {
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
					}

				}
				// Logs whatever user came back in the reply, whether or not the status was 0.
				LogUtil.i(TAG, "response.toString|" + user.toString());
			}
			break;

		}
	}

	/**
	 * Holds the last reply list; it starts as an empty list in getData and is replaced by each
	 * non-null NET_REGISTER reply.
	 */
	List<Object> objects;

}

/*
 * Runs a registration screen that collects an email, a username, a password and a cropped avatar
 * image, then posts them as a registration request. The avatar comes from the gallery or the
 * camera through logoDialog, then the crop screen, then onActivityResult, which saves the crop as
 * a JPEG file under external storage. The focus listener on the register button reads that same
 * file and sends the request through getDataFromTask with the NET_REGISTER tag. handle reacts to
 * that tag by saving the login state and closing through mainHandler, or by showing a toast for
 * each known status code.
 */
package cn.beldevan.nilai.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.model.Request;
import cn.beldevan.nilai.model.User;
import cn.beldevan.nilai.utils.CommonUtils;
import cn.beldevan.nilai.utils.Constants;
import cn.beldevan.nilai.utils.Md5Utils;
import cn.beldevan.nilai.utils.PreferencesUtil;
import cn.beldevan.nilai.utils.Verify;
import cn.beldevan.nilai.view.LessCircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class RegisterFragment extends BaseFragment implements View.OnTouchListener {

	static final String TAG = "RegisterFragment";
	RelativeLayout rl_register;
	ImageView iv_sub_menu;
	TextView tv_sub_title1;
	TextView tv_sub_title2;
	TextView tv_sub_next;
	RelativeLayout rl_register_logo;
	LessCircleImageView iv_register_logo;
	ImageView iv_register_camera;
	RelativeLayout rl_register_email;
	EditText et_register_email;
	RelativeLayout rl_register_username;
	EditText et_register_username;
	RelativeLayout rl_register_psd;
	EditText et_register_psd;
	Button btn_register;
	TextView tv_login;

	/**
	 * Holds the raw response list; handle reads index 0 as the status string and index 1 as the
	 * User.
	 */
	List<Object> objects;
	User user;

	/**
	 * Rebuilt on each logoDialog call, so these four fields always refer to the most recently
	 * shown dialog.
	 */
	public AlertDialog logoDialog = null;
	public View logodialog;
	public RelativeLayout rl_attri1_logodialogd;
	public RelativeLayout rl_attri2_logodialogd;

	/** 照片保存文件 */
	public static final String PHOTO_FILE_NAME = "logo.jpg";
	public static final String PHOTO_TEMPFILE_NAME = "templogo.jpg";
	/** 使用照相机拍照获取图片 */
	private static final int PHOTO_REQUEST_CAMERA = 1;
	/** 使用相册中的图片 */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/** 截取照片 */
	private static final int PHOTO_REQUEST_CUT = 3;

	/**
	 * Both files are recreated from the external storage root and a fixed name each time, so they
	 * act as shared paths between camera capture, crop, upload and cleanup rather than as
	 * long-lived handles.
	 */
	private File logoFile;
	private File templogoFile;

	/** 临时Bitmap */
	private Bitmap tempBitmap;

	/**
	 * Only set through the one-argument constructor; every navigation message this fragment sends
	 * goes through it, so it must be non-null before onClick or handle runs.
	 */
	private Handler mainHandler;

	public RegisterFragment() {
		super();
	}

	@SuppressLint("ValidFragment")
	public RegisterFragment(Handler mainHandler) {
		super();
		this.mainHandler = mainHandler;
	}

	@Override
	protected void refreshDefault() {

	}

	@Override
	protected void loadLayout() {
		view = inflater.inflate(R.layout.activity_register, null);
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	protected void findViewById() {

		rl_register = (RelativeLayout) view.findViewById(R.id.rl_register);

		iv_sub_menu = (ImageView) view.findViewById(R.id.iv_sub_menu);
		tv_sub_title1 = (TextView) view.findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) view.findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) view.findViewById(R.id.tv_sub_next);

		rl_register_logo = (RelativeLayout) view
				.findViewById(R.id.rl_register_logo);
		iv_register_logo = (LessCircleImageView) view
				.findViewById(R.id.iv_register_logo);

		iv_register_camera = (ImageView) view
				.findViewById(R.id.iv_register_camera);

		rl_register_email = (RelativeLayout) view
				.findViewById(R.id.rl_register_email);
		et_register_email = (EditText) view
				.findViewById(R.id.et_register_email);
		rl_register_username = (RelativeLayout) view
				.findViewById(R.id.rl_register_username);
		et_register_username = (EditText) view
				.findViewById(R.id.et_register_username);
		rl_register_psd = (RelativeLayout) view
				.findViewById(R.id.rl_register_psd);
		et_register_psd = (EditText) view.findViewById(R.id.et_register_psd);
		btn_register = (Button) view.findViewById(R.id.btn_register);
		tv_login = (TextView) view.findViewById(R.id.tv_login);

	}

	@Override
	protected void setListener() {
		rl_register.setOnClickListener(this);
		// The touch listener on the root layout hides the keyboard when the user taps outside the
		// fields.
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
		btn_register.setOnClickListener(this);
		tv_login.setOnClickListener(this);

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void getData() {
		objects = new ArrayList<Object>();
		user = new User();

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void process() {

		tv_sub_title2.setVisibility(View.GONE);
		
		tv_sub_title1.setText("注册");
		tv_sub_next.setText("登录");

		/**
		 * 当按钮获得焦点时进行校验，满足条件就提交注册请求
		 */
		btn_register.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Registration is triggered when the button gains focus; the onClick switch has no
				// case for btn_register.
				if (!hasFocus) {
					Log.i(TAG, "btn_login.setOnFocusChangeListener" + hasFocus);
				} else {
					Log.i(TAG, "btn_login.setOnFocusChangeListener" + hasFocus);
					String email = et_register_email.getText().toString();
					String username = et_register_username.getText().toString();
					String psd = et_register_psd.getText().toString();

					// Checks run in a fixed order and only the first failure is shown: email
					// empty, email format, username empty, username length with a limit of 16,
					// username characters, password empty, then password format.
					if (TextUtils.isEmpty(email)) {
						CommonUtils.showToast(context, "邮箱为空！");
					} else if (!TextUtils.isEmpty(email)
							&& !Verify.verifyEmail(email)) {
						CommonUtils.showToast(context, "邮箱格式错误！");
					} else if (TextUtils.isEmpty(username)) {
						CommonUtils.showToast(context, "用户名为空！");
					} else if (!TextUtils.isEmpty(username)
							&& !Verify.verifyUsernameLength(username, 16)) {
						CommonUtils.showToast(context, "用户名不超过8个汉字或16个字符！");
					} else if (!TextUtils.isEmpty(username)
							&& !Verify.verifyUsernameContent(username)) {
						CommonUtils.showToast(context, "用户名只能使用汉字、字母、数字或其组合！");
					} else if (TextUtils.isEmpty(psd)) {
						CommonUtils.showToast(context, "密码为空！");
					} else if (!TextUtils.isEmpty(psd)
							&& !Verify.verifyPasswrod(psd)) {
						CommonUtils.showToast(context, "密码格式错误！");
					} else {

						// The avatar is only seen through this file on disk; a crop that was never
						// saved leaves it missing, and File.length() returns 0 for a missing file,
						// which triggers the prompt to pick an avatar.
						logoFile = new File(
								Environment.getExternalStorageDirectory(),
								PHOTO_FILE_NAME);

						if (logoFile == null || logoFile.length() == 0) {
							CommonUtils.showToast(context, "请选择头像！");
						} else if (!TextUtils.isEmpty(email)
								&& !TextUtils.isEmpty(username)
								&& !TextUtils.isEmpty(psd)
								&& Verify.verifyEmail(email)
								&& Verify.verifyPasswrod(psd)) {

							// Cleared again in handle when the NET_REGISTER response arrives.
							Constants.isRequestOfRegisterByPost = true;

							SparseArray<Request> reqs = new SparseArray<Request>();
							// Only the hash is sent; the plain password never leaves this method.
							String psdmd5 = Md5Utils.get32LowerMd5ofStr(psd);
							Map<String, String> paramersInfo = new HashMap<String, String>();
							// The multipart fields put the email under the "username" key and the
							// display name under "name", while the query-style string below uses
							// "email" and "nickname".
							paramersInfo.put("username", email);
							paramersInfo.put("password", psdmd5);
							paramersInfo.put("name", username);

							Map<String, File> paramersFiles = new HashMap<String, File>();
							paramersFiles.put("logo", logoFile);
							Log.i(TAG, "req.paramers|"
									+ "tempFile.getName|"
									+ logoFile.getName()
									+ "|tempFile.getName|" + logoFile.length());

							req = new Request();
							StringBuffer sb = new StringBuffer();
							req.paramers = sb.append("email=" + email)
									.append("&nickname=" + username)
									.append("&password=" + psdmd5).toString();
							req.host = "https://api.service.example/rest";
							req.path = "/user/register";
							req.paramersInfo = paramersInfo;
							req.paramersFiles = paramersFiles;
							reqs.put(0, req);
							Log.i(TAG, "191 req.path" + req.path);
							// Index 0 of reqs is the only request; the result comes back through
							// handle with the NET_REGISTER tag.
							getDataFromTask(context, Constants.NET_REGISTER,
									reqs, null, false, false, false);
						}

					}
				}
			}
		});
		/**
		 * 为了解决输入法的问题
		 */
		et_register_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			// Clearing focus and hiding the soft keyboard when the field loses focus keeps the
			// keyboard from staying open as focus moves on; the username and password fields use
			// the same listener.
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					et_register_email.clearFocus();
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							et_register_email.getWindowToken(), 0);
				}
			}
		});
		et_register_username
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							et_register_username.clearFocus();
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									et_register_username.getWindowToken(), 0);
						}
					}
				});
		et_register_psd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					et_register_psd.clearFocus();
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							et_register_psd.getWindowToken(), 0);
				}
			}
		});

		// Shows the first text in the first colour and the link text in the second, both given as
		// hex colour strings.
		SpannableStringBuilder spanString = CommonUtils.changeText("已有账号，现在",
				"登录", "#888888", "#0fbbff");
		tv_login.setText(spanString);
	}

	/**
	 * Shows a two-option picker: the first row opens the gallery and the second opens the camera,
	 * and both close the dialog right after starting the activity.
	 */
	public void logoDialog() {

		logoDialog = new AlertDialog.Builder(context).create();
		logodialog = inflater.inflate(R.layout.dialog_logo, null);
		logoDialog.setView(logodialog, 0, 0, 0, 0);
		rl_attri1_logodialogd = (RelativeLayout) logodialog
				.findViewById(R.id.rl_attri1_logodialogd);
		rl_attri2_logodialogd = (RelativeLayout) logodialog
				.findViewById(R.id.rl_attri2_logodialogd);

		// Tapping outside the dialog dismisses it without choosing a source.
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
	 * 从图库获取图片
	 */
	public void gallery() {
		/**
		 * 取照片需要调取手机本身的取照片功能，知道返回结果就调用 startActivityForResult(Intent
		 * i,int requestCode) requestCode是请求码，这样我们就能辨别哪个结果返回结果是我们想要的
		 */
		Intent intent = new Intent(Intent.ACTION_PICK);
		// The gallery result comes back to onActivityResult with request code 2 and is passed on
		// to crop.
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * 从相机获取图片
	 */
	public void camera() {

		// When storage is mounted, the camera is told to write the full-size photo to the temp
		// file, which onActivityResult then reopens by the same path; without storage the intent
		// has no output location.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		/**
		 * 下面这句为指定照相机拍摄照片存储的路径和文件名
		 */
		if (hasSDCard()) {
			/**
			 * 首先设定路径
			 * */
			templogoFile = new File(Environment.getExternalStorageDirectory(),
					PHOTO_TEMPFILE_NAME);
			// Removes a photo left over from an earlier capture so a stale image is not cropped if
			// the new capture writes nothing.
			if (templogoFile != null && templogoFile.length() > 0) {
				templogoFile.delete();
			}
			/**
			 * Uri地址
			 * */
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(),
							PHOTO_TEMPFILE_NAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	/**
	 * Asks a crop activity for a square image; aspect 1:1 with output 320 by 320 means any source,
	 * for example 1280 by 960, comes back as a 320 by 320 bitmap.
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);

		intent.putExtra("scale", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG
				.toString());

		intent.putExtra("noFaceDetection", false);
		// With return-data set, the cropped bitmap arrives in the "data" extra of the result,
		// which is where onActivityResult reads it.
		intent.putExtra("return-data", true);

		// 开启一个带有返回值的Activity
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 判断sdcard是否被挂载
	 */
	private boolean hasSDCard() {
		// Mounted means external storage can be read and written.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 for camera, 2 for gallery and 3 for crop; the first two both end in
		// crop, and only the crop result writes the avatar file.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// 从相册返回的数据
			Log.i(TAG, "onActivityResult|PHOTO_REQUEST_GALLERY|");
			if (data != null) {
				// 得到图片的Uri
				Uri uri = data.getData();
				crop(uri);
				Log.i(TAG, "onActivityResult|PHOTO_REQUEST_GALLERY-crop|uri|"
						+ uri);
			}

		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			// 从相机返回的数据
			Log.i(TAG, "onActivityResult|PHOTO_REQUEST_CAMERA|");
			// The camera result is read from the temp file path, not from the returned intent, so
			// only resultCode is checked here.
			if (resultCode == Activity.RESULT_OK && hasSDCard()) {
				templogoFile = new File(
						Environment.getExternalStorageDirectory(),
						PHOTO_TEMPFILE_NAME);
				crop(Uri.fromFile(templogoFile));
				Log.i(TAG, "onActivityResult|PHOTO_REQUEST_CAMERA-crop"
						+ "|tempFile|" + templogoFile.getAbsolutePath()
						+ "|Uri.fromFile(tempFile)|"
						+ Uri.fromFile(templogoFile));

			}

		} else if (requestCode == PHOTO_REQUEST_CUT
				&& resultCode == Activity.RESULT_OK && data != null) {
			// 从剪切图片返回的数据
			Log.i(TAG, "onActivityResult|PHOTO_REQUEST_CUT|");
			// Any earlier avatar is deleted first, so a failure further down leaves no avatar file
			// and registration asks for one again.
			logoFile = new File(Environment.getExternalStorageDirectory(),
					PHOTO_FILE_NAME);
			if (logoFile.exists()) {
				logoFile.delete();
				logoFile = null;

			}

			try {
				// The bitmap both updates the preview and is written to disk; if it is missing,
				// the exception below is logged and the preview and file are left unchanged.
				tempBitmap = data.getParcelableExtra("data");
				Uri tempUri = data.getData();
				Log.i(TAG, "onActivityResult|PHOTO_REQUEST_CUT|tempUri|"
						+ tempUri);
				iv_register_logo.setImageBitmap(tempBitmap);

				// The full-size camera photo is no longer needed once the crop has been taken.
				if (templogoFile != null)
					templogoFile.delete();
				logoFile = new File(
						Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				// Quality 100 gives the largest JPEG; this file is the one uploaded under the
				// "logo" key at registration.
				FileOutputStream logoOut = new FileOutputStream(logoFile);
				tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, logoOut);
				logoOut.flush();
				logoOut.close();
				Log.i(TAG, "onActivityResult|PHOTO_REQUEST_CUT-" + "|delete|");

			} catch (Exception e) {
				Log.i(TAG, "onActivityResult|PHOTO_REQUEST_CUT|"
						+ e.getMessage());
				e.printStackTrace();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The logo layout, the image and the camera icon all open the same source picker; the
		// title-bar "next" item and the login link both send the same message to switch to the
		// login fragment.
		switch (v.getId()) {
		case R.id.rl_register_logo:
		case R.id.iv_register_logo:
		case R.id.iv_register_camera:
			logoDialog();
			break;
		case R.id.iv_sub_menu:
			mainHandler.sendEmptyMessage(Constants.MSG_MINEACTIVITY_FINISH);
			break;
		case R.id.tv_sub_next:
			mainHandler.sendEmptyMessage(Constants.MSG_FRAGMENT_ANIMREPLACE_LOGINFRAGMENT);
			break;
		case R.id.tv_login:
		mainHandler.sendEmptyMessage(Constants.MSG_FRAGMENT_ANIMREPLACE_LOGINFRAGMENT);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i(TAG, "onTouch");
		/**
		 * 隐藏键盘
		 */
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_register_email.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_register_username.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_register_psd.getWindowToken(), 0);
		// Returning false lets the root layout's click handling still run after the keyboard is
		// hidden.
		return false;
	}

	/**
	 * Hides the keyboard and clears focus from the three fields before the fragment goes away, so
	 * the keyboard is not left open over the next screen.
	 */
	@Override
	public void onDestroy() {
		/**
		 * 隐藏键盘
		 */
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_register_email.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_register_username.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_register_psd.getWindowToken(), 0);
		et_register_email.clearFocus();
		et_register_username.clearFocus();
		et_register_psd.clearFocus();
		super.onDestroy();
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
		switch (tag) {
		case Constants.NET_REGISTER:

			// Reset before the response is checked, so the flag goes back to false whether the
			// response is null or not.
			Constants.isRequestOfRegisterByPost = false;
			Log.i(TAG, "handle case Constants.NET_REGISTER|");

			if (object != null) {
				objects = (ArrayList<Object>) object;
				Log.i(TAG, "handle case Constants.NET_REGISTER|response|"
						+ objects.toString());
				// Expects a list of at least two items, a String status and then a User; a
				// different shape fails at these casts.
				String status = (String) objects.get(0);
				user = (User) objects.get(1);

				// Status "0" means success; any other non-empty value falls to the code switch
				// below, and an empty status only logs.
				if (!TextUtils.isEmpty(status)
						&& Integer.parseInt(status) == 0) {
					Constants.userId = user.getUserId();

					// After a successful upload the local avatar file is deleted, so the next
					// registration needs a new avatar.
					logoFile = new File(
							Environment.getExternalStorageDirectory(),
							PHOTO_FILE_NAME);
					if (logoFile.exists()) {
						logoFile.delete();
						logoFile = null;
					}

					Constants.isLogin = true;
					// Login state is written to preferences, to the application object and to
					// Constants.isLogin, so other screens see the new user through any of them.
					PreferencesUtil.saveLoginState(context, true, user);
					myApplication.loginUser = user;
					Log.i(TAG,
							"handle case Constants.NET_LOGIN|myApplication.loginUser|"
									+ myApplication.loginUser);
					CommonUtils.showToast(context, "已注册成功！");
					mainHandler
							.sendEmptyMessage(Constants.MSG_MINEACTIVITY_FINISH);

				} else if (!TextUtils.isEmpty(status)) {
					// Each known code shows its own message, for example 24 for an account that
					// already exists; codes not listed show nothing.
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
						CommonUtils.showToast(context,
								"姓名格式不正确，比如存在非法字符，长度为xx");
						break;
					case 24:
						CommonUtils.showToast(context, "注册账号已存在");
						break;
					case 25:
						CommonUtils.showToast(context, "登录账号或者密码不正确");
						break;
					// Code 502 is handled as a login: it sets the login flag and closes the screen
					// without a toast and without saving the user.
					case 502:
						Constants.isLogin = true;
						mainHandler
								.sendEmptyMessage(Constants.MSG_MINEACTIVITY_FINISH);
						break;
					case 100:
						CommonUtils.showToast(context, "未知错误");
						break;
					}
				}
				Log.i(TAG, "response.toString|" + user.toString());
			}

			break;

		}
	}
}

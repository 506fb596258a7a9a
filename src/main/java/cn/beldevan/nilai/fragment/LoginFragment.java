/*
 * Builds a login screen as a fragment: it looks up the form views, registers itself as their click
 * and touch listener, and attaches focus listeners in process. Login runs when the login button
 * gains focus. The email and password are checked with Verify, the password is hashed, and one
 * Request is handed to getDataFromTask under Constants.NET_LOGIN. The reply comes back through
 * handle, which on status 0 records the user in Constants, preferences and the application object,
 * then asks the host to finish. Closing and switching screens happen only by sending message codes
 * to the Handler given to the constructor, and the keyboard is hidden on touch, on focus loss and
 * on destroy.
 */
package cn.beldevan.nilai.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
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

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class LoginFragment extends BaseFragment implements View.OnTouchListener{
	static final String TAG = "LoginFragment";
	
	RelativeLayout rl_login;
	ImageView iv_login_close;
	ImageView iv_sub_menu;
	TextView tv_sub_title1;
	TextView tv_sub_title2;
	TextView tv_sub_next;
	
	RelativeLayout rl_login_email;
	EditText et_login_email;
	RelativeLayout rl_login_psd;
	EditText et_login_psd;
	Button btn_login;
	TextView tv_login_findpsd;
	Button btn_register;
	
	/**
	 * Reply list from the last login result; index 0 holds a status string and index 1 a User.
	 */
	List<Object> objects;
	User user;
	
	public AlertDialog findpsdDialog=null;
	public View findpsddialog;
	public RelativeLayout rl_findpsddialogd;
	/**
	 * Receives the finish and register-screen messages. Only the one-argument constructor sets it,
	 * so a fragment built with the empty constructor has none, and any path that sends a message
	 * would fail on null.
	 */
	private Handler mainHandler;
	
	public LoginFragment(){
	}
	
	@SuppressLint("ValidFragment")
	public LoginFragment(Handler mainHandler){
		this.mainHandler = mainHandler;
	
	}
	
	@Override
	protected void refreshDefault() {
		
	}

	@Override
	protected void loadLayout() {
		view = inflater.inflate(R.layout.activity_login, null);
		// Replaces the inherited inflater after the layout is inflated, so later inflation in
		// findPsdDialog uses one built from context.
		inflater = LayoutInflater.from(context);
		
	}


	@Override
	protected void findViewById() {
		rl_login = (RelativeLayout) view.findViewById(R.id.rl_login);
		iv_login_close = (ImageView) view.findViewById(R.id.iv_login_close);
		iv_sub_menu = (ImageView) view.findViewById(R.id.iv_sub_menu);
		tv_sub_title1 = (TextView) view.findViewById(R.id.tv_sub_title1);
		tv_sub_title2 = (TextView) view.findViewById(R.id.tv_sub_title2);
		tv_sub_next = (TextView) view.findViewById(R.id.tv_sub_next);
		
		rl_login_email = (RelativeLayout) view.findViewById(R.id.rl_login_email);
		et_login_email = (EditText) view.findViewById(R.id.et_login_email);
		rl_login_psd = (RelativeLayout) view.findViewById(R.id.rl_login_psd);
		et_login_psd = (EditText) view.findViewById(R.id.et_login_psd);
		btn_login = (Button) view.findViewById(R.id.btn_login);
		tv_login_findpsd = (TextView) view.findViewById(R.id.tv_login_findpsd);
		btn_register = (Button) view.findViewById(R.id.btn_register);
	}

	@Override
	protected void setListener() {
		// Registered for both click and touch, so a tap on the background hides the keyboard
		// through onClick as well as onTouch.
		rl_login.setOnClickListener(this);
		rl_login.setOnTouchListener(this);
		iv_login_close.setOnClickListener(this);
		iv_sub_menu.setOnClickListener(this);
		tv_sub_next.setOnClickListener(this);
		rl_login_email.setOnClickListener(this);
		et_login_email.setOnClickListener(this);
		rl_login_psd.setOnClickListener(this);
		et_login_psd.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		tv_login_findpsd.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		
	}

	@Override
	protected void getData() {
		
	}

	@Override
	protected void process() {
		tv_sub_title2.setVisibility(View.GONE);
		tv_sub_title1.setText("登录");
		tv_sub_next.setText("注册");
		// Login is driven by focus, not by onClick, which has no case for btn_login; a request is
		// sent each time the button gains focus with valid input.
		btn_login.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					Log.i(TAG, "btn_login.setOnFocusChangeListener"+hasFocus);
				}else{
					Log.i(TAG, "btn_login.setOnFocusChangeListener"+hasFocus);
					Log.i(TAG, "case R.id.btn_login");
					//获取验证用户名时用的数据
					String email = et_login_email.getText().toString();
					// The checks below run in order: email empty, email format, password empty,
					// password format. Only the first failure is shown as a toast.
					String psd = et_login_psd.getText().toString();
					
					//如果邮箱为空，提示用户
					if(TextUtils.isEmpty(email)){
						CommonUtils.showToast(context, "邮箱为空！");
						//如果邮箱不为空并且不是邮箱格式
					}else if(!TextUtils.isEmpty(email)&&!Verify.verifyEmail(email)){
						CommonUtils.showToast(context, "邮箱格式错误！");
					}else if(TextUtils.isEmpty(psd)){
						CommonUtils.showToast(context, "密码为空！");
					}else if(!TextUtils.isEmpty(email)&&!Verify.verifyPasswrod(psd)){
						CommonUtils.showToast(context, "密码格式错误！");
					}else{
						// Reached only when every earlier check passed, so this condition holds
						// whenever it is evaluated.
						if(!TextUtils.isEmpty(email)&&(!TextUtils.isEmpty(psd))&&(Verify.verifyEmail(email))&&(Verify.verifyPasswrod(psd))){
							//获取用户名和密码用于验证
							SparseArray<Request> reqs = new SparseArray<Request>();
							// The typed password is replaced by the Md5Utils result before it goes
							// into the parameters.
							String psdmd5 = Md5Utils.get32LowerMd5ofStr(psd);
							req = new Request();
							StringBuffer sb = new StringBuffer();
							req.paramers = sb.append("username="+email).append("&password="+psdmd5).toString();
							req.host = "https://api.shop.example/rest";
							req.path = "/user/login";
							
							// The single request sits under key 0; the NET_LOGIN tag passed next
							// is what handle switches on when the result arrives.
							reqs.put(0, req);
							//直接使用任务方式启动请求
							getDataFromTask(context, Constants.NET_LOGIN, reqs, null, false, false, false);

						}
						
					}
					
				}
			}
		});
		//邮箱编辑框失去焦点时隐藏软键盘
		et_login_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Acts only on focus loss; getActivity() below needs the fragment to still be
				// attached when focus changes.
				if(!hasFocus){
					Log.i(TAG, "et_login_email.setOnFocusChangeListener"+hasFocus);
					//输入框失去焦点  
					et_login_email.clearFocus();
					//隐藏输入法软键盘
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_login_email.getWindowToken(), 0);
				}
				
			}
		});
		//密码编辑框失去焦点时隐藏软键盘
		et_login_psd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					Log.i(TAG, "et_login_psd.setOnFocusChangeListener"+hasFocus);
					//输入框失去焦点  
					et_login_psd.clearFocus();
					//隐藏输入法软键盘
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_login_psd.getWindowToken(), 0);
				}
			}
		});
		//当注册按钮获得焦点
		btn_register.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					Log.i(TAG, "btn_login.setOnFocusChangeListener"+hasFocus);
				}else{

					Log.i(TAG, "btn_login.setOnFocusChangeListener"+hasFocus);
					// Gaining focus on the register button switches to the register fragment, the
					// same message that tv_sub_next sends.
					mainHandler.sendEmptyMessage(Constants.MSG_FRAGMENT_ANIMREPLACE_EMAILREGISTERFRAGMENT);
				}
			}
		});
	}
	
	/**
	 * Builds a new dialog on each call and replaces the stored one; it closes on a touch outside
	 * it or a tap anywhere on its root layout.
	 */
	public void findPsdDialog(){
		findpsdDialog = new AlertDialog.Builder(context).create();
		findpsddialog = inflater.inflate(R.layout.dialog_findpsd, null);  
		findpsdDialog.setView(findpsddialog,0,0,0,0);
		rl_findpsddialogd = (RelativeLayout) findpsddialog.findViewById(R.id.rl_findpsddialogd);  
    	findpsdDialog.setCanceledOnTouchOutside(true);
	    findpsdDialog.show();
    	rl_findpsddialogd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				findpsdDialog.dismiss();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// btn_login and btn_register have no case here; their actions come from the focus
		// listeners set in process.
		switch (v.getId()) {
		//点击，隐藏软键盘
		case R.id.rl_login:
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_login_email.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(et_login_psd.getWindowToken(), 0);
			break;
		case R.id.iv_login_close:
		// The close icon and the menu icon share one action, asking the host to finish.
		case R.id.iv_sub_menu:
			Log.i(TAG, "onTouchl iv_sub_menu");
			mainHandler.sendEmptyMessage(Constants.MSG_MINEACTIVITY_FINISH);
			break;
			
		case R.id.tv_login_findpsd:

			findPsdDialog();
			
			break;
			
		case R.id.tv_sub_next:
			Log.i(TAG, "onTouchl tv_sub_next");
			mainHandler.sendEmptyMessage(Constants.MSG_FRAGMENT_ANIMREPLACE_EMAILREGISTERFRAGMENT);
			break;
		default:
			break;
		}
	}
	//销毁
	@Override
	public void onDestroy() {
		//输入框失去焦点  
		et_login_email.clearFocus();
		//隐藏输入法软键盘
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_login_email.getWindowToken(), 0);
		//输入框失去焦点  
		et_login_psd.clearFocus();
		//隐藏输入法软键盘
		imm.hideSoftInputFromWindow(et_login_psd.getWindowToken(), 0);
		
		// The base teardown runs only after both fields have lost focus and the keyboard is
		// hidden, while getActivity() can still supply the input service.
		super.onDestroy();
	}
	
	@Override
	public void handle(int tag, Object object) {
		super.handle(tag, object);
		switch (tag) {
	    case Constants.NET_LOGIN ://用户登录

			Log.i(TAG, "handle case Constants.NET_login|");
			if(object!=null){
			// Expects the result as a list with the status string first and the User second; the
			// user.toString() call below means a null User at index 1 would throw.
			objects = (ArrayList)object;
			String status = (String)objects.get(0);
			user =  (User)objects.get(1);
			Log.i(TAG, "handle case Constants.NET_REGISTER|user|"+user.toString()+"|status|"+status);
			// Status is parsed as an integer, so a non-numeric status throws NumberFormatException
			// here. Status 0 stores the user id, sets the logged-in flag, saves the user to
			// preferences and the application, and then asks the host to finish.
			if(!TextUtils.isEmpty(status)&&Integer.parseInt(status)==0){
				Constants.userId = user.getUserId();
				
				//登录用户信息本地存储
				Constants.isLogin = true;
				PreferencesUtil.saveLoginState(context, true, user);
				myApplication.loginUser = user;
				Log.i(TAG, "handle case Constants.NET_LOGIN|myApplication.loginUser|"+myApplication.loginUser);
				CommonUtils.showToast(context,"登录成功!");
				
				mainHandler.sendEmptyMessage(Constants.MSG_MINEACTIVITY_FINISH);
			 
			}else if(!TextUtils.isEmpty(status)){
				// Other codes only show a toast; for example, 25 reports a wrong account or
				// password, and codes not listed do nothing.
				switch (Integer.parseInt(status)) {

				case 100:
					CommonUtils.showToast(context, "未知错误");
					break;
					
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
					
				// 502 also sets the logged-in flag and finishes, but unlike status 0 it stores no
				// user.
				case 502:
					Constants.isLogin = true;
					mainHandler.sendEmptyMessage(Constants.MSG_MINEACTIVITY_FINISH);
					 break;

					default:
					break;
				}
			}
			}

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i(TAG, "onTouch");
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_login_email.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_login_psd.getWindowToken(), 0);
		// Returning false leaves the event unconsumed, so rl_login's click listener still runs
		// after the keyboard is hidden.
		return false;
	}


}

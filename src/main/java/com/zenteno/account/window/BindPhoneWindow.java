/*
 * Full-screen popup that binds a phone number to the logged-in user. Click handlers set up in the
 * constructor read the phone code and number and pass them to BindPhoneController. The controller
 * runs UserApi calls on a background thread and posts the results back to the window's public
 * methods on the main thread. A passed validation starts either a 60-second text countdown or the
 * voice code panel, then requests the code. A successful bind writes the number into the current
 * User, saves it and dismisses the popup. show must run first so the phone code picker has a
 * FragmentManager.
 */
package com.zenteno.account.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.account.AccountResources;
import com.zenteno.account.api.UserApi;
import com.zenteno.account.data.User;
import com.zenteno.account.db.AccountDao;
import com.zenteno.account.session.AccountManager;
import com.zenteno.core.AppContainer;
import com.zenteno.core.api.ApiResponse;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.image.KeyboardUtils;
import com.zenteno.core.controller.WeakHolder;
import com.zenteno.library.fragment.WorldPhoneCodeFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BindPhoneWindow extends PopupWindow implements WorldPhoneCodeFragment.OnPhoneCodeSelectListener{
	private FragmentManager manager;
	private WorldPhoneCodeFragment worldPhoneCodeFragment;
	private BindPhoneController controller;
	private Context context;
	private TextView tv_send_voice_verification,tv_send_verification,tv_phone_code;
	private EditText et_verification;
	/**
	 * Receives the remaining seconds in msg.what from the Timer thread in validatePhoneSuccess. It
	 * updates the send link on the thread that built the window, because the no-argument Handler
	 * binds to that thread's Looper.
	 */
	final Handler handler = new Handler() {  
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// At 0 the link gets its default style and the resend text, and becomes clickable
			// again.
			if(msg.what<=0){
				tv_send_verification.setTextAppearance(context,AccountResources.Styles.account_style_count_down_second_default);
				tv_send_verification.setText(context.getResources().getString(AccountResources.StringIds.account_re_send_verification));
				tv_send_verification.setClickable(true);
			}else{
				tv_send_verification.setTextAppearance(context,AccountResources.Styles.account_style_count_down_second);
				tv_send_verification.setText(context.getResources().getString(AccountResources.StringIds.account_count_down_second, msg.what));
				// At 45 or fewer seconds the voice code link appears, which is the 16th tick
				// counting from 60; this handler never hides it again.
				if(msg.what<=45){
					tv_send_voice_verification.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	private RelativeLayout rl_bind;
	private LinearLayout ll_voice_verification;
	public BindPhoneWindow(final Context ctx) {
		// Inflates the layout with no parent and fills the screen in both directions.
		super(LayoutInflater.from(ctx).inflate(AccountResources.Layouts.account_popup_bind_phone_for_mail, null), ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		this.setTouchable(true);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.context = ctx;
		// The controller holds this window through WeakHolder and reaches it with get().
		this.controller = new BindPhoneController(this);
		View view  = this.getContentView();
		rl_bind = (RelativeLayout)view.findViewById(AccountResources.Ids.rl_bind);
		ll_voice_verification = (LinearLayout)view.findViewById(AccountResources.Ids.ll_voice_verification);
		tv_send_verification = (TextView)view.findViewById(AccountResources.Ids.tv_send_verification);
		tv_send_voice_verification = (TextView)view.findViewById(AccountResources.Ids.tv_send_voice_verification);
		tv_phone_code = (TextView)view.findViewById(AccountResources.Ids.tv_phone_code);
		final EditText et_phone = (EditText)view.findViewById(AccountResources.Ids.et_phone);
		et_verification = (EditText)view.findViewById(AccountResources.Ids.et_verification);
		final Button btn_bind = (Button)view.findViewById(AccountResources.Ids.btn_bind);
		final View view_phone = view.findViewById(AccountResources.Ids.view_phone);
		final View view_verification = view.findViewById(AccountResources.Ids.view_verification);
		
		// Starts on the bind form with the voice link hidden. The handler later reveals the link,
		// and validatePhoneSuccess swaps the panels.
		tv_send_voice_verification.setVisibility(View.GONE);
		rl_bind.setVisibility(View.VISIBLE);
		ll_voice_verification.setVisibility(View.GONE);
		
		// One listener serves both inputs. It recolors the underline view that matches the focused
		// EditText's id and ignores any other view.
		View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(AccountResources.Ids.et_phone == v.getId()){
					if(hasFocus){
						view_phone.setBackgroundColor(ctx.getResources().getColor(AccountResources.Colors.account_bg_view_focus));
					}else{
						view_phone.setBackgroundColor(ctx.getResources().getColor(AccountResources.Colors.account_bg_view_normal));
					}
				}else if(AccountResources.Ids.et_verification == v.getId()){
					if(hasFocus){
						view_verification.setBackgroundColor(ctx.getResources().getColor(AccountResources.Colors.account_bg_view_focus));
					}else{
						view_verification.setBackgroundColor(ctx.getResources().getColor(AccountResources.Colors.account_bg_view_normal));
					}
				}
				
			}
		};
		
		et_phone.setOnFocusChangeListener(focusChangeListener);
		et_verification.setOnFocusChangeListener(focusChangeListener);
		
		TextWatcher textWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke in either field first disables the bind button, then enables it
				// again only if the whole form passes.
				btn_bind.setClickable(false);
				btn_bind.setTextColor(ctx.getResources().getColor(AccountResources.Colors.account_text_btn_click_unable));
				btn_bind.setBackgroundColor(ctx.getResources().getColor(AccountResources.Colors.account_bg_btn_click_unable));
				// Passes when the phone text is non-empty and differs from the hint string, and
				// the code is exactly 4 characters. For example, a 3- or 5-character code leaves
				// the button disabled.
				if(!TextUtils.isEmpty(et_phone.getText().toString()) && !TextUtils.equals(et_phone.getText().toString(), ctx.getResources().getString(AccountResources.StringIds.account_input_phone_hint))  && !TextUtils.isEmpty(et_verification.getText().toString()) && et_verification.getText().toString().length() == 4){
					btn_bind.setClickable(true);
					btn_bind.setTextColor(ctx.getResources().getColor(AccountResources.Colors.account_text_btn_click_able));
					btn_bind.setBackgroundColor(ctx.getResources().getColor(AccountResources.Colors.account_bg_btn_click_able));
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		};
		et_phone.addTextChangedListener(textWatcher);
		et_verification.addTextChangedListener(textWatcher);
		
		view.findViewById(AccountResources.Ids.tv_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<Object>();
				list.add(v);
				// Each click handler reports the view, its listener class name and its method
				// signature to MobileDispatcher before doing its own work.
				MobileDispatcher.monitorListener(list, "com/zenteno/account/window/BindPhoneWindow$4", "onClick", "onClick(Landroid/view/View;)V");
				dismiss();
			}
		});
		view.findViewById(AccountResources.Ids.tv_phone_code).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<Object>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/zenteno/account/window/BindPhoneWindow$5", "onClick", "onClick(Landroid/view/View;)V");
				showWorldPhoneCodeFragment();
			}
		});
		
		view.findViewById(AccountResources.Ids.tv_send_verification).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<Object>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/zenteno/account/window/BindPhoneWindow$6", "onClick", "onClick(Landroid/view/View;)V");
				// The network is checked before the fields are read. With an empty number or phone
				// code this click does nothing, without the toast that the voice link shows.
				if (!SystemInfo.isNetworkConnected()) {
					Toast.makeText(ctx, ctx.getResources().getString(AccountResources.StringIds.account_error_info_not_network), Toast.LENGTH_SHORT).show();
					return;
				}
				String et_phoneStr = et_phone.getText().toString();
				String tv_phone_codeStr = tv_phone_code.getText().toString();
				if (!TextUtils.isEmpty(et_phoneStr) && !TextUtils.isEmpty(tv_phone_codeStr)) {
					// sendType 1 selects the text message path with a countdown in
					// validatePhoneSuccess.
					controller.validateAndSendCode(tv_phone_codeStr, et_phoneStr, 1);
				}
			}
		});
		view.findViewById(AccountResources.Ids.tv_send_voice_verification).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<Object>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/zenteno/account/window/BindPhoneWindow$7", "onClick", "onClick(Landroid/view/View;)V");
				if (!SystemInfo.isNetworkConnected()) {
					Toast.makeText(ctx, ctx.getResources().getString(AccountResources.StringIds.account_error_info_not_network), Toast.LENGTH_SHORT).show();
					return;
				}
				String et_phoneStr = et_phone.getText().toString();
				String tv_phone_codeStr = tv_phone_code.getText().toString();
				if (!TextUtils.isEmpty(et_phoneStr) && !TextUtils.isEmpty(tv_phone_codeStr)) {
					// sendType 2 takes the else branch of validatePhoneSuccess, which shows the
					// voice panel instead of a countdown.
					controller.validateAndSendCode(tv_phone_codeStr, et_phoneStr, 2);
				}else{
					Toast.makeText(ctx, ctx.getResources().getString(AccountResources.StringIds.account_error_info_phone_format), Toast.LENGTH_LONG).show();
				}
			}
		});
		btn_bind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<Object>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/zenteno/account/window/BindPhoneWindow$8", "onClick", "onClick(Landroid/view/View;)V");
				if (!SystemInfo.isNetworkConnected()) {
					Toast.makeText(ctx, ctx.getResources().getString(AccountResources.StringIds.account_error_info_not_network), Toast.LENGTH_SHORT).show();
					return;
				}
				String et_phoneStr = et_phone.getText().toString();
				String tv_phone_codeStr = tv_phone_code.getText().toString();
				// Checks run in order: network, then number and phone code, then captcha, each
				// with its own toast. The 4-character rule is enforced only by the text watcher,
				// which controls whether this button is clickable.
				if (TextUtils.isEmpty(et_phoneStr) || TextUtils.isEmpty(tv_phone_codeStr)) {
					Toast.makeText(ctx, ctx.getResources().getString(AccountResources.StringIds.account_error_info_phone_format), Toast.LENGTH_LONG).show();
					return;
				}
				
				String captcha = et_verification.getText().toString();
				if (TextUtils.isEmpty(captcha)) {
					Toast.makeText(ctx, ctx.getResources().getString(AccountResources.StringIds.account_error_info_verification_code), Toast.LENGTH_LONG).show();
					return;
				}
				// Both validation and binding happen in the controller, off the main thread.
				controller.validateAndBindPhone(tv_phone_codeStr, et_phoneStr, captcha);
			}
		});
		
		view.findViewById(AccountResources.Ids.tv_i_know).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<Object>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/zenteno/account/window/BindPhoneWindow$9", "onClick", "onClick(Landroid/view/View;)V");
				// Returns from the voice notice panel to the bind form.
				rl_bind.setVisibility(View.VISIBLE);
				ll_voice_verification.setVisibility(View.GONE);
			}
		});
		
	}

	/**
	 * Runs on the main thread after the controller's validation passes. Empty inputs stop here
	 * with a toast, and no code is requested.
	 */
	public void validatePhoneSuccess(String phoneCode, String phone, int sendType) {
		if (TextUtils.isEmpty(phoneCode) || TextUtils.isEmpty(phone)) {
			showInfo(AccountResources.StringIds.account_error_info_phone);
			return;
		}
		et_verification.requestFocus();
		if(sendType == 1){
			// The send link stays unclickable until the handler receives 0.
			tv_send_verification.setClickable(false);
			// counts down from 60 once per second; the handler re-enables sending at 0
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {  
				int countDown = 60;
				@Override  
				public void run() {    
					Message msg = new Message();
					// The first tick fires after 1 ms and sends 60. Each run sends the current
					// value and then decrements it, so 61 messages go out, from 60 down to 0. The
					// timer is cancelled right after 0 is sent, when countDown reaches -1.
					msg.what = countDown--;  
					handler.sendMessage(msg);   
					if( countDown < 0 ){  
						timer.cancel();  
					}
				}
			}, 1, 1000);    
		}else{
			// Voice path: the keyboard is hidden and the bind form is swapped for the voice notice
			// panel, whose tv_i_know link switches back.
			KeyboardUtils.hideSoftInput(getContentView());
			rl_bind.setVisibility(View.GONE);
			ll_voice_verification.setVisibility(View.VISIBLE);
		}
		// The code request goes out on both paths after the UI has changed.
		controller.sendCaptcha(phoneCode, phone, sendType);
	}

	/**
	 * Runs on the main thread after bindPhone reports success. It needs a logged-in user; without
	 * one it shows a toast and leaves the window open.
	 */
	public void updateUserPhone(String phoneCode, String phone) {
		if (TextUtils.isEmpty(phone)) {
			showInfo(AccountResources.StringIds.account_bind_phone_failure);
			return;
		}
		User loginUser = AccountManager.getInstance().getCurrentUser();
		if (loginUser == null) {
			Toast.makeText(context, context.getResources().getString(AccountResources.StringIds.account_edit_password_not_logged_in_error), Toast.LENGTH_LONG).show();
			return;
		}
		// The user object is changed in place, with hasPhone set to 1, before it is saved through
		// AccountDao and dispatched with the update action. Listeners therefore receive the
		// already-updated object.
		loginUser.phone = phone;
		loginUser.phoneCode = phoneCode;
		loginUser.hasPhone = 1;
		AccountDao.getInstance().updateUser(loginUser);
		AccountManager.getInstance().dispatchAction("cn.zenteno.action.ACTION_UPDATE_USER_INFO", loginUser);
		showInfo(AccountResources.StringIds.account_bind_phone_success);
		dismiss();
	}
	
	public void showInfo(int id) {
		Toast.makeText(context, context.getResources().getString(id), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Stores the manager for the phone code picker; showWorldPhoneCodeFragment does nothing until
	 * this has run.
	 */
	public void show(View parent, FragmentManager manager) {
		this.manager = manager;
		this.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	@Override
	public void onPhoneCodeSelect(String phoneCode) {
		// Callback from WorldPhoneCodeFragment. The click handlers read the chosen code back from
		// tv_phone_code.
		tv_phone_code.setText(phoneCode);
	}
	private void showWorldPhoneCodeFragment() {
		if (manager != null) {
			FragmentTransaction transaction = manager.beginTransaction();
			// The picker fragment is created once per window, with this window as its listener,
			// and reused on later clicks.
			if (worldPhoneCodeFragment == null) {
				worldPhoneCodeFragment =  WorldPhoneCodeFragment.newInstance(this); 
			}
			worldPhoneCodeFragment.show(transaction, null);
		}
	}
	
	/**
	 * Background half of the window. Methods queue work with AppContainer.runInBackground, and
	 * once get() returns a non-null window they post UI calls with AppContainer.postToMain. When
	 * get() returns null, no UI call is posted.
	 */
	private static final class BindPhoneController extends WeakHolder<BindPhoneWindow> {
		private UserApi userApi = new UserApi();

		public BindPhoneController(BindPhoneWindow object) {
			super(object);
		}

		public void validateAndSendCode(final String phoneCode, final String phone, final int sendType) {
			AppContainer.runInBackground(new Runnable() {
				@Override
				public void run() {
					final ApiResponse response = userApi.validatePhone(phoneCode, phone);
					final BindPhoneWindow popupWindow = get();
					if (popupWindow != null) {
						String status = response.getData().getString("status");
						// an empty status or status "26" means the phone number was rejected
						if (TextUtils.isEmpty(status) || TextUtils.equals(status, "26")) {
							AppContainer.postToMain(new Runnable() {
								@Override
								public void run() {
									popupWindow.showInfo(AccountResources.StringIds.account_error_info_phone);
								}
							});
						}else{
							AppContainer.postToMain(new Runnable() {
								@Override
								public void run() {
									popupWindow.validatePhoneSuccess(phoneCode, phone, sendType);
								}
							});
						}
					}
					
				}
			});
		}
		
		/**
		 * The response from sendCaptcha is discarded.
		 */
		public void sendCaptcha(final String phoneCode, final String phone, final int sendType) {
			AppContainer.runInBackground(new Runnable() {
				@Override
				public void run() {
					userApi.sendCaptcha(phoneCode, phone, sendType);
				}
			});
		}
		
		public void validateAndBindPhone(final String phoneCode, final String phone, final String captcha) {
			AppContainer.runInBackground(new Runnable() {
				@Override
				public void run() {
					// Validates the number again right before binding, using the same status rule
					// as validateAndSendCode.
					final ApiResponse validateResponse = userApi.validatePhone(phoneCode, phone);
					final BindPhoneWindow popupWindow = get();
					if (popupWindow != null) {
						String status = validateResponse.getData().getString("status");
						if (TextUtils.isEmpty(status) || TextUtils.equals(status, "26")) {
							AppContainer.postToMain(new Runnable() {
								@Override
								public void run() {
									popupWindow.showInfo(AccountResources.StringIds.account_error_info_phone);
								}
							});
						}else{
							// bindPhone runs on the same background thread after validation, so
							// the two calls happen in order. Only isOk decides between the success
							// and failure messages.
							ApiResponse bindResponse = userApi.bindPhone(phoneCode, phone, captcha);
							if (bindResponse.isOk()) {
								AppContainer.postToMain(new Runnable() {
									@Override
									public void run() {
										popupWindow.updateUserPhone(phoneCode, phone);
									}
								});
							} else {
								
								AppContainer.postToMain(new Runnable() {
									@Override
									public void run() {
										popupWindow.showInfo(AccountResources.StringIds.account_bind_phone_failure);
									}
								});
							}
						}
					}
				}
			});
		}
		
	}
}

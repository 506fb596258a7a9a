/*
 * Runs phone login with an SMS or voice verification code, and also Weibo and WeChat login through
 * the social share SDK. A shared text watcher enables the login button only when both fields are
 * valid. Each click first checks the network, then passes the country code, phone number and code
 * to LoginPresenter. visiblePhoneSuccess and initUser are public entry points for results. The
 * first starts a Timer that posts the seconds left each second to the main-thread handler; the
 * second dispatches the login action and closes the screen.
 */
package com.zenteno.account.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zenteno.account.AccountResources;
import com.zenteno.account.data.User;
import com.zenteno.account.session.AccountManager;
import com.zenteno.account.presenter.LoginPresenter;
import com.zenteno.account.window.PopupWindowManager;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.KeyboardUtils;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.library.fragment.WorldPhoneCodeFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements View.OnClickListener, WorldPhoneCodeFragment.OnPhoneCodeSelectListener {
  private TextView tv_phone_code;
  private TextView tv_register_protocol;
  private TextView tv_send_verification;
  private TextView tv_send_voice_verification;
  private EditText et_phone;
  private EditText et_verification;
  private TextView btn_login;
  private UMShareAPI mShareAPI;

  /**
   * Created on the first tap of the country code and reused after that, so every tap shows the
   * same dialog instance.
   */
  WorldPhoneCodeFragment worldPhoneCodeFragment;

  /**
   * Request code used to start the password-login screen. Any result that comes back under it
   * makes this screen finish too. LoginMailActivity also passes this value as its result code.
   */
  public final static int REQUEST_CODE = 10086;

  /**
   * 语音短信验证码可见时间 默认:45s
   */
  public static final int VOICE_VERIFICATION_VISIBLE_TIME = 45;

  /**
   * 验证码长度
   */
  public static final int VERIFICATION_LENGHT = 4;

  /**
   * WEIBO_CODE and WEIXIN_CODE are channel values for loginByCode. TEXT_ and
   * VOICE_VERIFICATION_CODE are code types for checkPhone and sendCode. WEIBO_CODE and
   * VOICE_VERIFICATION_CODE share the value 2, but they never go through the same call.
   */
  public static final int WEIBO_CODE = 2, WEIXIN_CODE = 4, TEXT_VERIFICATION_CODE = 1, VOICE_VERIFICATION_CODE = 2;

  /**
   * 验证码倒计时秒数
   */
  public static final int COUNT_DOWN_SECOND = 60;

  LoginPresenter loginController;

  /**
   * 处理验证码发送倒计时
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what <= 0) {
        tv_send_verification.setTextAppearance(LoginActivity.this, AccountResources.StyleIds.account_style_count_down_second_default);
        tv_send_verification.setText(getResources().getString(AccountResources.StringIds.account_re_send_verification));
        tv_send_verification.setClickable(true);
      } else {
        tv_send_verification.setTextAppearance(LoginActivity.this, AccountResources.StyleIds.account_style_count_down_second);
        tv_send_verification.setText(getResources().getString(AccountResources.StringIds.account_count_down_second, msg.what));
        if (msg.what <= VOICE_VERIFICATION_VISIBLE_TIME) {
          tv_send_voice_verification.setVisibility(View.VISIBLE);
        }
      }
    }
  };
  /**
   * Voice-verification popup, kept so that onDestroy can dismiss it if it is still showing.
   */
  PopupWindow popupWindow;

  /**
   * Countdown timer for the text verification code, kept so that onDestroy can cancel it.
   */
  Timer timer;


  public static final int NO_HAS_CODE = 0;
  public static final int HAS_CODE = 1;

  /**
   * Attached to both input fields, so any edit re-checks the pair. The button is first disabled
   * and greyed. It is enabled only when the phone is non-empty and differs from the hint text, and
   * the code is exactly VERIFICATION_LENGHT characters. For example, "123" keeps it disabled and
   * "1234" enables it.
   */
  private TextWatcher textWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      btn_login.setClickable(false);
      btn_login.setTextColor(getResources().getColor(AccountResources.ColorIds.account_text_btn_click_unable));
      btn_login.setBackgroundColor(getResources().getColor(AccountResources.ColorIds.account_bg_btn_click_unable));

      if (!TextUtils.isEmpty(et_phone.getText().toString()) && !TextUtils.equals(et_phone.getText().toString(), getResources().getString(AccountResources.StringIds.account_input_phone_hint))
              && !TextUtils.isEmpty(et_verification.getText().toString()) && et_verification.getText().toString().length() == VERIFICATION_LENGHT) {
        btn_login.setClickable(true);
        btn_login.setTextColor(getResources().getColor(AccountResources.ColorIds.account_text_btn_click_able));
        btn_login.setBackgroundColor(getResources().getColor(AccountResources.ColorIds.account_bg_btn_click_able));
      }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(AccountResources.LayoutIds.account_activity_login);

    // The presenter and the share API are created before any listener is attached, so click
    // handlers never see them as null.
    loginController = new LoginPresenter(this);
    mShareAPI = UMShareAPI.get(this);

    btn_login = (TextView) findViewById(AccountResources.ViewIds.btn_login);
    btn_login.setClickable(false);
    tv_phone_code = (TextView) findViewById(AccountResources.ViewIds.tv_phone_code);

    et_phone = (EditText) findViewById(AccountResources.ViewIds.et_phone);
    et_verification = (EditText) findViewById(AccountResources.ViewIds.et_verification);

    tv_send_verification = (TextView) findViewById(AccountResources.ViewIds.tv_send_verification);
    tv_register_protocol = (TextView) findViewById(AccountResources.ViewIds.tv_register_protocol);
    tv_send_voice_verification = (TextView) findViewById(AccountResources.ViewIds.tv_send_voice_verification);
    // Stays hidden until the countdown handler reveals it.
    tv_send_voice_verification.setVisibility(View.GONE);

    et_phone.addTextChangedListener(textWatcher);
    et_verification.addTextChangedListener(textWatcher);

    tv_phone_code.setOnClickListener(this);
    tv_send_verification.setOnClickListener(this);
    tv_send_voice_verification.setOnClickListener(this);
    findViewById(AccountResources.ViewIds.iv_login_use_password).setOnClickListener(this);
    findViewById(AccountResources.ViewIds.iv_back).setOnClickListener(this);
    findViewById(AccountResources.ViewIds.btn_login).setOnClickListener(this);
    findViewById(AccountResources.ViewIds.iv_login_channel_weibo).setOnClickListener(this);
    findViewById(AccountResources.ViewIds.iv_login_channel_weixin).setOnClickListener(this);

    //手机号注册协议
    SpannableString spanString = new SpannableString(getResources().getString(AccountResources.StringIds.account_protocol_message));
    // The whole protocol message is one clickable span that opens the privacy page with
    // ACTION_VIEW. The underline covers only indices 1 to length-1, so the first and last
    // characters are not underlined. For a 10-character message, indices 1 through 8 are
    // underlined.
    ClickableSpan span = new ClickableSpan() {
      @Override
      public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Removes the default link underline, so only the UnderlineSpan range shows one, and
        // applies the protocol color.
        ds.setUnderlineText(false);
        ds.setColor(getResources().getColor(AccountResources.ColorIds.account_protocol));
      }

      @Override
      public void onClick(View widget) {
        String url = "http://www.site.example/app/privacy";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
      }
    };
    spanString.setSpan(span, 0, getResources().getString(AccountResources.StringIds.account_protocol_message).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spanString.setSpan(new UnderlineSpan(), 1, getResources().getString(AccountResources.StringIds.account_protocol_message).length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // A transparent highlight hides the tap flash. append keeps any text already in the view.
    // LinkMovementMethod is needed for the ClickableSpan to receive taps.
    tv_register_protocol.setHighlightColor(Color.TRANSPARENT);
    tv_register_protocol.append(spanString);
    tv_register_protocol.setMovementMethod(LinkMovementMethod.getInstance());
  }

  /**
   * A null user means the code login failed, and only a toast is shown. Otherwise the user is
   * dispatched with the login action through AccountManager and the screen closes.
   */
  public void initUser(User user) {
    if (user == null) {
      visibleVerificationError(true);
    } else {
      AccountManager.getInstance().dispatchAction("cn.zenteno.action.ACTION_LOGIN", user);
      finish();
    }
  }

  @Override
  public void onClick(View v) {
    // Every click is reported to the monitoring dispatcher, with the view as its only argument,
    // before any branch runs.
    List<Object> list = new ArrayList<>();
    list.add(v);
    MobileDispatcher.monitorListener(list, "com/zenteno/account/activity/LoginActivity", "onClick",
            "onClick(Landroid/view/View;)V");
    if (v.getId() == AccountResources.ViewIds.tv_phone_code) {
      showWorldPhoneCodeFragment();
    } else if (v.getId() == AccountResources.ViewIds.iv_login_use_password) {
     startActivityForResult(new Intent(this, LoginPasswordActivity.class), REQUEST_CODE);
    } else if (v.getId() == AccountResources.ViewIds.iv_back) {
      finish();
    } else if (v.getId() == AccountResources.ViewIds.tv_send_voice_verification) {
      //get verification by voice
      if(!SystemInfo.isNetworkConnected()) {
        Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_error_info_not_network), Toast.LENGTH_SHORT).show();
      } else {
        String phone = et_phone.getText().toString();
        String countCode = tv_phone_code.getText().toString();
        // The voice and text branches both ask the presenter to check the phone first. An empty
        // phone or country code goes to visiblePhoneSuccess with nulls, which only shows the
        // invalid-phone toast.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(countCode)) {
          loginController.checkPhone(countCode, phone, VOICE_VERIFICATION_CODE);
        } else {
          visiblePhoneSuccess(null, null, 0);
        }
      }
    } else if (v.getId() == AccountResources.ViewIds.tv_send_verification) {
      //get msg verification
      if(!SystemInfo.isNetworkConnected()) {
        Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_error_info_not_network), Toast.LENGTH_SHORT).show();
      } else {
        String phone = et_phone.getText().toString();
        String countCode = tv_phone_code.getText().toString();
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(countCode)) {
          loginController.checkPhone(countCode, phone, TEXT_VERIFICATION_CODE);
        } else {
          visiblePhoneSuccess(null, null, 0);
        }
      }
    } else if (v.getId() == AccountResources.ViewIds.btn_login) {
      //login btn
      if (btn_login.isClickable()) {
        // Runs only while the watcher keeps the button clickable. An empty code here shows the
        // verification error instead of calling the presenter.
        if(!SystemInfo.isNetworkConnected()) {
          Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_error_info_not_network), Toast.LENGTH_SHORT).show();
        } else {
          String phone = et_phone.getText().toString();
          String countCode = tv_phone_code.getText().toString();
          if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(countCode)) {
            String verification = et_verification.getText().toString();
            if (TextUtils.isEmpty(verification)) {
              visibleVerificationError(true);
            } else {
              loginController.loginByPhone(countCode, phone, verification);
            }
          } else {
            visiblePhoneSuccess(null, null, 0);
          }
        }
      }
    } else if (v.getId() == AccountResources.ViewIds.iv_login_channel_weibo) {
      //weibo login
      if(!SystemInfo.isNetworkConnected()) {
        Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_error_info_not_network), Toast.LENGTH_SHORT).show();
      } else {
        // Weibo and WeChat logins both pass the same network check and then go through
        // getUserInfo.
        getUserInfo(SHARE_MEDIA.SINA);
      }
    } else if (v.getId() == AccountResources.ViewIds.iv_login_channel_weixin) {
      //weixin login
      if(!SystemInfo.isNetworkConnected()) {
        Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_error_info_not_network), Toast.LENGTH_SHORT).show();
      } else {
        getUserInfo(SHARE_MEDIA.WEIXIN);
      }
    }
  }

  /**
   * Uses a new transaction on each call. The fragment is given this activity as its listener, so a
   * selection ends up in onPhoneCodeSelect.
   */
  private void showWorldPhoneCodeFragment(){
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    if(worldPhoneCodeFragment == null){
      worldPhoneCodeFragment = WorldPhoneCodeFragment.newInstance(this);
    }
    worldPhoneCodeFragment.show(transaction, null);
  }

  @Override
  public void onPhoneCodeSelect(String code) {
    // The chosen code becomes the countCode read by every later check and login call.
    tv_phone_code.setText(code);
  }

  /**
   * With both values present, it moves focus to the code field. For text codes it starts the
   * 60-second countdown; for any other type it hides the keyboard and shows the voice popup. In
   * both cases it then asks the presenter to send the code. Missing values only show the
   * invalid-phone toast.
   */
  public void visiblePhoneSuccess(String phoneNum, String countCode, int ifRegular) {
    if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(countCode)) {
      et_verification.requestFocus();
      if (ifRegular == TEXT_VERIFICATION_CODE) {
        // Resending stays disabled until the handler makes the text clickable again at 0.
        tv_send_verification.setClickable(false);
        if (timer != null) {
          timer.cancel();
        }
        timer = new Timer();
        // Fires after 1 ms and then every second, posting time before it decrements. Messages
        // carry 60, 59, ... 0; after posting 0, time becomes -1 and the task cancels itself. That
        // is 61 messages over about 60 seconds. Each call starts a new Timer with its own counter.
        timer.schedule(new TimerTask() {
          int time = COUNT_DOWN_SECOND;

          @Override
          public void run() {
            Message msg = new Message();
            msg.what = time--;
            handler.sendMessage(msg);
            if (time < 0) {
              cancel();
            }
          }
        }, 1, 1000);
      } else {
        KeyboardUtils.hideKeyboard(getWindow().getDecorView());
        popupWindow = PopupWindowManager.getInstance().showVoiceVerification(this);
      }
      loginController.sendCode(phoneNum, countCode, ifRegular);
    } else {
      Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_error_info_phone), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Shows the verification-code error toast only when show is true; false does nothing.
   */
  public void visibleVerificationError(boolean show) {
    if (show) {
      Toast.makeText(this, getResources().getString(AccountResources.StringIds.account_error_info_verification_code), Toast.LENGTH_SHORT).show();
    }
  }

  @Override public int getStatusBarColor() {
    return 0;
  }

  @Override public boolean isStatusBarTransparent() {
    return false;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every result is forwarded to the share SDK so that social authorization callbacks can
    // complete. A result for the password screen's request code then closes this screen, whatever
    // its result code.
    mShareAPI.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_CODE) {
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Dismisses the country picker and the voice popup only if they are still showing, so neither
    // outlives the activity.
    if(worldPhoneCodeFragment != null && worldPhoneCodeFragment.isVisible()){
      worldPhoneCodeFragment.dismiss();
    }

    //发送验证码弹层
    if (popupWindow != null && popupWindow.isShowing()) {
      popupWindow.dismiss();
    }

    if (timer != null) {
      timer.cancel();
    }
    handler.removeCallbacksAndMessages(null);
  }

  /**
   * Fetches the platform profile. On success, the platform's id and avatar entries are copied into
   * shared openId and logo keys. Weibo uses id and avatar_hd; WeChat uses openid and iconurl. The
   * whole map is then sent as JSON with that platform's channel code. A null map only shows the
   * completion toast. Errors and cancellation only show a toast.
   */
  private void getUserInfo(final SHARE_MEDIA share_media) {
    mShareAPI.getPlatformInfo(this, share_media, new UMAuthListener() {
      @Override
      public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        Toast.makeText(LoginActivity.this, "授权完成", Toast.LENGTH_SHORT).show();
        if (map != null) {
          if (SHARE_MEDIA.SINA == share_media) {
            map.put("openId", map.get("id"));
            map.put("logo", map.get("avatar_hd"));
            loginController.loginByCode(JSON.toJSONString(map), WEIBO_CODE);
          } else if (SHARE_MEDIA.WEIXIN == share_media) {
            map.put("openId", map.get("openid"));
            map.put("logo", map.get("iconurl"));
            loginController.loginByCode(JSON.toJSONString(map), WEIXIN_CODE);
          }
        }
      }

      @Override
      public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onCancel(SHARE_MEDIA share_media, int i) {
        Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
      }
    });
  }
}

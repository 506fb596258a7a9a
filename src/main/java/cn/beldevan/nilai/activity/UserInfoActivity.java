/*
 * Hosts the login and registration fragments in R.id.center_frame, starting with a
 * RegisterFragment. Each fragment gets userinfoHandler and sends it messages to swap to the other
 * fragment, with an animation and a back-stack entry, or to finish the activity. handle() forwards
 * network results by tag to the fragment instance last created for that tag.
 */
package cn.beldevan.nilai.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.fragment.LoginFragment;
import cn.beldevan.nilai.fragment.RegisterFragment;
import cn.beldevan.nilai.utils.Constants;

/**
 *用户信息中心
 */
public class UserInfoActivity extends BaseFragmentActivity{
	static final String TAG = "UserInfoActivity";
	/**
	 * Set in refreshDefault; both the handler and process go through it, so refreshDefault must
	 * run before either.
	 */
	UserInfoActivity userInfoActivity;
	private LoginFragment loginFragment = null;
	private RegisterFragment registerFragment = null;
	FragmentManager fragmentManager ;
	/**
	 * Reused for every swap; each case begins a fresh transaction before committing it.
	 */
	FragmentTransaction t ;

	/**
     * The handler handles messages from other Handler or Activity
     */
	public final Handler userinfoHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Switch Fragment
			  
			case Constants.MSG_FRAGMENT_ANIMREPLACE_EMAILREGISTERFRAGMENT: 
				t = userInfoActivity.getSupportFragmentManager().beginTransaction();
				t.setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit);  
				registerFragment = new RegisterFragment(userinfoHandler);
				t.replace(R.id.center_frame, registerFragment);
				// Each swap adds a back-stack entry, although the back key below finishes the
				// activity instead of popping these entries.
				t.addToBackStack(null);
				t.commit();
				break;
				
			case Constants.MSG_FRAGMENT_ANIMREPLACE_LOGINFRAGMENT:
				t = userInfoActivity.getSupportFragmentManager().beginTransaction();
				t.setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit);  
				loginFragment = new LoginFragment(userinfoHandler);
				t.replace(R.id.center_frame, loginFragment);
				t.addToBackStack(null);
				t.commit();
				break;
			case Constants.MSG_MINEACTIVITY_FINISH:
				userInfoActivity.finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void refreshDefault() {
		userInfoActivity = this;
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_userinfo);
		
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void getData() {
		
	}

	@Override
	protected void process() {
		// The first fragment is added without a back-stack entry.
		t = userInfoActivity.getSupportFragmentManager().beginTransaction();
		registerFragment = new RegisterFragment(userinfoHandler);
        t.replace(R.id.center_frame, registerFragment);
        t.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "UserInfoActivity onKeyDown");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the down action finishes the activity; the up action falls through to the
			// superclass.
			if(event.getAction()==KeyEvent.ACTION_DOWN){
				UserInfoActivity.this.finish();
				return true;
			}
			break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 处理消息集中发送至Fragment
	 * @param tag
	 * @param object
	 */
	public void handle(int tag,Object object){
		switch (tag) {
		case Constants.NET_REGISTER:
			registerFragment.handle(tag, object);
			break;
		case Constants.NET_LOGIN:
			// loginFragment is assigned only by the login message case, so a NET_LOGIN result
			// needs that screen to have been shown first.
			loginFragment.handle(tag, object);
			break;

		default:
			break;
		}
	}

}

/*
 * Lazily created singleton that builds and shows two popups: a full-screen voice verification
 * notice and the BindPhoneWindow. Neither method keeps a reference to the popup it shows.
 */
package com.zenteno.account.window;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zenteno.account.AccountResources;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowManager {
	
	private static PopupWindowManager instance;
	
	/**
	 * Double-checked creation under the class lock; every later call returns the same instance.
	 */
	public static PopupWindowManager getInstance() {
		if (instance == null) {
			synchronized (PopupWindowManager.class) {
				if (instance == null) {
					instance = new PopupWindowManager();
				}
			}
		}
		return instance;
	}
	
	private PopupWindowManager() { }
	
	
	
	/**
	 * The popup fills the screen from the top of the activity's decor view, ignores outside
	 * touches and takes focus. tv_i_know dismisses it, and the window is returned so the caller
	 * can dismiss it as well.
	 */
	public PopupWindow showVoiceVerification(Activity activity) {
		View view = LayoutInflater.from(activity).inflate(AccountResources.Layouts.account_popup_voice_verification , null);
		final PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(view);
		popupWindow.setOutsideTouchable(false);
		view.findViewById(AccountResources.Ids.tv_i_know).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<Object>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/zenteno/account/window/PopupWindowManager$1", "onClick", "onClick(Landroid/view/View;)V");
				popupWindow.dismiss();
			}
		});
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
		return popupWindow;
	}

	public void showBindPhone(View parent, FragmentManager manager) {
		BindPhoneWindow popupWindow = new BindPhoneWindow(parent.getContext());
		// ADJUST_RESIZE lets the soft keyboard resize the popup instead of covering its input
		// fields. show then stores the manager so the phone code picker can open.
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.show(parent, manager);
	}
}

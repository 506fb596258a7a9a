/*
 * Click listener that reports every click to MobileDispatcher and then passes it to
 * onDebouncedClick, unless the same view was clicked within the last second; subclasses implement
 * onDebouncedClick.
 */
package cn.beldevan.nilai.listener;

import android.view.View;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class NoDoubleClickListener implements View.OnClickListener {

	private long lastClickTime = 0;
	private static final int DOUBLE_CLICK_INTERVAL = 1000;

	private View lastView;

	@Override
	public void onClick(View v) {
		List<Object> params=new ArrayList<>();
		params.add(v);
		MobileDispatcher.monitorListener(params,"cn/beldevan/nilai/listener/OnNoDoubleClickListener","onClick","onClick(Landroid/view/View;)V");
		final long currentClickTime = Calendar.getInstance().getTimeInMillis();
		// With the same view clicked at 0 ms and 1000 ms, the second click is dropped; at 1001 ms
		// it passes. A different view always passes.
		if (lastView == null || lastView != v || currentClickTime - lastClickTime > DOUBLE_CLICK_INTERVAL) {
			lastView = v;
			lastClickTime = currentClickTime;
			onDebouncedClick(v);
		}
	}

	public abstract void onDebouncedClick(View v);
}

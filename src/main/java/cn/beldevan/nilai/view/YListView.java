/*
 * The same pull-to-refresh list as XListView, with a listener type called IYListViewListener.
 */
package cn.beldevan.nilai.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新、加载更多的列表，回调为 IYListViewListener
 */
public class YListView extends XListView {

	public YListView(Context context) {
		super(context);
	}

	public YListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setYListViewListener(IYListViewListener listener) {
		// The listener is stored through XListView, so it receives the same onRefresh and
		// onLoadMore calls.
		setXListViewListener(listener);
	}

	public interface IYListViewListener extends IXListViewListener {
	}
}

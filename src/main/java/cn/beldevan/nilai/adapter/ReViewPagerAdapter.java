/*
 * Pages through a fixed list of views built by the caller; each page is the view itself, added
 * when shown and removed when destroyed.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页：每页一个已创建好的view
 */
public class ReViewPagerAdapter extends PagerAdapter {

	private List<View> views;
	private Context context;

	public ReViewPagerAdapter(List<View> views, Context context) {
		this.views = views;
		this.context = context;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view instance is reused each time its page is shown, so it must have been
		// removed from its previous parent first.
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

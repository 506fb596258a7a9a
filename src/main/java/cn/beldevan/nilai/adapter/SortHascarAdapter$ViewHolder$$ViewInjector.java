/*
 * Binds the two views of a SortHascarAdapter.ViewHolder when the holder's constructor calls
 * ButterKnife.inject. inject finds each view by resource id in the source view and stores it,
 * cast, in the holder's field. reset sets both fields back to null.
 */
package cn.beldevan.nilai.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;

public class SortHascarAdapter$ViewHolder$$ViewInjector<T extends cn.beldevan.nilai.adapter.SortHascarAdapter.ViewHolder> implements ButterKnife.Injector<T>{

	@Override
	public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView throws if the id is missing from the layout; the quoted string names
		// the field in that error.
		view = finder.findRequiredView(source, R.id.tv_sortguidegrid_name, "field 'tv_sortguidegrid_name'");
		target.tv_sortguidegrid_name = finder.castView(view, R.id.tv_sortguidegrid_name, "field 'tv_sortguidegrid_name'");
		
		view = finder.findRequiredView(source, R.id.rl_sortguidegrid_frame, "field 'rl_sortguidegrid_frame'");
		target.rl_sortguidegrid_frame = finder.castView(view, R.id.rl_sortguidegrid_frame, "field 'rl_sortguidegrid_frame'");
	}

	@Override
	public void reset(T target) {
		target.tv_sortguidegrid_name = null;
		target.rl_sortguidegrid_frame = null;
	}
	
}

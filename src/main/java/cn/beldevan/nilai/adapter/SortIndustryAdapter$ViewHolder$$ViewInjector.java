/*
 * Binds the four views of a SortIndustryAdapter.ViewHolder when the holder's constructor calls
 * ButterKnife.inject. For each field, inject looks up the required view by resource id in the
 * source view and stores it, cast to the field's type, in the holder. reset sets all four fields
 * back to null.
 */
package cn.beldevan.nilai.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;

public class SortIndustryAdapter$ViewHolder$$ViewInjector<T extends cn.beldevan.nilai.adapter.SortIndustryAdapter.ViewHolder> implements ButterKnife.Injector<T>{

	@Override
	public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView throws if an id is missing from the inflated layout, and the quoted
		// string names the field in that error. castView then casts the found view to the field's
		// declared type.
		view = finder.findRequiredView(source, R.id.rl_sortindustry_frame, "field 'rl_sortindustry_frame'");
		target.rl_sortindustry_frame = finder.castView(view, R.id.rl_sortindustry_frame, "field 'rl_sortindustry_frame'");
		
		view = finder.findRequiredView(source, R.id.iv_sortindustry_select, "field 'iv_sortindustry_select'");
		target.iv_sortindustry_select = finder.castView(view, R.id.iv_sortindustry_select, "field 'iv_sortindustry_select'");
		
		view = finder.findRequiredView(source, R.id.tv_sortindustry_name, "field 'tv_sortindustry_name'");
		target.tv_sortindustry_name = finder.castView(view, R.id.tv_sortindustry_name, "field 'tv_sortindustry_name'");
		
		view = finder.findRequiredView(source, R.id.iv_sortindustry_icon, "field 'iv_sortindustry_icon'");
		target.iv_sortindustry_icon = finder.castView(view, R.id.iv_sortindustry_icon, "field 'iv_sortindustry_icon'");
	}

	@Override
	public void reset(T target) {
		// Clearing every reference lets the holder stop pointing at views.
		target.rl_sortindustry_frame = null;
		target.iv_sortindustry_select = null;
		target.tv_sortindustry_name = null;
		target.iv_sortindustry_icon = null;
	}
	
}

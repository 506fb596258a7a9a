/*
 * Fills the two SortGenderAdapter.ViewHolder fields from a row view and clears them again. inject
 * looks up each id with findRequiredView, which fails with the field's name if the view is absent,
 * then casts the view to the field's type. reset nulls both fields so the holder drops its view
 * references.
 */
package cn.beldevan.nilai.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;

public class SortGenderAdapter$ViewHolder$$ViewInjector<T extends SortGenderAdapter.ViewHolder>
        implements ButterKnife.Injector<T> {

    public void inject(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        view = finder.findRequiredView(source, R.id.rl_sortguidegrid_frame, "field 'rl_sortguidegrid_frame'");
        target.rl_sortguidegrid_frame = finder.castView(view, R.id.rl_sortguidegrid_frame, "field 'rl_sortguidegrid_frame'");
        view = finder.findRequiredView(source, R.id.tv_sortguidegrid_name, "field 'tv_sortguidegrid_name'");
        target.tv_sortguidegrid_name = finder.castView(view, R.id.tv_sortguidegrid_name, "field 'tv_sortguidegrid_name'");
    }


    public void reset(T target) {
        target.rl_sortguidegrid_frame = null;
        target.tv_sortguidegrid_name = null;
    }
}

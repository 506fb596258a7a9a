/*
 * Fills the two view fields of a SortTypeAdapter.ViewHolder from a source view by resource id,
 * casting each to its field's type, and reset sets both fields back to null.
 */
package cn.beldevan.nilai.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;

public class SortTypeAdapter$ViewHolder$$ViewInjector<T extends SortTypeAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup: a missing id is reported using the quoted field name rather than leaving
    // the field null.
    view = (View) finder.findRequiredView(source, R.id.tv_sortguidegrid_name, "field 'tv_sortguidegrid_name'");
    target.tv_sortguidegrid_name = (TextView) finder.castView(view, R.id.tv_sortguidegrid_name, "field 'tv_sortguidegrid_name'");
    view = (View) finder.findRequiredView(source, R.id.rl_sortguidegrid_frame, "field 'rl_sortguidegrid_frame'");
    target.rl_sortguidegrid_frame = (RelativeLayout) finder.castView(view, R.id.rl_sortguidegrid_frame, "field 'rl_sortguidegrid_frame'");
  }

  @Override public void reset(T target) {
    target.tv_sortguidegrid_name = null;
    target.rl_sortguidegrid_frame = null;
  }
}

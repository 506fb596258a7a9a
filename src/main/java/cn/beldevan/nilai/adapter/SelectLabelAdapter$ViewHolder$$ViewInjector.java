/*
 * Fills the two view fields of a SelectLabelAdapter.ViewHolder from an item layout: inject finds
 * each view by its id in the source, failing if it is absent, and casts it into the matching
 * field.
 */
package cn.beldevan.nilai.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;

public class SelectLabelAdapter$ViewHolder$$ViewInjector<T extends SelectLabelAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_selectlabelgrid_name, "field 'tv_selectlabelgrid_name'");
    target.tv_selectlabelgrid_name = finder.castView(view, R.id.tv_selectlabelgrid_name, "field 'tv_selectlabelgrid_name'");
    view = finder.findRequiredView(source, R.id.rl_selectlabelgrid_frame, "field 'rl_selectlabelgrid_frame'");
    target.rl_selectlabelgrid_frame = finder.castView(view, R.id.rl_selectlabelgrid_frame, "field 'rl_selectlabelgrid_frame'");
  }

  /**
   * Drops both view references so the holder no longer keeps the layout's views.
   */
  @Override public void reset(T target) {
    target.tv_selectlabelgrid_name = null;
    target.rl_selectlabelgrid_frame = null;
  }
}

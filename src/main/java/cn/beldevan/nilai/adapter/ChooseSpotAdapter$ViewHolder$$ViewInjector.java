/*
 * Binds the three views of one ChooseSpotAdapter row into its ViewHolder, and clears them again.
 * inject finds each id under the row view with a required lookup, which throws with the quoted
 * field name if the id is absent. It then casts the view to the field's type. reset sets the same
 * three fields back to null, so the holder stops referencing the row's views.
 */
package cn.beldevan.nilai.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.view.ScrollGridView;

public class ChooseSpotAdapter$ViewHolder$$ViewInjector<T extends ChooseSpotAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridView_choosespot, "field 'gridView_choosespot'");
    target.gridView_choosespot = finder.castView(view, R.id.gridView_choosespot, "field 'gridView_choosespot'");
    view = finder.findRequiredView(source, R.id.tv_choosespot_name, "field 'tv_choosespot_name'");
    target.tv_choosespot_name = finder.castView(view, R.id.tv_choosespot_name, "field 'tv_choosespot_name'");
    view = finder.findRequiredView(source, R.id.ll_choosespot_frame, "field 'll_choosespot_frame'");
    target.ll_choosespot_frame = finder.castView(view, R.id.ll_choosespot_frame, "field 'll_choosespot_frame'");
  }

  @Override public void reset(T target) {
    target.gridView_choosespot = null;
    target.tv_choosespot_name = null;
    target.ll_choosespot_frame = null;
  }
}

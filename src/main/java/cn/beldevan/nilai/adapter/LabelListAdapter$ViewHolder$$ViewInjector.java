/*
 * Copies the two views of a LabelListAdapter row into its ViewHolder fields, and clears them
 * again. inject looks up each id in the source view and casts the result to the field's type.
 * reset sets both fields back to null, so the holder stops referring to the row's views.
 */
package cn.beldevan.nilai.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;

public class LabelListAdapter$ViewHolder$$ViewInjector<T extends cn.beldevan.nilai.adapter.LabelListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an error that names the field if the row layout has no view with
    // this id.
    view = finder.findRequiredView(source, R.id.tv_personallabel, "field 'tv_personallabel'");
    target.tv_personallabel = finder.castView(view, R.id.tv_personallabel, "field 'tv_personallabel'");
    view = finder.findRequiredView(source, R.id.rl_personallabel_frame, "field 'rl_personallabel_frame'");
    target.rl_personallabel_frame = finder.castView(view, R.id.rl_personallabel_frame, "field 'rl_personallabel_frame'");
  }

  @Override public void reset(T target) {
    target.tv_personallabel = null;
    target.rl_personallabel_frame = null;
  }
}

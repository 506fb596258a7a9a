/*
 * Fills the two view fields of a PersonalEditImageGridAdapter grid cell holder. inject finds each
 * view by id in the source, fails when either id is missing, and casts it to its field's type.
 * reset sets both fields back to null.
 */
package cn.beldevan.nilai.adapter;

import android.view.View;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;

public class PersonalEditImageGridAdapter$ViewHolder$$ViewInjector<T extends PersonalEditImageGridAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_personalimage_grid_frame, "field 'rl_personalimage_grid_frame'");
    target.rl_personalimage_grid_frame = finder.castView(view, R.id.rl_personalimage_grid_frame, "field 'rl_personalimage_grid_frame'");
    view = finder.findRequiredView(source, R.id.iv_personalimage_grid, "field 'iv_personalimage_grid'");
    target.iv_personalimage_grid = finder.castView(view, R.id.iv_personalimage_grid, "field 'iv_personalimage_grid'");
  }

  @Override public void reset(T target) {
    target.rl_personalimage_grid_frame = null;
    target.iv_personalimage_grid = null;
  }
}

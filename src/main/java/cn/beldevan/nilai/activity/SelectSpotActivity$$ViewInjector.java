/*
 * Binds the grid with id gridView_selectspot from the given source onto the activity's field of
 * that name, and reset nulls it; inject must run after the layout is set, since findRequiredView
 * throws when the id is absent.
 */
package cn.beldevan.nilai.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.view.ScrollGridView;

public class SelectSpotActivity$$ViewInjector<T extends cn.beldevan.nilai.activity.SelectSpotActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridView_selectspot, "field 'gridView_selectspot'");
    target.gridView_selectspot = finder.castView(view, R.id.gridView_selectspot, "field 'gridView_selectspot'");
  }

  @Override public void reset(T target) {
    target.gridView_selectspot = null;
  }
}

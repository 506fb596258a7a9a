/*
 * Binds the two no-data views of SpotMajorActivity: inject finds each view by id through the
 * ButterKnife finder, which requires it to exist, casts it and stores it in the activity field.
 * reset nulls both fields so the activity no longer holds the views.
 */
package cn.beldevan.nilai.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;

public class SpotMajorActivity$$ViewInjector<T extends cn.beldevan.nilai.activity.SpotMajorActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tv_spotmajor_nodata, "field 'tv_spotmajor_nodata'");
    target.tv_spotmajor_nodata = (TextView) finder.castView(view, R.id.tv_spotmajor_nodata, "field 'tv_spotmajor_nodata'");
    view = (View) finder.findRequiredView(source, R.id.rl_spotmajor_nodata, "field 'rl_spotmajor_nodata'");
    target.rl_spotmajor_nodata = (RelativeLayout) finder.castView(view, R.id.rl_spotmajor_nodata, "field 'rl_spotmajor_nodata'");
  }

  @Override public void reset(T target) {
    target.tv_spotmajor_nodata = null;
    target.rl_spotmajor_nodata = null;
  }
}

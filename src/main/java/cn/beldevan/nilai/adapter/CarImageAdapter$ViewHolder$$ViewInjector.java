/*
 * Fills and clears the two view fields of the adapter's ViewHolder. inject finds each required
 * view by id inside the source view and casts it to the field's type. reset sets both fields back
 * to null so the holder no longer holds the views.
 */
package cn.beldevan.nilai.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.view.RoundImageView2;

public class CarImageAdapter$ViewHolder$$ViewInjector<T extends CarImageAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The string names the field in the error that findRequiredView raises when no view with this
    // id exists.
    view = finder.findRequiredView(source, R.id.rl_carimage_frame, "field 'rl_carimage_frame'");
    target.rl_carimage_frame = finder.castView(view, R.id.rl_carimage_frame, "field 'rl_carimage_frame'");
    view = finder.findRequiredView(source, R.id.iv_carimage_thumbnail, "field 'iv_carimage_thumbnail'");
    target.iv_carimage_thumbnail = finder.castView(view, R.id.iv_carimage_thumbnail, "field 'iv_carimage_thumbnail'");
  }

  @Override public void reset(T target) {
    target.rl_carimage_frame = null;
    target.iv_carimage_thumbnail = null;
  }
}

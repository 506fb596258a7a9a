/*
 * Binds the four view fields of PriceRatioAdapter.ViewHolder by resource id. inject looks up each
 * required view in source through the finder and casts it to the field's type, and reset sets the
 * same fields back to null.
 */
package cn.beldevan.nilai.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;

public class PriceRatioAdapter$ViewHolder$$ViewInjector<T extends cn.beldevan.nilai.adapter.PriceRatioAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source, and the description string names
    // the field in that error.
    view = (View) finder.findRequiredView(source, R.id.rl_priceratio_content, "field 'rl_priceratio_content'");
    target.rl_priceratio_content = (RelativeLayout) finder.castView(view, R.id.rl_priceratio_content, "field 'rl_priceratio_content'");
    view = (View) finder.findRequiredView(source, R.id.tv_priceratio_content, "field 'tv_priceratio_content'");
    target.tv_priceratio_content = (TextView) finder.castView(view, R.id.tv_priceratio_content, "field 'tv_priceratio_content'");
    view = (View) finder.findRequiredView(source, R.id.rb_priceratio, "field 'rb_priceratio'");
    target.rb_priceratio = (RadioButton) finder.castView(view, R.id.rb_priceratio, "field 'rb_priceratio'");
    view = (View) finder.findRequiredView(source, R.id.ll_priceratio_frame, "field 'll_priceratio_frame'");
    target.ll_priceratio_frame = (LinearLayout) finder.castView(view, R.id.ll_priceratio_frame, "field 'll_priceratio_frame'");
  }

  /**
   * Clearing the fields drops the holder's references to the row's views.
   */
  @Override public void reset(T target) {
    target.rl_priceratio_content = null;
    target.tv_priceratio_content = null;
    target.rb_priceratio = null;
    target.ll_priceratio_frame = null;
  }
}

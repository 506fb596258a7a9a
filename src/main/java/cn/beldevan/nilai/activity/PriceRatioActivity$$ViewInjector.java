/*
 * Binds the price ratio screen's views into a PriceRatioActivity through ButterKnife. inject looks
 * up each view by its resource id in the given source and casts it into the matching field of the
 * target. For the two clickable views it also attaches click listeners that call the target's
 * methods of the same name. reset clears those fields again.
 */
package cn.beldevan.nilai.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.view.ScrollListView;

public class PriceRatioActivity$$ViewInjector<T extends PriceRatioActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout without one of these ids fails inject instead of
    // leaving the field null; the description string is the label reported in that failure.
    view = finder.findRequiredView(source, R.id.tv_priceratio_confirm, "field 'tv_priceratio_confirm' and method 'tv_priceratio_confirm'");
    target.tv_priceratio_confirm = finder.castView(view, R.id.tv_priceratio_confirm, "field 'tv_priceratio_confirm'");
    // DebouncingOnClickListener hands clicks to doClick, which calls the activity's confirm
    // handler; rl_priceratio_price below is wired the same way.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.tv_priceratio_confirm();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_priceratio_actualprice, "field 'tv_priceratio_actualprice'");
    target.tv_priceratio_actualprice = finder.castView(view, R.id.tv_priceratio_actualprice, "field 'tv_priceratio_actualprice'");
    view = finder.findRequiredView(source, R.id.mylist, "field 'mylist'");
    target.mylist = finder.castView(view, R.id.mylist, "field 'mylist'");
    view = finder.findRequiredView(source, R.id.rl_priceratio_price, "field 'rl_priceratio_price' and method 'rl_priceratio_price'");
    target.rl_priceratio_price = finder.castView(view, R.id.rl_priceratio_price, "field 'rl_priceratio_price'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.rl_priceratio_price();
        }
      });
    view = finder.findRequiredView(source, R.id.et_priceratio_price, "field 'et_priceratio_price'");
    target.et_priceratio_price = finder.castView(view, R.id.et_priceratio_price, "field 'et_priceratio_price'");
  }

  /**
   * Drops the view references set by inject; listeners already attached to the views are left in
   * place.
   */
  @Override public void reset(T target) {
    target.tv_priceratio_confirm = null;
    target.tv_priceratio_actualprice = null;
    target.mylist = null;
    target.rl_priceratio_price = null;
    target.et_priceratio_price = null;
  }
}

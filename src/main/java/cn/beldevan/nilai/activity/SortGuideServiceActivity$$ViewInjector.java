/*
 * Binds the sort-guide-service screen's views to the activity's fields and wires two click
 * handlers. inject looks up each required view by id in source, casts it to the field's type and
 * stores it on target. For the price button and the spot-name row it also installs a listener that
 * calls the target's method of the same name. reset clears every field that inject set, so the
 * fields are only usable between the two calls.
 */
package cn.beldevan.nilai.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.view.ScrollGridView;

import com.edmodo.rangebar.RangeBar;

public class SortGuideServiceActivity$$ViewInjector<T extends SortGuideServiceActivity> implements ButterKnife.Injector<T> {
  /* (non-Javadoc)
   * @see butterknife.ButterKnife.Injector#inject(butterknife.ButterKnife.Finder, java.lang.Object, java.lang.Object)
   */
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // One variable is reused for every lookup, so each setOnClickListener call must stay directly
    // after its own lookup while the variable still holds that view.
    View view;
    view = finder.findRequiredView(source, R.id.rangebar_sortguideservice_price, "field 'rangebar_sortguideservice_price'");
    target.rangebar_sortguideservice_price = finder.castView(view, R.id.rangebar_sortguideservice_price, "field 'rangebar_sortguideservice_price'");
    // The description names both the field and the click method, and appears in the error
    // findRequiredView raises when the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.btn_sortguideservice, "field 'btn_sortguideservice' and method 'btn_sortguideservice'");
    target.btn_sortguideservice = finder.castView(view, R.id.btn_sortguideservice, "field 'btn_sortguideservice'");
    // DebouncingOnClickListener ignores clicks that follow too closely on one already being
    // handled, so a quick double tap reaches btn_sortguideservice once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.btn_sortguideservice();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_sortguideservice_leftprice, "field 'tv_sortguideservice_leftprice'");
    target.tv_sortguideservice_leftprice = finder.castView(view, R.id.tv_sortguideservice_leftprice, "field 'tv_sortguideservice_leftprice'");
    view = finder.findRequiredView(source, R.id.rl_sortguideservice_spotname, "field 'rl_sortguideservice_spotname' and method 'rl_sortguideservice_spotname'");
    target.rl_sortguideservice_spotname = finder.castView(view, R.id.rl_sortguideservice_spotname, "field 'rl_sortguideservice_spotname'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.rl_sortguideservice_spotname();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_sortguideservice_spotname, "field 'tv_sortguideservice_spotname'");
    target.tv_sortguideservice_spotname = finder.castView(view, R.id.tv_sortguideservice_spotname, "field 'tv_sortguideservice_spotname'");
    view = finder.findRequiredView(source, R.id.tv_sortguideservice_righttprice, "field 'tv_sortguideservice_righttprice'");
    target.tv_sortguideservice_righttprice = finder.castView(view, R.id.tv_sortguideservice_righttprice, "field 'tv_sortguideservice_righttprice'");
    view = finder.findRequiredView(source, R.id.gridView_sortguideservice_type, "field 'gridView_sortguideservice_type'");
    target.gridView_sortguideservice_type = finder.castView(view, R.id.gridView_sortguideservice_type, "field 'gridView_sortguideservice_type'");
  }

  /**
   * Only the fields are nulled; the click listeners set in inject stay attached to the views.
   */
  @Override public void reset(T target) {
    target.rangebar_sortguideservice_price = null;
    target.btn_sortguideservice = null;
    target.tv_sortguideservice_leftprice = null;
    target.rl_sortguideservice_spotname = null;
    target.tv_sortguideservice_spotname = null;
    target.tv_sortguideservice_righttprice = null;
    target.gridView_sortguideservice_type = null;
  }
}

/*
 * Binds the six widget fields of a QuickListAdapter row holder to views in an inflated row, and
 * clears them again. inject looks up each view by resource id through ButterKnife's Finder and
 * casts it to the field's widget type. reset sets the same six fields back to null. inject has to
 * run before the holder's fields are read, and the holder's constructor makes that call through
 * ButterKnife.inject.
 */
package cn.beldevan.nilai.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;

public class QuickListAdapter$ViewHolder$$ViewInjector<T extends QuickListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Each lookup is required: findRequiredView fails, with the quoted field description in its
   * message, if the row layout lacks the id, so an incomplete layout stops binding at the first
   * missing view.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_quicklist_remark, "field 'tv_quicklist_remark'");
    // castView checks the found view against the field's widget type and uses the same description
    // if the cast fails.
    target.tv_quicklist_remark = (TextView) finder.castView(view, R.id.tv_quicklist_remark, "field 'tv_quicklist_remark'");
    view = finder.findRequiredView(source, R.id.rl_quicklist_remark, "field 'rl_quicklist_remark'");
    target.rl_quicklist_remark = (RelativeLayout) finder.castView(view, R.id.rl_quicklist_remark, "field 'rl_quicklist_remark'");
    view = finder.findRequiredView(source, R.id.rb_quicklist_hascar, "field 'rb_quicklist_hascar'");
    target.rb_quicklist_hascar = (RadioButton) finder.castView(view, R.id.rb_quicklist_hascar, "field 'rb_quicklist_hascar'");
    view = finder.findRequiredView(source, R.id.tv_quicklist_addremark, "field 'tv_quicklist_addremark'");
    target.tv_quicklist_addremark = (TextView) finder.castView(view, R.id.tv_quicklist_addremark, "field 'tv_quicklist_addremark'");
    view = finder.findRequiredView(source, R.id.ll_quicklist_frame, "field 'll_quicklist_frame'");
    target.ll_quicklist_frame = (LinearLayout) finder.castView(view, R.id.ll_quicklist_frame, "field 'll_quicklist_frame'");
    view = finder.findRequiredView(source, R.id.tv_quicklist_reachdate, "field 'tv_quicklist_reachdate'");
    target.tv_quicklist_reachdate = (TextView) finder.castView(view, R.id.tv_quicklist_reachdate, "field 'tv_quicklist_reachdate'");
  }

  /**
   * Drops the holder's references to the row views so they are no longer reachable through the
   * holder.
   */
  @Override public void reset(T target) {
    target.tv_quicklist_remark = null;
    target.rl_quicklist_remark = null;
    target.rb_quicklist_hascar = null;
    target.tv_quicklist_addremark = null;
    target.ll_quicklist_frame = null;
    target.tv_quicklist_reachdate = null;
  }
}

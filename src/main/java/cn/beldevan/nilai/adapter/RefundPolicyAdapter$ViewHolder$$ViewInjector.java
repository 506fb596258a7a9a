/*
 * Binds the three fields of RefundPolicyAdapter.ViewHolder to the views with matching ids under a
 * row, and clears them again on reset.
 */
package cn.beldevan.nilai.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;

public class RefundPolicyAdapter$ViewHolder$$ViewInjector<T extends RefundPolicyAdapter.ViewHolder> implements ButterKnife.Injector<T> {

  /**
   * Every lookup is required: a missing id fails with an error naming the field. castView then
   * casts the found view to the field's declared type, so the layout must supply a TextView, a
   * LinearLayout and a RadioButton under these ids.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_refundpolicy, "field 'tv_refundpolicy'");
    target.tv_refundpolicy = finder.castView(view, R.id.tv_refundpolicy, "field 'tv_refundpolicy'");
    view = finder.findRequiredView(source, R.id.ll_refundpolicy_frame, "field 'll_refundpolicy_frame'");
    target.ll_refundpolicy_frame = finder.castView(view, R.id.ll_refundpolicy_frame, "field 'll_refundpolicy_frame'");
    view = finder.findRequiredView(source, R.id.rb_refundpolicy, "field 'rb_refundpolicy'");
    target.rb_refundpolicy = finder.castView(view, R.id.rb_refundpolicy, "field 'rb_refundpolicy'");
  }

  /**
   * Drops the view references so the holder no longer keeps the row's views reachable.
   */
  @Override public void reset(T target) {
    target.tv_refundpolicy = null;
    target.ll_refundpolicy_frame = null;
    target.rb_refundpolicy = null;
  }
}

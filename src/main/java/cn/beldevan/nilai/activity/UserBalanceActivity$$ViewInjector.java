/*
 * Binds the one balance label declared with @InjectView into UserBalanceActivity, and clears it
 * again on reset.
 */
package cn.beldevan.nilai.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;

public class UserBalanceActivity$$ViewInjector<T extends UserBalanceActivity> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView fails with an error naming the field if the layout lacks the id, so this
   * works only after the content view is set.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_userbalance_balance, "field 'tv_userbalance_balance'");
    target.tv_userbalance_balance = (TextView) finder.castView(view, R.id.tv_userbalance_balance, "field 'tv_userbalance_balance'");
  }

  @Override public void reset(T target) {
    target.tv_userbalance_balance = null;
  }
}

/*
 * Binds the activity's two injected views, the invitation-code field and its container, and clears
 * them again; the activity's layout step starts this through ButterKnife.inject.
 */
package cn.beldevan.nilai.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;

public class PhoneRegisterActivity$$ViewInjector<T extends PhoneRegisterActivity> implements ButterKnife.Injector<T> {
  /**
   * Each view is looked up in source and cast to its field type, and a missing required view makes
   * the lookup fail with the quoted field name.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_phoneregister_invitation, "field 'et_phoneregister_invitation'");
    target.et_phoneregister_invitation = finder.castView(view, R.id.et_phoneregister_invitation, "field 'et_phoneregister_invitation'");
    view = finder.findRequiredView(source, R.id.rl_phoneregister_invitation, "field 'rl_phoneregister_invitation'");
    target.rl_phoneregister_invitation = finder.castView(view, R.id.rl_phoneregister_invitation, "field 'rl_phoneregister_invitation'");
  }

  @Override public void reset(T target) {
    target.et_phoneregister_invitation = null;
    target.rl_phoneregister_invitation = null;
  }
}

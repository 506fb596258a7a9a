/*
 * Copies the two views of a LanguageListAdapter row into its ViewHolder fields, and clears them
 * again. inject finds each id in the source view and casts it to the field's type. reset sets both
 * fields back to null, so the holder no longer refers to the row's views.
 */
package cn.beldevan.nilai.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;

public class LanguageListAdapter$ViewHolder$$ViewInjector<T extends cn.beldevan.nilai.adapter.LanguageListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an error that names the field if item_personalanguage has no view
    // with this id.
    view = finder.findRequiredView(source, R.id.tv_personalanguage, "field 'tv_personalanguage'");
    target.tv_personalanguage = finder.castView(view, R.id.tv_personalanguage, "field 'tv_personalanguage'");
    view = finder.findRequiredView(source, R.id.rl_personalanguage_frame, "field 'rl_personalanguage_frame'");
    target.rl_personalanguage_frame = finder.castView(view, R.id.rl_personalanguage_frame, "field 'rl_personalanguage_frame'");
  }

  @Override public void reset(T target) {
    target.tv_personalanguage = null;
    target.rl_personalanguage_frame = null;
  }
}

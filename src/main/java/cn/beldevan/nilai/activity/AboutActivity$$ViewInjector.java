package cn.beldevan.nilai.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;

/**
 * Binds tv_copyright_about on inject and clears it on reset. A missing view makes findRequiredView
 * fail instead of leaving the field null.
 */
public class AboutActivity$$ViewInjector<T extends AboutActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_copyright_about, "field 'tv_copyright_about'");
    target.tv_copyright_about = finder.castView(view, R.id.tv_copyright_about, "field 'tv_copyright_about'");
  }

  @Override public void reset(T target) {
    target.tv_copyright_about = null;
  }
}

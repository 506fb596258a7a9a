/*
 * Fills a VerifyListAdapter.ViewHolder from a row view. inject finds the text view and the frame
 * layout by their ids, casts each to its field type and stores it, and fails with the quoted field
 * name when a required view is absent. reset sets both fields back to null.
 */
package cn.beldevan.nilai.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;

public class VerifyListAdapter$ViewHolder$$ViewInjector<T extends VerifyListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_personalverify, "field 'tv_personalverify'");
    target.tv_personalverify = finder.castView(view, R.id.tv_personalverify, "field 'tv_personalverify'");
    view = finder.findRequiredView(source, R.id.rl_personalverify_frame, "field 'rl_personalverify_frame'");
    target.rl_personalverify_frame = finder.castView(view, R.id.rl_personalverify_frame, "field 'rl_personalverify_frame'");
  }

  @Override public void reset(T target) {
    target.tv_personalverify = null;
    target.rl_personalverify_frame = null;
  }
}

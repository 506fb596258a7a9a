/*
 * Fills a WheelContentAdapter.ViewHolder from a row view. inject looks up the frame layout and the
 * name text view by their ids, casts each to its field type and stores it, and fails with the
 * quoted field name when a required view is absent. reset sets both fields back to null so the
 * holder no longer refers to the row.
 */
package cn.beldevan.nilai.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;

public class WheelContentAdapter$ViewHolder$$ViewInjector<T extends WheelContentAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_wheelcotent_remarkinfo_frame, "field 'rl_wheelcotent_remarkinfo_frame'");
    target.rl_wheelcotent_remarkinfo_frame = finder.castView(view, R.id.rl_wheelcotent_remarkinfo_frame, "field 'rl_wheelcotent_remarkinfo_frame'");
    view = finder.findRequiredView(source, R.id.tv_name_wheelcotent_remarkinfo, "field 'tv_name_wheelcotent_remarkinfo'");
    target.tv_name_wheelcotent_remarkinfo = finder.castView(view, R.id.tv_name_wheelcotent_remarkinfo, "field 'tv_name_wheelcotent_remarkinfo'");
  }

  @Override public void reset(T target) {
    target.rl_wheelcotent_remarkinfo_frame = null;
    target.tv_name_wheelcotent_remarkinfo = null;
  }
}

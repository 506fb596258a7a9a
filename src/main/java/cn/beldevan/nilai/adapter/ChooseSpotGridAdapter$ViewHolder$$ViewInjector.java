/*
 * Binds the four views of one ChooseSpotGridAdapter cell into its ViewHolder and clears them
 * again. inject resolves each id with a required lookup, which throws naming the quoted field if
 * the cell layout lacks that id. It casts each result to its field type, the thumbnail to
 * RoundImageView2. Because the lookups run in sequence, the first missing id stops the rest from
 * being bound.
 */
package cn.beldevan.nilai.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.view.RoundImageView2;

public class ChooseSpotGridAdapter$ViewHolder$$ViewInjector<T extends ChooseSpotGridAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_choosespotgrid_name, "field 'tv_choosespotgrid_name'");
    target.tv_choosespotgrid_name = finder.castView(view, R.id.tv_choosespotgrid_name, "field 'tv_choosespotgrid_name'");
    view = finder.findRequiredView(source, R.id.rl_choosespotgrid_frame, "field 'rl_choosespotgrid_frame'");
    target.rl_choosespotgrid_frame = finder.castView(view, R.id.rl_choosespotgrid_frame, "field 'rl_choosespotgrid_frame'");
    view = finder.findRequiredView(source, R.id.iv_choosespotgrid_thumbnail, "field 'iv_choosespotgrid_thumbnail'");
    target.iv_choosespotgrid_thumbnail = finder.castView(view, R.id.iv_choosespotgrid_thumbnail, "field 'iv_choosespotgrid_thumbnail'");
    view = finder.findRequiredView(source, R.id.tv_choosespotgrid_englishname, "field 'tv_choosespotgrid_englishname'");
    target.tv_choosespotgrid_englishname = finder.castView(view, R.id.tv_choosespotgrid_englishname, "field 'tv_choosespotgrid_englishname'");
  }

  /**
   * Clears all four fields injected above, so the holder no longer references the cell's views.
   */
  @Override public void reset(T target) {
    target.tv_choosespotgrid_name = null;
    target.rl_choosespotgrid_frame = null;
    target.iv_choosespotgrid_thumbnail = null;
    target.tv_choosespotgrid_englishname = null;
  }
}

/*
 * Binds the four views of a select-industry row to SelectIndustryAdapter.ViewHolder and clears
 * them again in reset. Every lookup is optional, so an id absent from the source leaves its field
 * null instead of failing.
 */
package cn.beldevan.nilai.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;

public class SelectIndustryAdapter$ViewHolder$$ViewInjector<T extends SelectIndustryAdapter.ViewHolder> implements ButterKnife.Injector<T> {

  /**
   * castView is still applied to each looked-up view, so a view that is present but of the wrong
   * type fails with the quoted field name.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.rl_selectindustry_frame, null);
    target.rl_selectindustry_frame = (RelativeLayout) finder.castView(view, R.id.rl_selectindustry_frame, "field 'rl_selectindustry_frame'");
    view = finder.findOptionalView(source, R.id.tv_selectindustry_name, null);
    target.tv_selectindustry_name = (TextView) finder.castView(view, R.id.tv_selectindustry_name, "field 'tv_selectindustry_name'");
    view = finder.findOptionalView(source, R.id.iv_selectindustry_select, null);
    target.iv_selectindustry_select = (ImageView) finder.castView(view, R.id.iv_selectindustry_select, "field 'iv_selectindustry_select'");
    view = finder.findOptionalView(source, R.id.iv_selectindustry_icon, null);
    target.iv_selectindustry_icon = (ImageView) finder.castView(view, R.id.iv_selectindustry_icon, "field 'iv_selectindustry_icon'");
  }

  @Override public void reset(T target) {
    target.rl_selectindustry_frame = null;
    target.tv_selectindustry_name = null;
    target.iv_selectindustry_select = null;
    target.iv_selectindustry_icon = null;
  }
}

/*
 * Binds the views of one card-list row to the fields of a CardListAdapter.ViewHolder, and unbinds
 * them again. inject looks up each of eighteen ids in the source view and casts the result into
 * the holder field of the same name. reset nulls those same eighteen fields. ButterKnife.inject,
 * called in the holder's constructor, reaches this class by its name, so the holder's fields are
 * usable only after that call and until reset runs.
 */
package cn.beldevan.nilai.adapter;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import cn.beldevan.nilai.R;

// Generated code from Butter Knife. Do not modify!
public class CardListAdapter$ViewHolder$$ViewInjector<T extends CardListAdapter.ViewHolder> implements Injector<T> {
  /**
   * findRequiredView throws when an id is absent from source, and its message names the field
   * given as the third argument. Every one of these ids must therefore exist in the inflated row
   * layout. castView then converts the found View to the field's declared type, for example
   * CircleImageView for the iv_recommendguidelist_logo fields. Each lookup writes only its own
   * field, so the order of the pairs does not matter.
   */
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    // The single local view only carries each found View from findRequiredView to castView; it is
    // overwritten by the next lookup.
    view = finder.findRequiredView(source, R.id.rl_cardlist_frame1, "field 'rl_cardlist_frame1'");
    target.rl_cardlist_frame1 = finder.castView(view, R.id.rl_cardlist_frame1, "field 'rl_cardlist_frame1'");
    view = finder.findRequiredView(source, R.id.tv_cardlist_description, "field 'tv_cardlist_description'");
    target.tv_cardlist_description = finder.castView(view, R.id.tv_cardlist_description, "field 'tv_cardlist_description'");
    // The five rl_recommendguidelist_logo containers and five iv_recommendguidelist_logo images
    // are looked up in no numeric order. CardListAdapter.getView indexes them as slots 0 to 4,
    // with logo1 as slot 0 and logo5 as slot 4.
    view = finder.findRequiredView(source, R.id.rl_recommendguidelist_logo1, "field 'rl_recommendguidelist_logo1'");
    target.rl_recommendguidelist_logo1 = finder.castView(view, R.id.rl_recommendguidelist_logo1, "field 'rl_recommendguidelist_logo1'");
    view = finder.findRequiredView(source, R.id.rl_recommendguidelist_logo5, "field 'rl_recommendguidelist_logo5'");
    target.rl_recommendguidelist_logo5 = finder.castView(view, R.id.rl_recommendguidelist_logo5, "field 'rl_recommendguidelist_logo5'");
    view = finder.findRequiredView(source, R.id.rl_recommendguidelist_logo4, "field 'rl_recommendguidelist_logo4'");
    target.rl_recommendguidelist_logo4 = finder.castView(view, R.id.rl_recommendguidelist_logo4, "field 'rl_recommendguidelist_logo4'");
    view = finder.findRequiredView(source, R.id.rl_recommendguidelist_logo2, "field 'rl_recommendguidelist_logo2'");
    target.rl_recommendguidelist_logo2 = finder.castView(view, R.id.rl_recommendguidelist_logo2, "field 'rl_recommendguidelist_logo2'");
    view = finder.findRequiredView(source, R.id.ll_cardlist_frame2, "field 'll_cardlist_frame2'");
    target.ll_cardlist_frame2 = finder.castView(view, R.id.ll_cardlist_frame2, "field 'll_cardlist_frame2'");
    view = finder.findRequiredView(source, R.id.iv_cardlist_thumbnail, "field 'iv_cardlist_thumbnail'");
    target.iv_cardlist_thumbnail = finder.castView(view, R.id.iv_cardlist_thumbnail, "field 'iv_cardlist_thumbnail'");
    view = finder.findRequiredView(source, R.id.iv_recommendguidelist_logo5, "field 'iv_recommendguidelist_logo5'");
    target.iv_recommendguidelist_logo5 = finder.castView(view, R.id.iv_recommendguidelist_logo5, "field 'iv_recommendguidelist_logo5'");
    view = finder.findRequiredView(source, R.id.iv_cardlist_cover, "field 'iv_cardlist_cover'");
    target.iv_cardlist_cover = finder.castView(view, R.id.iv_cardlist_cover, "field 'iv_cardlist_cover'");
    view = finder.findRequiredView(source, R.id.iv_recommendguidelist_logo4, "field 'iv_recommendguidelist_logo4'");
    target.iv_recommendguidelist_logo4 = finder.castView(view, R.id.iv_recommendguidelist_logo4, "field 'iv_recommendguidelist_logo4'");
    view = finder.findRequiredView(source, R.id.rl_cardlist_info, "field 'rl_cardlist_info'");
    target.rl_cardlist_info = finder.castView(view, R.id.rl_cardlist_info, "field 'rl_cardlist_info'");
    view = finder.findRequiredView(source, R.id.iv_recommendguidelist_logo2, "field 'iv_recommendguidelist_logo2'");
    target.iv_recommendguidelist_logo2 = finder.castView(view, R.id.iv_recommendguidelist_logo2, "field 'iv_recommendguidelist_logo2'");
    view = finder.findRequiredView(source, R.id.rl_cardlist_frame, "field 'rl_cardlist_frame'");
    target.rl_cardlist_frame = finder.castView(view, R.id.rl_cardlist_frame, "field 'rl_cardlist_frame'");
    view = finder.findRequiredView(source, R.id.tv_cardlist_title, "field 'tv_cardlist_title'");
    target.tv_cardlist_title = finder.castView(view, R.id.tv_cardlist_title, "field 'tv_cardlist_title'");
    view = finder.findRequiredView(source, R.id.iv_recommendguidelist_logo3, "field 'iv_recommendguidelist_logo3'");
    target.iv_recommendguidelist_logo3 = finder.castView(view, R.id.iv_recommendguidelist_logo3, "field 'iv_recommendguidelist_logo3'");
    view = finder.findRequiredView(source, R.id.iv_recommendguidelist_logo1, "field 'iv_recommendguidelist_logo1'");
    target.iv_recommendguidelist_logo1 = finder.castView(view, R.id.iv_recommendguidelist_logo1, "field 'iv_recommendguidelist_logo1'");
    view = finder.findRequiredView(source, R.id.rl_recommendguidelist_logo3, "field 'rl_recommendguidelist_logo3'");
    target.rl_recommendguidelist_logo3 = finder.castView(view, R.id.rl_recommendguidelist_logo3, "field 'rl_recommendguidelist_logo3'");
  }

  /**
   * Drops every reference that inject set, so the holder no longer keeps the row's views
   * reachable. Any access through these fields sees null until inject runs again.
   */
  @Override public void reset(T target) {
    target.rl_cardlist_frame1 = null;
    target.tv_cardlist_description = null;
    target.rl_recommendguidelist_logo1 = null;
    target.rl_recommendguidelist_logo5 = null;
    target.rl_recommendguidelist_logo4 = null;
    target.rl_recommendguidelist_logo2 = null;
    target.ll_cardlist_frame2 = null;
    target.iv_cardlist_thumbnail = null;
    target.iv_recommendguidelist_logo5 = null;
    target.iv_cardlist_cover = null;
    target.iv_recommendguidelist_logo4 = null;
    target.rl_cardlist_info = null;
    target.iv_recommendguidelist_logo2 = null;
    target.rl_cardlist_frame = null;
    target.tv_cardlist_title = null;
    target.iv_recommendguidelist_logo3 = null;
    target.iv_recommendguidelist_logo1 = null;
    target.rl_recommendguidelist_logo3 = null;
  }
}

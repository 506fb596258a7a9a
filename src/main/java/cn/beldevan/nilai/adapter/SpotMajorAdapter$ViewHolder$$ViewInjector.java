/*
 * Binds the row views of SpotMajorAdapter.ViewHolder. inject looks up each view id in the row's
 * root view and stores the result in the holder field of the same name, and reset sets those 24
 * fields back to null. Every lookup uses findOptionalView, so an id missing from the inflated
 * layout leaves its field null instead of failing. That is what lets one holder class serve two
 * row layouts that contain different subsets of these ids. The order of the pairs does not matter,
 * because each lookup is independent of the others.
 */
package cn.beldevan.nilai.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.view.CircleImageView;
import cn.beldevan.nilai.view.CityServiceCircleImageView;
import cn.beldevan.nilai.view.WordWrapView;

/**
 * Typed on T rather than on ViewHolder itself, so the same injector also works for a subclass of
 * the holder. The holder's constructor calls ButterKnife.inject, which runs inject below for that
 * holder.
 */
public class SpotMajorAdapter$ViewHolder$$ViewInjector<T extends SpotMajorAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * source is the View given to the ViewHolder constructor. In each pair of lines below, the first
   * line finds the id under source and the second line stores it in the matching field.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.tv_spotmajor_attri2, null);
    // castView casts the found view to the field's declared type, here TextView. The quoted field
    // name is used in the error message if the view has a different type; a null view passes
    // through as null.
    target.tv_spotmajor_attri2 = finder.castView(view, R.id.tv_spotmajor_attri2, "field 'tv_spotmajor_attri2'");
    view = finder.findOptionalView(source, R.id.rl_spotmajor_guidelogo, null);
    target.rl_spotmajor_guidelogo = finder.castView(view, R.id.rl_spotmajor_guidelogo, "field 'rl_spotmajor_guidelogo'");
    view = finder.findOptionalView(source, R.id.wordwrap_spotmajor_attri4, null);
    // This field is a WordWrapView. getView clears it and fills it with one TextView per label on
    // each bind.
    target.wordwrap_spotmajor_attri4 = finder.castView(view, R.id.wordwrap_spotmajor_attri4, "field 'wordwrap_spotmajor_attri4'");
    view = finder.findOptionalView(source, R.id.tv_spotmajor_attri, null);
    target.tv_spotmajor_attri = finder.castView(view, R.id.tv_spotmajor_attri, "field 'tv_spotmajor_attri'");
    view = finder.findOptionalView(source, R.id.iv_spotmajor_eventicon, null);
    target.iv_spotmajor_eventicon = finder.castView(view, R.id.iv_spotmajor_eventicon, "field 'iv_spotmajor_eventicon'");
    view = finder.findOptionalView(source, R.id.rl_spotmajor_logo, null);
    target.rl_spotmajor_logo = finder.castView(view, R.id.rl_spotmajor_logo, "field 'rl_spotmajor_logo'");
    view = finder.findOptionalView(source, R.id.tv_spotmajor_priceunit2, null);
    target.tv_spotmajor_priceunit2 = finder.castView(view, R.id.tv_spotmajor_priceunit2, "field 'tv_spotmajor_priceunit2'");
    view = finder.findOptionalView(source, R.id.rl_spotmajor_guide_frame, null);
    target.rl_spotmajor_guide_frame = finder.castView(view, R.id.rl_spotmajor_guide_frame, "field 'rl_spotmajor_guide_frame'");
    view = finder.findOptionalView(source, R.id.iv_spotmajor_thumbnail, null);
    target.iv_spotmajor_thumbnail = finder.castView(view, R.id.iv_spotmajor_thumbnail, "field 'iv_spotmajor_thumbnail'");
    view = finder.findOptionalView(source, R.id.progressbar_spotmajor_load, null);
    // The progress bar and the play icon two pairs below are the views the adapter toggles to show
    // an audio clip's loading, playing or idle state.
    target.progressbar_spotmajor_load = finder.castView(view, R.id.progressbar_spotmajor_load, "field 'progressbar_spotmajor_load'");
    view = finder.findOptionalView(source, R.id.iv_spotmajor_gender, null);
    target.iv_spotmajor_gender = finder.castView(view, R.id.iv_spotmajor_gender, "field 'iv_spotmajor_gender'");
    view = finder.findOptionalView(source, R.id.tv_spotmajor_typename, null);
    target.tv_spotmajor_typename = finder.castView(view, R.id.tv_spotmajor_typename, "field 'tv_spotmajor_typename'");
    view = finder.findOptionalView(source, R.id.tv_spotmajor_guide_attri2, null);
    target.tv_spotmajor_guide_attri2 = finder.castView(view, R.id.tv_spotmajor_guide_attri2, "field 'tv_spotmajor_guide_attri2'");
    view = finder.findOptionalView(source, R.id.tv_spotmajor_name, null);
    target.tv_spotmajor_name = finder.castView(view, R.id.tv_spotmajor_name, "field 'tv_spotmajor_name'");
    view = finder.findOptionalView(source, R.id.iv_spotmajor_guidelogo, null);
    target.iv_spotmajor_guidelogo = finder.castView(view, R.id.iv_spotmajor_guidelogo, "field 'iv_spotmajor_guidelogo'");
    view = finder.findOptionalView(source, R.id.iv_spotmajor_play, null);
    target.iv_spotmajor_play = finder.castView(view, R.id.iv_spotmajor_play, "field 'iv_spotmajor_play'");
    view = finder.findOptionalView(source, R.id.tv_spotmajor_title, null);
    target.tv_spotmajor_title = finder.castView(view, R.id.tv_spotmajor_title, "field 'tv_spotmajor_title'");
    view = finder.findOptionalView(source, R.id.iv_spotmajor_logo, null);
    target.iv_spotmajor_logo = finder.castView(view, R.id.iv_spotmajor_logo, "field 'iv_spotmajor_logo'");
    view = finder.findOptionalView(source, R.id.tv_spotmajor_attri5, null);
    target.tv_spotmajor_attri5 = finder.castView(view, R.id.tv_spotmajor_attri5, "field 'tv_spotmajor_attri5'");
    view = finder.findOptionalView(source, R.id.rl_spotmajor_guideservice_frame, null);
    target.rl_spotmajor_guideservice_frame = finder.castView(view, R.id.rl_spotmajor_guideservice_frame, "field 'rl_spotmajor_guideservice_frame'");
    view = finder.findOptionalView(source, R.id.tv_spotmajor_price, null);
    target.tv_spotmajor_price = finder.castView(view, R.id.tv_spotmajor_price, "field 'tv_spotmajor_price'");
    view = finder.findOptionalView(source, R.id.rl_spotmajor_attri2, null);
    target.rl_spotmajor_attri2 = finder.castView(view, R.id.rl_spotmajor_attri2, "field 'rl_spotmajor_attri2'");
    view = finder.findOptionalView(source, R.id.rl_spotmajor_play, null);
    target.rl_spotmajor_play = finder.castView(view, R.id.rl_spotmajor_play, "field 'rl_spotmajor_play'");
    view = finder.findOptionalView(source, R.id.tv_spotmajor_attri3, null);
    target.tv_spotmajor_attri3 = finder.castView(view, R.id.tv_spotmajor_attri3, "field 'tv_spotmajor_attri3'");
  }

  /**
   * Undoes inject by nulling the same 24 fields, so the holder stops referring to the row's views.
   * It does not check whether a field was ever bound.
   */
  @Override public void reset(T target) {
    target.tv_spotmajor_attri2 = null;
    target.rl_spotmajor_guidelogo = null;
    target.wordwrap_spotmajor_attri4 = null;
    target.tv_spotmajor_attri = null;
    target.iv_spotmajor_eventicon = null;
    target.rl_spotmajor_logo = null;
    target.tv_spotmajor_priceunit2 = null;
    target.rl_spotmajor_guide_frame = null;
    target.iv_spotmajor_thumbnail = null;
    target.progressbar_spotmajor_load = null;
    target.iv_spotmajor_gender = null;
    target.tv_spotmajor_typename = null;
    target.tv_spotmajor_guide_attri2 = null;
    target.tv_spotmajor_name = null;
    target.iv_spotmajor_guidelogo = null;
    target.iv_spotmajor_play = null;
    target.tv_spotmajor_title = null;
    target.iv_spotmajor_logo = null;
    target.tv_spotmajor_attri5 = null;
    target.rl_spotmajor_guideservice_frame = null;
    target.tv_spotmajor_price = null;
    target.rl_spotmajor_attri2 = null;
    target.rl_spotmajor_play = null;
    target.tv_spotmajor_attri3 = null;
  }
}

/*
 * Fills a PersonalServiceListAdapter.ViewHolder from a row view: inject looks up each of the six
 * views by id in the source and casts it to its field's type, and reset clears those fields again.
 */
package cn.beldevan.nilai.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;

public class PersonalServiceListAdapter$ViewHolder$$ViewInjector<T extends PersonalServiceListAdapter.ViewHolder>  implements ButterKnife.Injector<T>{

  /**
   * Every lookup is required: if the layout lacks one of these ids, ButterKnife throws with the
   * quoted field description, so the layout and the holder's fields must stay in step.
   */
  @Override 
  public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tv_personalservicelist_price, "field 'tv_personalservicelist_price'");
    // castView casts to the target field's declared type, so an id bound to a view of a different
    // class fails here rather than at first use.
    target.tv_personalservicelist_price = finder.castView(view, R.id.tv_personalservicelist_price, "field 'tv_personalservicelist_price'");
    view = (View) finder.findRequiredView(source, R.id.tv_personalservicelist_title, "field 'tv_personalservicelist_title'");
    target.tv_personalservicelist_title = finder.castView(view, R.id.tv_personalservicelist_title, "field 'tv_personalservicelist_title'");
    view = (View) finder.findRequiredView(source, R.id.tv_personalservicelist_typename, "field 'tv_personalservicelist_typename'");
    target.tv_personalservicelist_typename = finder.castView(view, R.id.tv_personalservicelist_typename, "field 'tv_personalservicelist_typename'");
    view = (View) finder.findRequiredView(source, R.id.tv_personalservicelist_priceunit2, "field 'tv_personalservicelist_priceunit2'");
    target.tv_personalservicelist_priceunit2 = finder.castView(view, R.id.tv_personalservicelist_priceunit2, "field 'tv_personalservicelist_priceunit2'");
    view = (View) finder.findRequiredView(source, R.id.iv_personalservicelist_thumbnail, "field 'iv_personalservicelist_thumbnail'");
    target.iv_personalservicelist_thumbnail = finder.castView(view, R.id.iv_personalservicelist_thumbnail, "field 'iv_personalservicelist_thumbnail'");
    view = (View) finder.findRequiredView(source, R.id.rl_personalservicelist_frame, "field 'rl_personalservicelist_frame'");
    target.rl_personalservicelist_frame = finder.castView(view, R.id.rl_personalservicelist_frame, "field 'rl_personalservicelist_frame'");
  }

  /**
   * Nulls all six fields so the holder no longer references the row's views.
   */
  @Override 
  public void reset(T target) {
    target.tv_personalservicelist_price = null;
    target.tv_personalservicelist_title = null;
    target.tv_personalservicelist_typename = null;
    target.tv_personalservicelist_priceunit2 = null;
    target.iv_personalservicelist_thumbnail = null;
    target.rl_personalservicelist_frame = null;
  }
}

/*
 * Binds SortGuideActivity's views by id and connects its click handlers, in the form ButterKnife's
 * injector contract expects. inject looks up each required view in source, casts it to the field's
 * type and stores it on the target. Two of the views, the button and the spot-name row, also get
 * debouncing click listeners that call the target methods of the same name. reset nulls every
 * field that inject set.
 */
package cn.beldevan.nilai.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.view.ScrollGridView;
import cn.beldevan.nilai.view.ScrollListView;

public class SortGuideActivity$$ViewInjector<T extends SortGuideActivity> implements ButterKnife.Injector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from source, so
    // the layout must contain every id bound here.
    view = (View) finder.findRequiredView(source, R.id.mylist, "field 'mylist'");
    target.mylist = (ScrollListView) finder.castView(view, R.id.mylist, "field 'mylist'");
    view = (View) finder.findRequiredView(source, R.id.btn_sortguide, "field 'btn_sortguide' and method 'btn_sortguide'");
    target.btn_sortguide = (RelativeLayout) finder.castView(view, R.id.btn_sortguide, "field 'btn_sortguide'");
    // view still holds the button found just above. The listener is attached to it before the
    // variable is reused for the next lookup.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // The tapped view p0 is not passed on, so the target method takes no arguments.
          target.btn_sortguide();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.tv_sortguide_spotname, "field 'tv_sortguide_spotname'");
    target.tv_sortguide_spotname = (TextView) finder.castView(view, R.id.tv_sortguide_spotname, "field 'tv_sortguide_spotname'");
    view = (View) finder.findRequiredView(source, R.id.gridView_sortguide_gender, "field 'gridView_sortguide_gender'");
    target.gridView_sortguide_gender = (ScrollGridView) finder.castView(view, R.id.gridView_sortguide_gender, "field 'gridView_sortguide_gender'");
    view = (View) finder.findRequiredView(source, R.id.gridView_sortguide_hascar, "field 'gridView_sortguide_hascar'");
    target.gridView_sortguide_hascar = (ScrollGridView) finder.castView(view, R.id.gridView_sortguide_hascar, "field 'gridView_sortguide_hascar'");
    view = (View) finder.findRequiredView(source, R.id.rl_sortguide_spotname, "field 'rl_sortguide_spotname' and method 'rl_sortguide_spotname'");
    target.rl_sortguide_spotname = (RelativeLayout) finder.castView(view, R.id.rl_sortguide_spotname, "field 'rl_sortguide_spotname'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.rl_sortguide_spotname();
        }
      });
  }

  /**
   * This clears the same six fields that inject assigned. The click listeners set on the views are
   * not removed here.
   */
  @Override public void reset(T target) {
    target.mylist = null;
    target.btn_sortguide = null;
    target.tv_sortguide_spotname = null;
    target.gridView_sortguide_gender = null;
    target.gridView_sortguide_hascar = null;
    target.rl_sortguide_spotname = null;
  }
}

/*
 * Connects SelectIndustryActivity to its layout through ButterKnife. inject finds the required
 * R.id.mylist view in source and stores it, cast to ListView, in the target's mylist field.
 */
package cn.beldevan.nilai.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;

public class SelectIndustryActivity$$ViewInjector<T extends SelectIndustryActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mylist, "field 'mylist'");
    target.mylist = (ListView) finder.castView(view, R.id.mylist, "field 'mylist'");
  }

  /**
   * Drops the list view reference held by the activity.
   */
  @Override public void reset(T target) {
    target.mylist = null;
  }
}

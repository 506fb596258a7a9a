/*
 * Binds the list view with id mylist from the given source onto the activity's mylist field, and
 * reset clears that field; findRequiredView throws when the layout lacks that id.
 */
package cn.beldevan.nilai.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;

public class SelectProvinceActivity$$ViewInjector<T extends cn.beldevan.nilai.activity.SelectProvinceActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mylist, "field 'mylist'");
    target.mylist = finder.castView(view, R.id.mylist, "field 'mylist'");
  }

  @Override public void reset(T target) {
    target.mylist = null;
  }
}

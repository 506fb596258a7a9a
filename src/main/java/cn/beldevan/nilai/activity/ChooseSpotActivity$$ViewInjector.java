/*
 * Binds the activity's required list view from the layout into its field when inject runs, and
 * reset nulls that field so the target stops holding the view after it is released.
 */
package cn.beldevan.nilai.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;

public class ChooseSpotActivity$$ViewInjector<T extends cn.beldevan.nilai.activity.ChooseSpotActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview_choosespot, "field 'listview_choosespot'");
    target.listview_choosespot = (ListView) finder.castView(view, R.id.listview_choosespot, "field 'listview_choosespot'");
  }

  @Override public void reset(T target) {
    target.listview_choosespot = null;
  }
}

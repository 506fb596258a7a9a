/*
 * Binds three views of the peer list screen into the activity's fields and routes clicks on the
 * "next" text view to the activity's tv_main_next() method. inject must run after the layout is
 * set, and reset clears the same three fields.
 */
package cn.beldevan.nilai.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.beldevan.nilai.R;

public class PeerListActivity$$ViewInjector<T extends cn.beldevan.nilai.activity.PeerListActivity> implements ButterKnife.Injector<T> {
  /**
   * Each view is looked up once and cast to its field's type; the quoted text names the field and
   * method so that a missing view gives a readable error.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_main_next, "field 'tv_main_next' and method 'tv_main_next'");
    target.tv_main_next = finder.castView(view, R.id.tv_main_next, "field 'tv_main_next'");
    // The debouncing listener filters rapid repeated clicks before calling the activity method.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.tv_main_next();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_main_title, "field 'tv_main_title'");
    target.tv_main_title = finder.castView(view, R.id.tv_main_title, "field 'tv_main_title'");
    view = finder.findRequiredView(source, R.id.iv_main_menu, "field 'iv_main_menu'");
    target.iv_main_menu = finder.castView(view, R.id.iv_main_menu, "field 'iv_main_menu'");
  }

  /**
   * Nulls every injected field so the activity stops holding its views.
   */
  @Override public void reset(T target) {
    target.tv_main_next = null;
    target.tv_main_title = null;
    target.iv_main_menu = null;
  }
}

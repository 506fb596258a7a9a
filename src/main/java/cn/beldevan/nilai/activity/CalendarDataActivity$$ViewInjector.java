/*
 * Binds the calendar activity's views by resource id and wires three of them to click methods on
 * that activity. inject looks up each view as required, casts it into the matching target field,
 * and for the two arrow images and the bottom bar attaches a debouncing listener that forwards to
 * the method of the same name. reset undoes the bindings by clearing every field that inject
 * assigned.
 */
package cn.beldevan.nilai.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.beldevan.nilai.R;

public class CalendarDataActivity$$ViewInjector<T extends cn.beldevan.nilai.activity.CalendarDataActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description string is what ButterKnife reports if no view with this id exists in
    // the source.
    view = finder.findRequiredView(source, R.id.rl_calendardata_guide, "field 'rl_calendardata_guide'");
    target.rl_calendardata_guide = finder.castView(view, R.id.rl_calendardata_guide, "field 'rl_calendardata_guide'");
    view = finder.findRequiredView(source, R.id.iv_left_calendardata, "field 'iv_left_calendardata' and method 'iv_left_calendardata'");
    target.iv_left_calendardata = finder.castView(view, R.id.iv_left_calendardata, "field 'iv_left_calendardata'");
    // Taps reach the target through doClick, which ButterKnife's debouncing listener calls only
    // once for a burst of rapid clicks. The click argument is ignored, so the target method takes
    // no parameters.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.iv_left_calendardata();
        }
      });
    view = finder.findRequiredView(source, R.id.viewpager_calendardata_guide, "field 'viewpager_calendardata_guide'");
    target.viewpager_calendardata_guide = finder.castView(view, R.id.viewpager_calendardata_guide, "field 'viewpager_calendardata_guide'");
    view = finder.findRequiredView(source, R.id.mylist, "field 'mylist'");
    target.mylist = finder.castView(view, R.id.mylist, "field 'mylist'");
    view = finder.findRequiredView(source, R.id.iv_right_calendardata, "field 'iv_right_calendardata' and method 'iv_right_calendardata'");
    target.iv_right_calendardata = finder.castView(view, R.id.iv_right_calendardata, "field 'iv_right_calendardata'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.iv_right_calendardata();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_title_calendardata, "field 'tv_title_calendardata'");
    target.tv_title_calendardata = finder.castView(view, R.id.tv_title_calendardata, "field 'tv_title_calendardata'");
    view = finder.findRequiredView(source, R.id.rl_topcontent_calendardata, "field 'rl_topcontent_calendardata'");
    target.rl_topcontent_calendardata = finder.castView(view, R.id.rl_topcontent_calendardata, "field 'rl_topcontent_calendardata'");
    view = finder.findRequiredView(source, R.id.rl_sub_calendardata, "field 'rl_sub_calendardata' and method 'rl_sub_calendardata'");
    target.rl_sub_calendardata = finder.castView(view, R.id.rl_sub_calendardata, "field 'rl_sub_calendardata'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.rl_sub_calendardata();
        }
      });
    view = finder.findRequiredView(source, R.id.indicator_calendardata_guide, "field 'indicator_calendardata_guide'");
    target.indicator_calendardata_guide = finder.castView(view, R.id.indicator_calendardata_guide, "field 'indicator_calendardata_guide'");
  }

  /**
   * Nulls the same nine fields that inject sets, so the target stops referring to the views. The
   * click listeners stay attached to the views themselves.
   */
  @Override public void reset(T target) {
    target.rl_calendardata_guide = null;
    target.iv_left_calendardata = null;
    target.viewpager_calendardata_guide = null;
    target.mylist = null;
    target.iv_right_calendardata = null;
    target.tv_title_calendardata = null;
    target.rl_topcontent_calendardata = null;
    target.rl_sub_calendardata = null;
    target.indicator_calendardata_guide = null;
  }
}

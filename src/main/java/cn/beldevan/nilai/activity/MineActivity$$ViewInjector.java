/*
 * Binds MineActivity's annotated view fields and click methods to the inflated layout. inject
 * looks up each id in the source, casts it to the field's declared type and stores it on the
 * target. For the four menu rows it also installs a click listener that calls the matching target
 * method. reset undoes the field half by nulling every field that inject set. inject must run
 * after the layout exists, since every lookup is required, and the target's fields and methods
 * must be reachable from this package.
 */
package cn.beldevan.nilai.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.beldevan.nilai.R;

/**
 * Injector for cn.beldevan.nilai.activity.MineActivity
 */
public class MineActivity$$ViewInjector<T extends MineActivity> implements ButterKnife.Injector<T> {
    /**
     * Each findRequiredView fails with an error carrying the quoted description when the id is
     * absent, so a layout missing any of these ids stops injection at that point. castView does
     * the same when the view is not of the field's type. The local view is reused for every
     * lookup, so each listener block has to follow its own lookup.
     */
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_leftmenu_name12, "field 'tv_leftmenu_name12'");
        target.tv_leftmenu_name12 = finder.castView(view, R.id.tv_leftmenu_name12, "field 'tv_leftmenu_name12'");
        view = finder.findRequiredView(source, R.id.ll_leftmenu_content, "field 'll_leftmenu_content'");
        target.ll_leftmenu_content = finder.castView(view, R.id.ll_leftmenu_content, "field 'll_leftmenu_content'");
        view = finder.findRequiredView(source, R.id.tv_leftmenu_userinfo_type, "field 'tv_leftmenu_userinfo_type'");
        target.tv_leftmenu_userinfo_type = finder.castView(view, R.id.tv_leftmenu_userinfo_type, "field 'tv_leftmenu_userinfo_type'");
        // For ids that back both a field and a handler, the description names both, so a failed
        // lookup points at each use.
        view = finder.findRequiredView(source, R.id.rl_leftmenu_frame11, "field 'rl_leftmenu_frame11' and method 'rl_leftmenu_frame11'");
        target.rl_leftmenu_frame11 = finder.castView(view, R.id.rl_leftmenu_frame11, "field 'rl_leftmenu_frame11'");
        ((View) view).setOnClickListener(
            new DebouncingOnClickListener() {
              // DebouncingOnClickListener ignores a second click that arrives before the first has
              // been handled, so a fast double tap opens the row's screen once. The View argument
              // is unused, and the call goes straight to the target's package-private method.
              @Override public void doClick(View p0) {
                target.rl_leftmenu_frame11();
              }
            });
        view = finder.findRequiredView(source, R.id.rl_leftmenu_frame12, "field 'rl_leftmenu_frame12' and method 'rl_leftmenu_frame12'");
        target.rl_leftmenu_frame12 = finder.castView(view, R.id.rl_leftmenu_frame12, "field 'rl_leftmenu_frame12'");
        ((View) view).setOnClickListener(
            new DebouncingOnClickListener() {
              @Override public void doClick(View p0) {
                target.rl_leftmenu_frame12();
              }
            });
        view = finder.findRequiredView(source, R.id.tv_main_title, "field 'tv_main_title'");
        target.tv_main_title = finder.castView(view, R.id.tv_main_title, "field 'tv_main_title'");
        view = finder.findRequiredView(source, R.id.tv_leftmenu_name10, "field 'tv_leftmenu_name10'");
        target.tv_leftmenu_name10 = finder.castView(view, R.id.tv_leftmenu_name10, "field 'tv_leftmenu_name10'");
        view = finder.findRequiredView(source, R.id.tv_main_next, "field 'tv_main_next'");
        target.tv_main_next = finder.castView(view, R.id.tv_main_next, "field 'tv_main_next'");
        view = finder.findRequiredView(source, R.id.rl_leftmenu_userinfo_info, "field 'rl_leftmenu_userinfo_info'");
        target.rl_leftmenu_userinfo_info = finder.castView(view, R.id.rl_leftmenu_userinfo_info, "field 'rl_leftmenu_userinfo_info'");
        view = finder.findRequiredView(source, R.id.iv_main_menu, "field 'iv_main_menu'");
        target.iv_main_menu = finder.castView(view, R.id.iv_main_menu, "field 'iv_main_menu'");
        view = finder.findRequiredView(source, R.id.tv_leftmenu_name9, "field 'tv_leftmenu_name9'");
        target.tv_leftmenu_name9 = finder.castView(view, R.id.tv_leftmenu_name9, "field 'tv_leftmenu_name9'");
        view = finder.findRequiredView(source, R.id.rl_leftmenu_frame9, "field 'rl_leftmenu_frame9' and method 'rl_leftmenu_frame9'");
        target.rl_leftmenu_frame9 = finder.castView(view, R.id.rl_leftmenu_frame9, "field 'rl_leftmenu_frame9'");
        ((View) view).setOnClickListener(
            new DebouncingOnClickListener() {
              @Override public void doClick(View p0) {
                target.rl_leftmenu_frame9();
              }
            });
        view = finder.findRequiredView(source, R.id.rl_leftmenu_frame10, "field 'rl_leftmenu_frame10' and method 'rl_leftmenu_frame10'");
        target.rl_leftmenu_frame10 = finder.castView(view, R.id.rl_leftmenu_frame10, "field 'rl_leftmenu_frame10'");
        ((View) view).setOnClickListener(
            new DebouncingOnClickListener() {
              @Override public void doClick(View p0) {
                target.rl_leftmenu_frame10();
              }
            });
  }

  /**
   * Only field references are cleared. The click listeners stay attached to the views and still
   * hold the target until the views themselves are released.
   */
  @Override public void reset(T target) {
    target.tv_leftmenu_name12 = null;
    target.ll_leftmenu_content = null;
    target.tv_leftmenu_userinfo_type = null;
    target.rl_leftmenu_frame11 = null;
    target.rl_leftmenu_frame12 = null;
    target.tv_main_title = null;
    target.tv_leftmenu_name10 = null;
    target.tv_main_next = null;
    target.rl_leftmenu_userinfo_info = null;
    target.iv_main_menu = null;
    target.tv_leftmenu_name9 = null;
    target.rl_leftmenu_frame9 = null;
    target.rl_leftmenu_frame10 = null;
  }
}

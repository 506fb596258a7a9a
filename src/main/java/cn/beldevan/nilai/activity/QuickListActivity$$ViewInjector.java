/*
 * Connects QuickListActivity's layout views to its fields and sets up click handlers, for use
 * through ButterKnife.inject. inject works through a fixed list of view ids. It looks up each id
 * with findRequiredView and casts the result into the matching field of the target. Where the
 * binding also names a handler, it attaches a DebouncingOnClickListener that calls the method of
 * the same name on the target. reset undoes only the field half: it nulls every field that inject
 * filled and leaves the listeners on the views.
 */
package cn.beldevan.nilai.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.beldevan.nilai.R;

/**
 * T is bounded by QuickListActivity so the class can write the activity's package-private fields
 * and call its package-private handlers directly; that only compiles while this class stays in the
 * activity's package.
 */
public class QuickListActivity$$ViewInjector<T extends cn.beldevan.nilai.activity.QuickListActivity> implements ButterKnife.Injector<T> {
  /**
   * With ButterKnife.inject(this) the source is the activity itself, and finder resolves each id
   * against its content view. That view must already be set, or every lookup fails. If an id is
   * absent, the first failing lookup throws, and the fields after it stay unset.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each setOnClickListener must come directly after
    // its own findRequiredView, before view is reassigned to the next id.
    View view;
    // The quoted text is used only in the error raised when the id is missing from the layout; it
    // names both the field and the handler so the failure points at this binding.
    view = finder.findRequiredView(source, R.id.rl_quicklist_refundpolice, "field 'rl_quicklist_refundpolice' and method 'rl_quicklist_refundpolice'");
    // castView casts to the field's declared type. A layout element of another class fails here,
    // with the same kind of description in the error.
    target.rl_quicklist_refundpolice = finder.castView(view, R.id.rl_quicklist_refundpolice, "field 'rl_quicklist_refundpolice'");
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // current one, so a quick double tap reaches the handler only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        // The clicked view p0 is not passed on because the activity's handler takes no arguments.
        @Override public void doClick(
          View p0
        ) {
          // target is final in the signature so this anonymous listener can capture it and call
          // back into the activity later.
          target.rl_quicklist_refundpolice();
        }
      });
    // This binding names no method, so it only fills the field and adds no listener.
    view = finder.findRequiredView(source, R.id.tv_quicklist_refundpolice, "field 'tv_quicklist_refundpolice'");
    target.tv_quicklist_refundpolice = finder.castView(view, R.id.tv_quicklist_refundpolice, "field 'tv_quicklist_refundpolice'");
    view = finder.findRequiredView(source, R.id.ll_quicklist_modifydata, "field 'll_quicklist_modifydata' and method 'll_quicklist_modifydata'");
    target.ll_quicklist_modifydata = finder.castView(view, R.id.ll_quicklist_modifydata, "field 'll_quicklist_modifydata'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.ll_quicklist_modifydata();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_quicklist_adultcount, "field 'tv_quicklist_adultcount' and method 'tv_quicklist_adultcount'");
    target.tv_quicklist_adultcount = finder.castView(view, R.id.tv_quicklist_adultcount, "field 'tv_quicklist_adultcount'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.tv_quicklist_adultcount();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_quicklist_price, "field 'tv_quicklist_price'");
    target.tv_quicklist_price = finder.castView(view, R.id.tv_quicklist_price, "field 'tv_quicklist_price'");
    // The sliding header views carry the chatlist prefix but are looked up in this activity's
    // layout like the rest.
    view = finder.findRequiredView(source, R.id.tv_chatlist_sliding_left, "field 'tv_chatlist_sliding_left'");
    target.tv_chatlist_sliding_left = finder.castView(view, R.id.tv_chatlist_sliding_left, "field 'tv_chatlist_sliding_left'");
    view = finder.findRequiredView(source, R.id.ll_chatlist_sliding, "field 'll_chatlist_sliding' and method 'll_chatlist_sliding'");
    target.ll_chatlist_sliding = finder.castView(view, R.id.ll_chatlist_sliding, "field 'll_chatlist_sliding'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.ll_chatlist_sliding();
        }
      });
    view = finder.findRequiredView(source, R.id.rl_quicklist_pricedetail, "field 'rl_quicklist_pricedetail'");
    target.rl_quicklist_pricedetail = finder.castView(view, R.id.rl_quicklist_pricedetail, "field 'rl_quicklist_pricedetail'");
    view = finder.findRequiredView(source, R.id.iv_chatlist_sliding, "field 'iv_chatlist_sliding'");
    target.iv_chatlist_sliding = finder.castView(view, R.id.iv_chatlist_sliding, "field 'iv_chatlist_sliding'");
    view = finder.findRequiredView(source, R.id.btn_quicklist_send, "field 'btn_quicklist_send' and method 'btn_quicklist_send'");
    target.btn_quicklist_send = finder.castView(view, R.id.btn_quicklist_send, "field 'btn_quicklist_send'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.btn_quicklist_send();
        }
      });
    // mylist is cast to the activity's declared ScrollListView type, so the layout element behind
    // this id must be that class.
    view = finder.findRequiredView(source, R.id.mylist, "field 'mylist'");
    target.mylist = finder.castView(view, R.id.mylist, "field 'mylist'");
    view = finder.findRequiredView(source, R.id.tv_quicklist_childcount, "field 'tv_quicklist_childcount' and method 'tv_quicklist_childcount'");
    target.tv_quicklist_childcount = finder.castView(view, R.id.tv_quicklist_childcount, "field 'tv_quicklist_childcount'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.tv_quicklist_childcount();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_quicklist_city_title, "field 'tv_quicklist_city_title'");
    target.tv_quicklist_city_title = finder.castView(view, R.id.tv_quicklist_city_title, "field 'tv_quicklist_city_title'");
    view = finder.findRequiredView(source, R.id.tv_quicklist_city, "field 'tv_quicklist_city' and method 'tv_quicklist_city'");
    target.tv_quicklist_city = finder.castView(view, R.id.tv_quicklist_city, "field 'tv_quicklist_city'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.tv_quicklist_city();
        }
      });
    view = finder.findRequiredView(source, R.id.rl_quicklist_price, "field 'rl_quicklist_price' and method 'rl_quicklist_price'");
    target.rl_quicklist_price = finder.castView(view, R.id.rl_quicklist_price, "field 'rl_quicklist_price'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.rl_quicklist_price();
        }
      });
    view = finder.findRequiredView(source, R.id.ll_quicklist_initquick, "field 'll_quicklist_initquick' and method 'll_quicklist_initquick'");
    target.ll_quicklist_initquick = finder.castView(view, R.id.ll_quicklist_initquick, "field 'll_quicklist_initquick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.ll_quicklist_initquick();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_quicklist_history, "field 'tv_quicklist_history' and method 'tv_quicklist_history'");
    target.tv_quicklist_history = finder.castView(view, R.id.tv_quicklist_history, "field 'tv_quicklist_history'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.tv_quicklist_history();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_quicklist_pricedetail, "field 'tv_quicklist_pricedetail'");
    target.tv_quicklist_pricedetail = finder.castView(view, R.id.tv_quicklist_pricedetail, "field 'tv_quicklist_pricedetail'");
    view = finder.findRequiredView(source, R.id.tv_quicklist_reachdate, "field 'tv_quicklist_reachdate' and method 'tv_quicklist_reachdate'");
    target.tv_quicklist_reachdate = finder.castView(view, R.id.tv_quicklist_reachdate, "field 'tv_quicklist_reachdate'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.tv_quicklist_reachdate();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_chatlist_sliding_right, "field 'tv_chatlist_sliding_right'");
    target.tv_chatlist_sliding_right = finder.castView(view, R.id.tv_chatlist_sliding_right, "field 'tv_chatlist_sliding_right'");
    // The date title and the date value are separate views, and each gets its own click binding;
    // the activity routes both to the same date picker.
    view = finder.findRequiredView(source, R.id.tv_quicklist_reachdate_title, "field 'tv_quicklist_reachdate_title' and method 'tv_quicklist_reachdate_title'");
    target.tv_quicklist_reachdate_title = finder.castView(view, R.id.tv_quicklist_reachdate_title, "field 'tv_quicklist_reachdate_title'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.tv_quicklist_reachdate_title();
        }
      });
    view = finder.findRequiredView(source, R.id.rl_quicklist_content, "field 'rl_quicklist_content'");
    target.rl_quicklist_content = finder.castView(view, R.id.rl_quicklist_content, "field 'rl_quicklist_content'");
    view = finder.findRequiredView(source, R.id.rl_quicklist_initquick, "field 'rl_quicklist_initquick'");
    target.rl_quicklist_initquick = finder.castView(view, R.id.rl_quicklist_initquick, "field 'rl_quicklist_initquick'");
  }

  /**
   * Nulls the fields but does not touch the views or detach listeners. Those listeners still hold
   * target through their captured reference.
   */
  @Override public void reset(T target) {
    target.rl_quicklist_refundpolice = null;
    target.tv_quicklist_refundpolice = null;
    target.ll_quicklist_modifydata = null;
    target.tv_quicklist_adultcount = null;
    target.tv_quicklist_price = null;
    target.tv_chatlist_sliding_left = null;
    target.ll_chatlist_sliding = null;
    target.rl_quicklist_pricedetail = null;
    target.iv_chatlist_sliding = null;
    target.btn_quicklist_send = null;
    target.mylist = null;
    target.tv_quicklist_childcount = null;
    target.tv_quicklist_city_title = null;
    target.tv_quicklist_city = null;
    target.rl_quicklist_price = null;
    target.ll_quicklist_initquick = null;
    target.tv_quicklist_history = null;
    target.tv_quicklist_pricedetail = null;
    target.tv_quicklist_reachdate = null;
    target.tv_chatlist_sliding_right = null;
    target.tv_quicklist_reachdate_title = null;
    target.rl_quicklist_content = null;
    target.rl_quicklist_initquick = null;
  }
}

/*
 * Wires a RemarkInfoActivity to its inflated layout. inject looks up each required view in source
 * by resource ID and stores it in the matching field of target. For the register text and three
 * rows it also attaches a click listener that calls the target method of the same name. reset
 * clears those fields again. The finder decides how source is searched, so one injector serves
 * whatever source object ButterKnife passes in.
 */
package cn.beldevan.nilai.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.beldevan.nilai.R;

/**
 * Generic over T so subclasses of the activity reuse the same bindings; every field and method
 * touched here must stay non-private in the activity, since this class reaches them from outside
 * it.
 */
public class RemarkInfoActivity$$ViewInjector<T extends RemarkInfoActivity> implements ButterKnife.Injector<T> {
  /**
   * Each view is fetched on its own, so the order of lookups has no effect; the local view only
   * carries one view between its lookup, its cast and its optional listener.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the layout lacks this ID, so a renamed
    // or removed view shows up at injection time rather than later as a null field.
    view = finder.findRequiredView(source, R.id.tv_register_remarkinfo, "field 'tv_register_remarkinfo' and method 'tv_register_remarkinfo'");
    target.tv_register_remarkinfo = finder.castView(view, R.id.tv_register_remarkinfo, "field 'tv_register_remarkinfo'");
    // DebouncingOnClickListener drops clicks that arrive while an earlier one is still being
    // handled, then forwards to the target method; target is final so the anonymous class can call
    // it.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.tv_register_remarkinfo();
        }
      });
    view = finder.findRequiredView(source, R.id.ll_remarkinfo_content, "field 'll_remarkinfo_content'");
    target.ll_remarkinfo_content = finder.castView(view, R.id.ll_remarkinfo_content, "field 'll_remarkinfo_content'");
    // castView infers the field's declared type, so this tv-prefixed ID is cast to EditText to
    // match the activity's field.
    view = finder.findRequiredView(source, R.id.tv_remarkinfo_attri5_content, "field 'tv_remarkinfo_attri5_content'");
    target.tv_remarkinfo_attri5_content = finder.castView(view, R.id.tv_remarkinfo_attri5_content, "field 'tv_remarkinfo_attri5_content'");
    view = finder.findRequiredView(source, R.id.ll_remarkinfo_attri1, "field 'll_remarkinfo_attri1' and method 'll_remarkinfo_attri1'");
    target.ll_remarkinfo_attri1 = finder.castView(view, R.id.ll_remarkinfo_attri1, "field 'll_remarkinfo_attri1'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.ll_remarkinfo_attri1();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_remarkinfo_attri3_content, "field 'tv_remarkinfo_attri3_content'");
    target.tv_remarkinfo_attri3_content = finder.castView(view, R.id.tv_remarkinfo_attri3_content, "field 'tv_remarkinfo_attri3_content'");
    // The activity declares this field as EditText, so the inferred cast yields an EditText here
    // as well.
    view = finder.findRequiredView(source, R.id.et_remarkinfo_attri6_content, "field 'et_remarkinfo_attri6_content'");
    target.et_remarkinfo_attri6_content = finder.castView(view, R.id.et_remarkinfo_attri6_content, "field 'et_remarkinfo_attri6_content'");
    view = finder.findRequiredView(source, R.id.tv_remarkinfo_attri2_content, "field 'tv_remarkinfo_attri2_content'");
    target.tv_remarkinfo_attri2_content = finder.castView(view, R.id.tv_remarkinfo_attri2_content, "field 'tv_remarkinfo_attri2_content'");
    view = finder.findRequiredView(source, R.id.ll_remarkinfo_attri2, "field 'll_remarkinfo_attri2' and method 'll_remarkinfo_attri2'");
    target.ll_remarkinfo_attri2 = finder.castView(view, R.id.ll_remarkinfo_attri2, "field 'll_remarkinfo_attri2'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.ll_remarkinfo_attri2();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_remarkinfo_attri1_content, "field 'tv_remarkinfo_attri1_content'");
    target.tv_remarkinfo_attri1_content = finder.castView(view, R.id.tv_remarkinfo_attri1_content, "field 'tv_remarkinfo_attri1_content'");
    view = finder.findRequiredView(source, R.id.ll_remarkinfo_attri3, "field 'll_remarkinfo_attri3' and method 'll_remarkinfo_attri3'");
    target.ll_remarkinfo_attri3 = finder.castView(view, R.id.ll_remarkinfo_attri3, "field 'll_remarkinfo_attri3'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.ll_remarkinfo_attri3();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_remarkinfo_attri4_content, "field 'tv_remarkinfo_attri4_content'");
    target.tv_remarkinfo_attri4_content = finder.castView(view, R.id.tv_remarkinfo_attri4_content, "field 'tv_remarkinfo_attri4_content'");
  }

  /**
   * Nulls all eleven injected fields so the target stops referring to the views; listeners set on
   * the views themselves are left as they are.
   */
  @Override public void reset(T target) {
    target.tv_register_remarkinfo = null;
    target.ll_remarkinfo_content = null;
    target.tv_remarkinfo_attri5_content = null;
    target.ll_remarkinfo_attri1 = null;
    target.tv_remarkinfo_attri3_content = null;
    target.et_remarkinfo_attri6_content = null;
    target.tv_remarkinfo_attri2_content = null;
    target.ll_remarkinfo_attri2 = null;
    target.tv_remarkinfo_attri1_content = null;
    target.ll_remarkinfo_attri3 = null;
    target.tv_remarkinfo_attri4_content = null;
  }
}

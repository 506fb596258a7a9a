/*
 * Binds the eight views of one remark list row to the matching fields of
 * RemarkInfoListAdapter.ViewHolder, and clears them again. inject looks up each view by id in the
 * source, casts it to the field's type and stores it on the target. reset sets the same eight
 * fields back to null. Every lookup is required, so the row layout must contain all eight ids.
 */
package cn.beldevan.nilai.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;

public class RemarkInfoListAdapter$ViewHolder$$ViewInjector<T extends RemarkInfoListAdapter.ViewHolder> implements ButterKnife.Injector<T> {

  /**
   * Each pair of lines finds a view by id and then casts it. findRequiredView fails with the
   * quoted field name when the id is absent from source. castView fails in the same way when the
   * view is not the TextView or LinearLayout that the field needs. The order of the pairs does not
   * matter, since each pair writes only its own field.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_isusecar_remarkinfolist, "field 'tv_isusecar_remarkinfolist'");
    target.tv_isusecar_remarkinfolist = (TextView) finder.castView(view, R.id.tv_isusecar_remarkinfolist, "field 'tv_isusecar_remarkinfolist'");
    view = finder.findRequiredView(source, R.id.tv_ordertype_remarkinfolist, "field 'tv_ordertype_remarkinfolist'");
    target.tv_ordertype_remarkinfolist = (TextView) finder.castView(view, R.id.tv_ordertype_remarkinfolist, "field 'tv_ordertype_remarkinfolist'");
    view = finder.findRequiredView(source, R.id.ll_remarkinfolist_content1, "field 'll_remarkinfolist_content1'");
    target.ll_remarkinfolist_content1 = (LinearLayout) finder.castView(view, R.id.ll_remarkinfolist_content1, "field 'll_remarkinfolist_content1'");
    view = finder.findRequiredView(source, R.id.tv_info2_remarkinfolist, "field 'tv_info2_remarkinfolist'");
    target.tv_info2_remarkinfolist = (TextView) finder.castView(view, R.id.tv_info2_remarkinfolist, "field 'tv_info2_remarkinfolist'");
    view = finder.findRequiredView(source, R.id.tv_info1_remarkinfolist, "field 'tv_info1_remarkinfolist'");
    target.tv_info1_remarkinfolist = (TextView) finder.castView(view, R.id.tv_info1_remarkinfolist, "field 'tv_info1_remarkinfolist'");
    view = finder.findRequiredView(source, R.id.ll_remarkinfolist_frame, "field 'll_remarkinfolist_frame'");
    target.ll_remarkinfolist_frame = (LinearLayout) finder.castView(view, R.id.ll_remarkinfolist_frame, "field 'll_remarkinfolist_frame'");
    view = finder.findRequiredView(source, R.id.ll_remarkinfolist_content2, "field 'll_remarkinfolist_content2'");
    target.ll_remarkinfolist_content2 = (LinearLayout) finder.castView(view, R.id.ll_remarkinfolist_content2, "field 'll_remarkinfolist_content2'");
    view = finder.findRequiredView(source, R.id.tv_servicetime_remarkinfolist, "field 'tv_servicetime_remarkinfolist'");
    target.tv_servicetime_remarkinfolist = (TextView) finder.castView(view, R.id.tv_servicetime_remarkinfolist, "field 'tv_servicetime_remarkinfolist'");
  }

  /**
   * Drops every reference that inject set, so the target no longer holds the row's views.
   */
  @Override public void reset(T target) {
    target.tv_isusecar_remarkinfolist = null;
    target.tv_ordertype_remarkinfolist = null;
    target.ll_remarkinfolist_content1 = null;
    target.tv_info2_remarkinfolist = null;
    target.tv_info1_remarkinfolist = null;
    target.ll_remarkinfolist_frame = null;
    target.ll_remarkinfolist_content2 = null;
    target.tv_servicetime_remarkinfolist = null;
  }
}

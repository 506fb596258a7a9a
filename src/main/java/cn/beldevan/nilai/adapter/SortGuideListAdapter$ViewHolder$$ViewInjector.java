/*
 * Fills the three SortGuideListAdapter.ViewHolder fields from a row view and clears them again.
 * Each id is looked up with findOptionalView, so an id absent from the row leaves its field null
 * instead of failing. This lets one holder type serve both the content layout and the divider
 * layout. reset nulls all three fields.
 */
package cn.beldevan.nilai.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;

public class SortGuideListAdapter$ViewHolder$$ViewInjector<T extends SortGuideListAdapter.ViewHolder>
        implements ButterKnife.Injector<T> {

    public void inject(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        view = finder.findOptionalView(source, R.id.rl_sortguidelist_frame, null);
        target.rl_sortguidelist_frame = finder.castView(view, R.id.rl_sortguidelist_frame, "field 'rl_sortguidelist_frame'");
        view = finder.findOptionalView(source, R.id.tv_sortguidelist_name, null);
        target.tv_sortguidelist_name = finder.castView(view, R.id.tv_sortguidelist_name, "field 'tv_sortguidelist_name'");
        view = finder.findOptionalView(source, R.id.tv_sortguidelist_content, null);
        target.tv_sortguidelist_content = finder.castView(view, R.id.tv_sortguidelist_content, "field 'tv_sortguidelist_content'");
    }


    public void reset(T target) {
        target.rl_sortguidelist_frame = null;
        target.tv_sortguidelist_name = null;
        target.tv_sortguidelist_content = null;
    }
}

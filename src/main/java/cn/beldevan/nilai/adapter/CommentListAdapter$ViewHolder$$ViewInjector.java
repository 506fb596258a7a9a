/*
 * Fills the view fields of a CommentListAdapter.ViewHolder from a row view, and can clear them
 * again. inject looks up each field's ID in source through the Finder, so a row without one of
 * these IDs leaves that field null instead of failing. castView converts the found view to the
 * field's declared type and names the field if the type does not match. reset sets the same six
 * fields back to null. ButterKnife.inject in the ViewHolder constructor reaches this class.
 */
package cn.beldevan.nilai.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.view.CircleImageView;

public class CommentListAdapter$ViewHolder$$ViewInjector<T extends CommentListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findOptionalView(source, R.id.rl_commentlist_item, null);
        target.rl_commentlist_item = finder.castView(view, R.id.rl_commentlist_item, "field 'rl_commentlist_item'");

        view = finder.findOptionalView(source, R.id.tv_commentlist_date, null);
        target.tv_commentlist_date = finder.castView(view, R.id.tv_commentlist_date, "field 'tv_commentlist_date'");

        view = finder.findOptionalView(source, R.id.tv_commentlist_name, null);
        target.tv_commentlist_name = finder.castView(view, R.id.tv_commentlist_name, "field 'tv_commentlist_name'");

        view = finder.findOptionalView(source, R.id.tv_commentlist_content, null);
        target.tv_commentlist_content = finder.castView(view, R.id.tv_commentlist_content, "field 'tv_commentlist_content'");

        view = finder.findOptionalView(source, R.id.iv_commentlist_logo, null);
        target.iv_commentlist_logo = finder.castView(view, R.id.iv_commentlist_logo, "field 'iv_commentlist_logo'");

        // The divider field is a plain View, so the found view is stored without a cast.
        target.view_commentlist_divider = finder.findOptionalView(source, R.id.view_commentlist_divider, null);
    }

    @Override
    public void reset(T target) {
        target.rl_commentlist_item = null;
        target.tv_commentlist_date = null;
        target.tv_commentlist_name = null;
        target.tv_commentlist_content = null;
        target.iv_commentlist_logo = null;
        target.view_commentlist_divider = null;
    }
}

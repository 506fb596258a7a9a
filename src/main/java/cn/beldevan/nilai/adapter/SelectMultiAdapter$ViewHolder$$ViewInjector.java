/*
 * Binds the four views of a SelectMultiAdapter row to its ViewHolder fields. inject looks each
 * view up by id in the row view and casts it to the field's type, and reset sets the same four
 * fields back to null. It runs when the ViewHolder constructor calls ButterKnife.inject.
 */
package cn.beldevan.nilai.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;

/**
 * 自动生成的注入器
 * 
 *
 * @param <T>
 */
public class SelectMultiAdapter$ViewHolder$$ViewInjector<T extends SelectMultiAdapter.ViewHolder> implements ButterKnife.Injector<T> {

    /**
     * findRequiredView throws with the quoted field name when an id is absent, so every row layout
     * must contain all four ids.
     */
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.iv_selectmulti_icon, "field 'iv_selectmulti_icon'");
        target.iv_selectmulti_icon = finder.castView(view, R.id.iv_selectmulti_icon, "field 'iv_selectmulti_icon'");

        view = finder.findRequiredView(source, R.id.tv_selectmulti_name, "field 'tv_selectmulti_name'");
        target.tv_selectmulti_name = finder.castView(view, R.id.tv_selectmulti_name, "field 'tv_selectmulti_name'");

        view = finder.findRequiredView(source, R.id.rl_selectmulti_frame, "field 'rl_selectmulti_frame'");
        target.rl_selectmulti_frame = finder.castView(view, R.id.rl_selectmulti_frame, "field 'rl_selectmulti_frame'");

        view = finder.findRequiredView(source, R.id.iv_selectmulti_select, "field 'iv_selectmulti_select'");
        target.iv_selectmulti_select = finder.castView(view, R.id.iv_selectmulti_select, "field 'iv_selectmulti_select'");
    }

    @Override
    public void reset(T target) {
        target.iv_selectmulti_icon = null;
        target.tv_selectmulti_name = null;
        target.rl_selectmulti_frame = null;
        target.iv_selectmulti_select = null;
    }
}

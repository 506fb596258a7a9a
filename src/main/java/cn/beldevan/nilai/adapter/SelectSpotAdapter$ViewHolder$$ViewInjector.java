/*
 * Binds the four views of a SelectSpotAdapter grid cell to the matching ViewHolder fields, finding
 * each by id and casting it to the field's type. reset sets all four back to null, so the holder
 * no longer refers to the views. It runs when the ViewHolder constructor calls ButterKnife.inject.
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
public class SelectSpotAdapter$ViewHolder$$ViewInjector<T extends SelectSpotAdapter.ViewHolder> implements ButterKnife.Injector<T> {

    /**
     * Every lookup is required: if the cell layout lacks any of these ids, findRequiredView throws
     * with the quoted field name and the fields after it are left unset.
     */
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_selectspotgrid_name, "field 'tv_selectspotgrid_name'");
        target.tv_selectspotgrid_name = finder.castView(view, R.id.tv_selectspotgrid_name, "field 'tv_selectspotgrid_name'");

        view = finder.findRequiredView(source, R.id.iv_selectspotgrid_selected, "field 'iv_selectspotgrid_selected'");
        target.iv_selectspotgrid_selected = finder.castView(view, R.id.iv_selectspotgrid_selected, "field 'iv_selectspotgrid_selected'");

        view = finder.findRequiredView(source, R.id.rl_selectspotgrid_frame, "field 'rl_selectspotgrid_frame'");
        target.rl_selectspotgrid_frame = finder.castView(view, R.id.rl_selectspotgrid_frame, "field 'rl_selectspotgrid_frame'");

        view = finder.findRequiredView(source, R.id.iv_selectspotgrid_icon, "field 'iv_selectspotgrid_icon'");
        target.iv_selectspotgrid_icon = finder.castView(view, R.id.iv_selectspotgrid_icon, "field 'iv_selectspotgrid_icon'");
    }

    @Override
    public void reset(T target) {
        target.tv_selectspotgrid_name = null;
        target.iv_selectspotgrid_selected = null;
        target.rl_selectspotgrid_frame = null;
        target.iv_selectspotgrid_icon = null;
    }
}

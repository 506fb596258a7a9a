/*
 * Binds the activity's grid field to its view: inject finds the required view with id
 * gridView_selectlanguage in the source, casts it to ScrollGridView and stores it on the target,
 * and reset sets that field back to null.
 */
package cn.beldevan.nilai.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.view.ScrollGridView;

public class SelectLanguageActivity$$ViewInjector<T extends SelectLanguageActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.gridView_selectlanguage, "field 'gridView_selectlanguage'");
        target.gridView_selectlanguage = (ScrollGridView) finder.castView(view, R.id.gridView_selectlanguage, "field 'gridView_selectlanguage'");
    }

    @Override public void reset(T target) {
        target.gridView_selectlanguage = null;
    }
}

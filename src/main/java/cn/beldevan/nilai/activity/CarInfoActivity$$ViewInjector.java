/*
 * Binds CarInfoActivity's views for ButterKnife. rl_carinfo and mylist are looked up as optional,
 * so a missing id leaves those fields null. The close icon is required and gets only a debounced
 * click handler that calls iv_carinfo_close. reset nulls the two fields but has nothing to undo
 * for the listener.
 */
package cn.beldevan.nilai.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.beldevan.nilai.R;

public class CarInfoActivity$$ViewInjector<T extends CarInfoActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findOptionalView(source, R.id.rl_carinfo, null);
        target.rl_carinfo = finder.castView(view, R.id.rl_carinfo, "field 'rl_carinfo'");
        view = finder.findOptionalView(source, R.id.mylist, null);
        target.mylist = finder.castView(view, R.id.mylist, "field 'mylist'");
        // The text names only the method, because no field is bound for this view.
        view = finder.findRequiredView(source, R.id.iv_carinfo_close, "method 'iv_carinfo_close'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                View p0
            ) {
                target.iv_carinfo_close();
            }
        });
    }

    @Override public void reset(T target) {
        target.rl_carinfo = null;
        target.mylist = null;
    }
}

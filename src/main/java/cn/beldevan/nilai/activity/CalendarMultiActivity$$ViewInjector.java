/*
 * Binds the confirm button of CalendarMultiActivity for ButterKnife. inject finds the view as
 * required, stores it in the activity field, and sends debounced clicks to the activity's confirm
 * method. reset clears the field again.
 */
package cn.beldevan.nilai.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.beldevan.nilai.R;

public class CalendarMultiActivity$$ViewInjector<T extends CalendarMultiActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A required lookup fails injection when the id is missing, and the quoted text names the
        // field and the method in that error.
        view = finder.findRequiredView(source, R.id.btn_calendarmulti_confirm, "field 'btn_calendarmulti_confirm' and method 'btn_calendarmulti_confirm'");
        target.btn_calendarmulti_confirm = finder.castView(view, R.id.btn_calendarmulti_confirm, "field 'btn_calendarmulti_confirm'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                View p0
            ) {
                target.btn_calendarmulti_confirm();
            }
        });
    }

    @Override public void reset(T target) {
        target.btn_calendarmulti_confirm = null;
    }
}

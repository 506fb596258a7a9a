/*
 * Binds the activity's tv_main_next field to its view and sends that view's clicks to the
 * activity's tv_main_next method. inject finds the required view, casts it into the target field
 * and attaches a debouncing click listener. reset sets the field back to null so the activity no
 * longer holds the view.
 */
package cn.beldevan.nilai.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.beldevan.nilai.R;

public class MainActivity$$ViewInjector<T extends cn.beldevan.nilai.activity.MainActivity> implements ButterKnife.Injector<T>
{

    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source)
    {
        View view;
        view = (View) finder.findRequiredView(source, R.id.tv_main_next, "field 'tv_main_next' and method 'tv_main_next'");
        target.tv_main_next = (TextView) finder.castView(view, R.id.tv_main_next, "field 'tv_main_next'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {

            @Override
            public void doClick(android.view.View p0)
            {
                target.tv_main_next();
            }

        });
    }

    @Override
    public void reset(T target)
    {

        target.tv_main_next = null;
    }

}

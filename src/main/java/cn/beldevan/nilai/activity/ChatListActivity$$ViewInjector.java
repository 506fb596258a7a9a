/*
 * Binds four views of ChatListActivity for ButterKnife: two text views, a layout and an image
 * view. Each is looked up as required, so a missing id fails injection with the quoted
 * description. Only the layout gets a click handler, a debouncing listener that calls the
 * activity's ll_chatlist_sliding method. reset sets all four fields back to null, undoing what
 * inject assigned, while the listener stays on the view.
 */
package cn.beldevan.nilai.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.beldevan.nilai.R;

public class ChatListActivity$$ViewInjector<T extends ChatListActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_chatlist_sliding_left, "field 'tv_chatlist_sliding_left'");
        target.tv_chatlist_sliding_left = finder.castView(view, R.id.tv_chatlist_sliding_left, "field 'tv_chatlist_sliding_left'");
        // This view serves both a field and a click method, so the description names both.
        // castView then checks that the found view fits the field's declared type.
        view = finder.findRequiredView(source, R.id.ll_chatlist_sliding, "field 'll_chatlist_sliding' and method 'll_chatlist_sliding'");
        target.ll_chatlist_sliding = finder.castView(view, R.id.ll_chatlist_sliding, "field 'll_chatlist_sliding'");
        // The debouncing listener drops further clicks until the current one has been handled, so
        // a rapid double tap calls ll_chatlist_sliding once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                View p0
            ) {
                target.ll_chatlist_sliding();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_chatlist_sliding_right, "field 'tv_chatlist_sliding_right'");
        target.tv_chatlist_sliding_right = finder.castView(view, R.id.tv_chatlist_sliding_right, "field 'tv_chatlist_sliding_right'");
        // The image view is only stored for the activity to use. It has no listener here.
        view = finder.findRequiredView(source, R.id.iv_chatlist_sliding, "field 'iv_chatlist_sliding'");
        target.iv_chatlist_sliding = finder.castView(view, R.id.iv_chatlist_sliding, "field 'iv_chatlist_sliding'");
    }

    @Override public void reset(T target) {
        target.tv_chatlist_sliding_left = null;
        target.ll_chatlist_sliding = null;
        target.tv_chatlist_sliding_right = null;
        target.iv_chatlist_sliding = null;
    }
}

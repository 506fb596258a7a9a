/*
 * Provides a RecyclerView holder that finds child views by id once and caches them. It also
 * records the view type and a replaceable tag, and every typed accessor routes through findView,
 * so all share one cache.
 */
package com.zenteno.core.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 通用ViewHolder，按id查找并缓存子view
 */
public class BaseHolder extends RecyclerView.ViewHolder {

    /**
     * 创建时的view类型
     */
    public int viewType;
    /**
     * 创建holder的根view
     */
    public View contentView;
    /**
     * 默认也是根view
     */
    public Object tag;

    /**
     * Cache keyed by view id. An id with no matching child is stored as null, which reads as a
     * miss, so it is looked up again on each call.
     */
    private SparseArray<View> views = new SparseArray<>();

    /**
     * Both contentView and tag start as the root item view; tag is public and may be reassigned by
     * callers.
     */
    public BaseHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
        this.contentView = itemView;
        this.tag = itemView;
    }

    /**
     * The cast is unchecked. The caller's expected type decides T, and a mismatch surfaces as a
     * ClassCastException where the result is used.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public <T extends View> T getView(int id) {
        return findView(id);
    }

    public View findBaseView(int id) {
        return findView(id);
    }

    /**
     * Like the other typed accessors, this returns findView's result with T inferred from the
     * return type, so asking for the wrong widget type fails with a ClassCastException.
     */
    public TextView getTextView(int id) {
        return findView(id);
    }

    public TextView findTextView(int id) {
        return findView(id);
    }

    public SimpleDraweeView getDraweeView(int id) {
        return findView(id);
    }

    public SimpleDraweeView findDraweeView(int id) {
        return findView(id);
    }

    public SimpleDraweeView findImageView(int id) {
        return findView(id);
    }

    public RatingBar getRatingBar(int id) {
        return findView(id);
    }

    public RatingBar findRatingBar(int id) {
        return findView(id);
    }

    public ViewGroup getViewGroup(int id) {
        return findView(id);
    }

    public ViewGroup findViewGroup(int id) {
        return findView(id);
    }

    public LinearLayout getLinearLayout(int id) {
        return findView(id);
    }

    public ListView getListView(int id) {
        return findView(id);
    }

    public <T extends RecyclerView> T getRecyclerView(int id) {
        return findView(id);
    }
}

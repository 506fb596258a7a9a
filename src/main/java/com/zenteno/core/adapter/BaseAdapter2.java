/*
 * Adds item-click reporting to RecyclerView adapters. Subclasses call super when binding, so each
 * bound item view forwards its clicks to the listener set on the adapter, and they supply getItem
 * for lookup by position.
 */
package com.zenteno.core.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView适配器基类：条目点击回调
 */
public abstract class BaseAdapter2<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * The listener is read when a click happens, not at bind time, so it may be set, replaced or
     * cleared at any point.
     */
    private OnItemClickListener<VH> onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener<VH> listener) {
        this.onItemClickListener = listener;
    }

    /**
     * 子类先调用super，条目点击时回调监听器（未设置时不处理）
     */
    @Override
    public void onBindViewHolder(final VH holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position comes from getAdapterPosition at click time, so it reflects the
                    // item's current place. It can be NO_POSITION (-1) while a removal is pending
                    // layout.
                    onItemClickListener.onItemClick(holder, holder.getAdapterPosition());
                }
            }
        });
    }

    public abstract Object getItem(int position);

    public interface OnItemClickListener<VH extends RecyclerView.ViewHolder> {
        void onItemClick(VH holder, int position);
    }
}

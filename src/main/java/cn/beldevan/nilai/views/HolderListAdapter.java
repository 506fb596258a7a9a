/*
 * A BaseAdapter that inflates every row from one layout. It creates a holder for each new row,
 * stores it in the row's tag, and passes it to bindView whenever the row is shown again.
 * Subclasses supply the count, the items and the two abstract methods.
 */
package cn.beldevan.nilai.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.beldevan.nilai.adapter.ItemHolder;

/**
 * ListView适配器：用同一个布局创建条目，持有者保存在view的tag中复用
 */
public abstract class HolderListAdapter extends BaseAdapter {

    protected Context context;
    private int layoutId;

    public HolderListAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * Called only when a new row is inflated; position is the row's first position, not any later
     * one.
     */
    public abstract ItemHolder createViewHolder(View itemView, int position);

    public abstract void bindView(int position, ItemHolder holder, Object item);

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            // Passing false sizes the row with the parent's layout params without attaching it;
            // the ListView attaches it.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = createViewHolder(convertView, position);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder created when it was inflated.
            holder = (ItemHolder) convertView.getTag();
        }
        bindView(position, holder, getItem(position));
        return convertView;
    }
}

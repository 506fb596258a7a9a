/*
 * Shows one title/value pair per OrderPersonEntity.ListEntity through HolderListAdapter's holder
 * pattern. createViewHolder looks up the two text views once per item view, and the generic
 * bindView casts the holder and item before forwarding to the typed overload. getCount and getItem
 * read the list given to the constructor, which is kept by reference.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.OrderPersonEntity;
import cn.beldevan.nilai.views.HolderListAdapter;

import java.util.List;

public class OrderPersonAdapter extends HolderListAdapter {
    private List<OrderPersonEntity.ListEntity> items;

    @Override
    public void bindView(int position, ItemHolder holder, Object item) {
        bindView(position, (PersonViewHolder) holder, (OrderPersonEntity.ListEntity) item);
    }

    @Override
    public Object getItem(int position) {
        return getEntity(position);
    }

    public OrderPersonAdapter(Context context, List<OrderPersonEntity.ListEntity> datas) {
        // The layout id comes from a static method because it is needed in the super call, before
        // any instance field exists.
        super(context, getLayoutRes());
        this.items = datas;
    }

    private static int getLayoutRes() {
        return R.layout.item_layout_detail_order_persion;
    }

    public void bindView(int position, PersonViewHolder holder, OrderPersonEntity.ListEntity entity) {
        holder.nameView.setText(entity.title);
        holder.valueView.setText(entity.value);
    }

    @Override
    public PersonViewHolder createViewHolder(View itemView, int position) {
        PersonViewHolder holder = new PersonViewHolder();
        holder.nameView = (TextView) itemView.findViewById(R.id.tv_name);
        holder.valueView = (TextView) itemView.findViewById(R.id.tv_value);
        return holder;
    }

    static public class PersonViewHolder implements ItemHolder {
        public TextView nameView;
        public TextView valueView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public OrderPersonEntity.ListEntity getEntity(int p) {
        return items.get(p);
    }
}

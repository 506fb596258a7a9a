/*
 * Generic RecyclerView adapter that inflates a layout chosen per view type into a ListItemHolder
 * and leaves filling each row to a subclass. The item count comes from the items list, and
 * inflation uses the stored context. Binding first fills the row through fillItemView. Then, if an
 * item click listener is set, it wires a click on the whole row that reports the row's position
 * and id. Subclasses supply getItemLayoutId and fillItemView.
 */
package cn.beldevan.nilai.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Recyclerview adapter基类
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ListItemHolder> {

    /**
     * Public, and set only by the two-argument constructor; getItemCount treats null as an empty
     * list.
     */
    public List<T> items;
    public Context context;
    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * Leaves items and context null, so context must be assigned before any holder is created
     * because inflation reads it.
     */
    public BaseRecyclerAdapter() {}

    public BaseRecyclerAdapter(Context context, List<T> items) {
        this.items = items;
        this.context = context;
    }

    public ListItemHolder createItemHolder(
            ViewGroup parent,
            int viewType
    ) {
        // attachToRoot is false so that RecyclerView itself adds the row view to the parent.
        View view = LayoutInflater.from(context).inflate(getItemLayoutId(viewType), parent, false);
        return new ListItemHolder(view);
    }

    public abstract int getItemLayoutId(int viewType);

    public abstract void fillItemView(ListItemHolder.ViewCache viewCache, int position);

    /**
     * The listener field is read when the row is bound, so a listener set later only applies to
     * rows bound after that.
     */
    public void bindItem(final ListItemHolder holder, final int position){
        fillItemView(holder.getViewCache(), position);
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Object> list = new ArrayList<>();
                    list.add(v);
                    // The clicked view is handed to MobileDispatcher.monitorListener before the
                    // item listener runs.
                    MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/views/BaseRvAdapter$1", "onClick",
                            "onClick(Landroid/view/View;)V");
                    // The AdapterView parent argument is always null here. The position is read
                    // from the holder when the click happens, not taken from the bound position.
                    itemClickListener.onItemClick(null, v, holder.getPosition(), holder.getItemId());
                }
            });
        }
    }


    @Override
    public ListItemHolder onCreateViewHolder(ViewGroup parent,int viewType){
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(ListItemHolder h){
        super.onViewRecycled(h);
    }

    @Override
    public void onBindViewHolder(ListItemHolder h, int i) {
        bindItem(h, i);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public AdapterView.OnItemClickListener getItemClickListener() {
        return this.itemClickListener;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}

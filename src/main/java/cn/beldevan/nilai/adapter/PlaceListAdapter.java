/*
 * Shows an array of Place names as a RecyclerView list, one text row each, with a single click
 * listener shared by every row. PlaceViewHolder attaches that listener to tv_text once per holder.
 * Each bind writes the row's position into the same view's tag, where a handler reading the tag
 * can map it back to an index in places.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.Place;
import cn.beldevan.nilai.listener.NoDoubleClickListener;

import com.zenteno.core.adapter.BaseHolder;

public class PlaceListAdapter extends RecyclerView.Adapter {
    private Place[] places;
    private LayoutInflater inflater;
    private NoDoubleClickListener listener;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PlaceListAdapter(Context context, Place[] places, NoDoubleClickListener listener) {
        inflater = LayoutInflater.from(context);
        this.places = places;
        this.listener = listener;
    }

    public void setPlaces(Place[] places) {
        this.places = places;
        // Replacing the array refreshes the whole list, because no per-item change is known.
        notifyDataSetChanged();
    }

    public BaseHolder createHolder(ViewGroup viewGroup, int type) {
        return new PlaceViewHolder(inflater.inflate(R.layout.item_play_edit_place_list, viewGroup, false), type, listener);
    }

    public void bindViewHolder(BaseHolder holder, int position) {
        // The tag is rewritten on every bind because recycled holders move between positions; a
        // holder reused for row 3 gets tag 3 and places[3].name.
        holder.getTextView(R.id.tv_text).setTag(position);
        holder.getTextView(R.id.tv_text).setText(places[position].name);
    }

    @Override
    public int getItemCount() {
        // A null array counts as empty, so the adapter can be built before any places exist.
        return places == null ? 0 : places.length;
    }

    private static class PlaceViewHolder extends BaseHolder {
        public PlaceViewHolder(View itemView, int type, NoDoubleClickListener listener) {
            super(itemView, type);
            itemView.findViewById(R.id.tv_text).setOnClickListener(listener);
        }
    }
}

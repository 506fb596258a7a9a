/*
 * Shows a fixed list of plays as cards, with no paging or footer. setItems copies the given plays
 * into the adapter's own list and redraws, and each row binds one play through
 * PlayCardView.bindPlayInfo.
 */
package cn.beldevan.nilai.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.TGPlay;
import cn.beldevan.nilai.views.PlayCardView;

import com.zenteno.core.adapter.BaseAdapter2;

import java.util.ArrayList;
import java.util.List;

public class PlayCardListAdapter extends BaseAdapter2<PlayCardListAdapter.PlayCardViewHolder> {
    private List<TGPlay> items;

    public PlayCardListAdapter() {
        items = new ArrayList<>();
    }

    public Object getData(int i) {
        return getItem(i);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public TGPlay getItem(int position) {
        return items.get(position);
    }

    @Override
    public PlayCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlayCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_card, parent,
                false), viewType);
    }

    @Override
    public void onBindViewHolder(PlayCardViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.card.bindPlayInfo(items.get(position));
    }

    /**
     * Copies rather than keeps the caller's list, so later changes to it do not show until
     * setItems is called again; a null list throws from addAll.
     */
    public void setItems(List<TGPlay> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public static class PlayCardViewHolder extends RecyclerView.ViewHolder {
        PlayCardView card;

        public PlayCardViewHolder(View itemView, int viewType) {
            super(itemView);
            // The root of item_play_card must be a PlayCardView, or this cast throws.
            card = (PlayCardView) itemView;
        }
    }
}

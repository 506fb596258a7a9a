/*
 * Lists Help entries in two row layouts chosen from each entry's type. Each row is tagged with its
 * position and shares one click listener. A click reads the tag and toggles a single selected
 * position, notifying the affected rows. The selection can also be read and set from outside; the
 * setter does not notify.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.Help;
import cn.beldevan.nilai.views.BaseRecyclerAdapter;
import cn.beldevan.nilai.views.ListItemHolder;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

public class HelpCenterAdapter extends BaseRecyclerAdapter<Help> {

    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;
    /**
     * The ordinals serve as view-type numbers, so reordering the constants changes which layout
     * each type gets.
     */
    private enum ItemType {
        ITEM_HELP_CENTER_CONTENT, ITEM_HELP_CENTER_CALL
    }

    private MyOnClickListener clickListener;

    public HelpCenterAdapter(Context context, List<Help> datas) {
        items = datas;
        this.context = context;
        clickListener = new MyOnClickListener();
    }

    @Override
    public int getItemLayoutId(int itemType) {
        // Every view type other than the content ordinal gets the call layout.
        return itemType == ItemType.ITEM_HELP_CENTER_CONTENT.ordinal()
                ? R.layout.item_help_center_content : R.layout.item_help_center_call;
    }

    @Override
    public int getItemViewType(int position) {
        Help item = items.get(position);
        // type 1 gives a content row; every other value, 0 included, gives a call row.
        ItemType type = item.type == 1
                ? ItemType.ITEM_HELP_CENTER_CONTENT: ItemType.ITEM_HELP_CENTER_CALL;

        return type.ordinal();
    }

    @Override
    public void fillItemView(ListItemHolder.ViewCache holder, int position) {
        Help item = items.get(position);
        holder.findTextView(R.id.tv_help_title).setText(item.title);

        // The position tag lets the single shared listener know which row was clicked.
        holder.getItemView().setTag(position);
        holder.getItemView().setOnClickListener(clickListener);

        // The last two rows hide their divider; e.g. with 5 items, positions 3 and 4 hide it and 0
        // to 2 show it.
        if (position >= items.size() - 2) {
            holder.getView(R.id.view_help_center_divider).setVisibility(View.GONE);
        } else {
            // Set back to visible so a recycled row that hid its divider shows it again.
            holder.getView(R.id.view_help_center_divider).setVisibility(View.VISIBLE);
        }
    }

    public Help getItem(int position) {
        return items.get(position);
    }

    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Reports the click to the monitoring agent
            List<Object> list = new ArrayList<>();
            list.add(v);
            MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/adapter/HelpCenterAdapter$MyOnClickListener",
                    "onClick", "onClick(Landroid/view/View;)V");
            // Unboxes the Integer tag set in fillItemView.
            int pos = (int) v.getTag();
            toggleSelection(pos);
        }
    }

    // Deselects the item if it is already selected, otherwise moves the selection to it
    private void toggleSelection(int position) {
        // E.g. with row 2 selected, clicking row 2 clears the selection, while clicking row 4
        // refreshes rows 2 and 4.
        if (position == selectedPosition) {
            selectedPosition = -1;
            notifyItemChanged(position);
        } else {
            int oldSelection = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(oldSelection);
            notifyItemChanged(selectedPosition);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}

/*
 * Renders an order list in a RecyclerView with an optional header row at position 0 and an
 * optional footer row placed after the header group's orders, both drawn with the same count
 * layout, while every other row shows one order. getItemViewType and getDataPosition translate
 * adapter positions into indices of the shared orderList, which setFooter extends with the footer
 * group's orders. Clicks are handled by the caller's listeners, attached once when holders are
 * created; binding only refreshes the views and the tags (order number, operation type, item,
 * position) those listeners read.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.Order;
import cn.beldevan.nilai.data.OrderDetail;
import cn.beldevan.nilai.data.OrderListBean;
import cn.beldevan.nilai.listener.NoDoubleClickListener;

import com.zenteno.core.adapter.BaseHolder;

import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter {
    /**
     * Shared by both action buttons and the whole order row of every OrderViewHolder; the clicked
     * view's tags tell the listener which order and operation were hit.
     */
    private View.OnClickListener itemClickListener;
    /**
     * Same list object the caller passed in, so setFooter's addAll also grows the caller's list;
     * it holds the header group's orders followed by the footer group's orders.
     */
    private List<OrderListBean.List.OrderList> orderList;
    private Context context;
    private View.OnClickListener showAllClickListener;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_FOOTER = 3;
    /**
     * Non-null means a header row exists; its orderList size also decides where the footer row
     * sits.
     */
    private OrderListBean.List headerList;
    private OrderListBean.List footerList;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public OrderListAdapter(Context context, List<OrderListBean.List.OrderList> list, View.OnClickListener clickListener, NoDoubleClickListener showAllListener) {
        this.context = context;
        this.orderList = list;
        this.itemClickListener = clickListener;
        this.showAllClickListener = showAllListener;
    }

    public BaseHolder createHolder(ViewGroup parent, int viewType) {
        // 根据不同的ViewType 创建不同的 ViewHolder 对象
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            return new HeaderViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_order_list_count, parent, false),
                    viewType);
        } else {
            return new OrderViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_order_list, parent, false),
                    viewType);
        }
    }

    public void bindViewHolder(BaseHolder holder, int position) {
        OrderListBean.List.OrderList listItem = null;
        // Header and footer share bindHeader and differ only in which group they pass; all
        // remaining rows map to an orderList entry.
        switch (getItemViewType(position)) {
            case TYPE_HEADER: {
                bindHeader(holder, this.headerList);
                break;
            }
            case TYPE_FOOTER: {
                bindHeader(holder, this.footerList);
                break;
            }
            case TYPE_ITEM: {
                int p = getDataPosition(position, true);
                listItem = orderList.get(p);
                // Rows lacking the order or the user are left with whatever the recycled holder
                // showed before.
                if (listItem == null || listItem.order == null || listItem.user == null) return;

                Order order = listItem.order;
                holder.findImageView(R.id.sdv_head).setImageURI(listItem.user.logo);
                holder.findTextView(R.id.tv_guest_name).setText(listItem.user.name);
                holder.findTextView(R.id.tv_desc).setVisibility(TextUtils.isEmpty(order.desc) ? View.GONE : View.VISIBLE);
                holder.findTextView(R.id.tv_desc).setText(order.desc);

                holder.findTextView(R.id.tv_tag).setText(order.orderStatusTitle);
                // The cast needs tv_tag's background to be a GradientDrawable; the fill set below
                // is what colours the status tag.
                GradientDrawable statusBg = (GradientDrawable) holder.findTextView(R.id.tv_tag).getBackground();
                // parentTitle is only set by setFooter, so orders from the footer group titled
                // "即将开始" get the grey tag and all others orange.
                if (TextUtils.equals("即将开始", listItem.parentTitle)) {
                    statusBg.setColor(0xFF9A9A9A);
                } else {
                    statusBg.setColor(0xFFFF6E40);
                }
                // Prefixes the title with three spaces plus one blank per status-title character:
                // characters below 11904 add U+2000 and the rest add the wider U+3000. For a
                // two-letter Latin status "OK" the text becomes three spaces, two U+2000, then the
                // title, so the title starts after a gap that grows with the tag text.
                String tt = order.orderStatusTitle;
                StringBuilder sb = new StringBuilder();
                sb.append("   ");
                for (int i = 0; i < tt.length(); i++) {
                    char chark = tt.charAt(i);
                    if (chark < 11904) {
                        sb.append("\u2000");
                    } else {
                        sb.append("\u3000");
                    }
                }
                sb.append(order.title);
                holder.findTextView(R.id.tv_title).setText(sb.toString());
                holder.findTextView(R.id.tv_price).setText(context.getString(R.string.format_price, order.price));
                holder.findTextView(R.id.tv_guest_count).setText(order.guestCountDesc);
                holder.findTextView(R.id.tv_service_date).setText(order.serviceDate);
                // Replaces the text set on the line above with the comma-split, multi-line form.
                setLinesText(holder.findTextView(R.id.tv_service_date), order.serviceDate);
                // action
                bindOrderButtons(holder, listItem, position);
                // The order number travels as a tag on the row so itemClickListener can open the
                // right order.
                holder.findBaseView(R.id.rv_order_list).setTag(order.orderNo);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Header and footer add one row each; hasPlaceholder always returns false, so it adds
        // nothing.
        int count = 0;
        if (orderList != null) {
            count = orderList.size();
        }
        if (hasHeader()) count++;
        if (hasFooter()) count++;
        if (hasPlaceholder()) count++;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The header test runs first, so with a header row 0 is never the footer. Without a header
        // and with headerList null, getFooterPosition is 0 and the footer takes row 0.
        if (position == 0 && hasHeader()) {
            return TYPE_HEADER;
        } else if (hasFooter() && position == getFooterPosition()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    private boolean hasPlaceholder() {
        return false;
    }

    private boolean hasHeader() {
        return headerList != null;
    }

    private boolean hasFooter() {
        return footerList != null;
    }

    private void refreshFooter() {
        int fp = getFooterPosition();
        notifyItemChanged(fp);
    }

    /**
     * Footer row index is one for the header plus the header group's order count. With a header
     * holding 2 orders the footer is row 3, so rows 1 and 2 are orderList[0] and orderList[1] and
     * row 4 onward continue from orderList[2].
     */
    private int getFooterPosition() {
        int fp = 0;
        if (hasHeader()) fp++;

        if (headerList != null && headerList.orderList != null) {
            fp += headerList.orderList.size();
        }
        return fp;
    }

    public void setHeader(OrderListBean.List list) {
        // The first header inserts a row (count grows by one); later calls only replace the data
        // of the existing row 0.
        if (headerList == null) {
            headerList = list;
            notifyItemInserted(0);
        } else {
            headerList = list;
            notifyItemChanged(0);
        }
    }

    /**
     * Removes row 0 and reports the removal, as getItemCount drops by one.
     */
    public void clearHeader() {
        if (headerList != null) {
            headerList = null;
            notifyItemRemoved(0);
        }
    }

    /**
     * Takes an adapter position, not a list index; emptying orderOperateList makes
     * bindOrderButtons leave both buttons hidden on the rebind, and it needs that list to be
     * non-null.
     */
    public void clearOperateButtons(int position) {
        int dataPosition = getDataPosition(position, true);
        OrderListBean.List.OrderList orderList = this.orderList.get(dataPosition);
        orderList.order.orderOperateList.clear();
        notifyItemChanged(position);
    }

    /**
     * The list must be non-null, since its orderList is read right away.
     */
    public void setFooter(OrderListBean.List list) {
        footerList = list;
        refreshFooter();
        if (footerList.orderList != null) {
            // Each footer order remembers its group title, which bindViewHolder checks to choose
            // the tag colour.
            for (OrderListBean.List.OrderList orderList : footerList.orderList) {
                orderList.parentTitle = list.title;
            }
            orderList.addAll(footerList.orderList);
            // A full refresh is used because the appended orders change both the count and the
            // positions after the footer.
            notifyDataSetChanged();
        }
    }

    public void clearFooter() {
        // No notify call is made here; the footer row changes only when the adapter is next
        // refreshed.
        footerList = null;
    }

    private void bindHeader(BaseHolder holder, OrderListBean.List list) {
        if (list == null) {
            holder.findBaseView(R.id.rl_header_layout).setVisibility(View.GONE);
        } else {
            holder.findBaseView(R.id.rl_header_layout).setVisibility(View.VISIBLE);
            holder.findTextView(R.id.tv_order_count).setText(String.valueOf(list.count));
            holder.findTextView(R.id.tv_order_head).setText(context.getString(R.string.order_header, list.title));
            // "Show all" appears only when the group has more than 2 orders, its status is "进行中"
            // and its title is not "即将开始". Count 3 with that status and another title shows it;
            // count 2 hides it. The title tag tells showAllClickListener which group to expand.
            if (list.count > 2 && TextUtils.equals("进行中", list.status) && !TextUtils.equals("即将开始", list.title)) {
                holder.findBaseView(R.id.tv_show_all).setVisibility(View.VISIBLE);
                holder.findBaseView(R.id.tv_show_all).setTag(list.title);
            } else {
                holder.findBaseView(R.id.tv_show_all).setVisibility(View.GONE);
            }
        }
    }

    private void setLinesText(TextView tv_service_date, String text) {
        // Each comma becomes a line break and trim removes the last newline, e.g. "a,b" becomes
        // "a\nb".
        String[] lines = text.split(",");
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append("\n");
        }
        tv_service_date.setText(sb.toString().trim());
    }

    private void bindOrderButtons(BaseHolder holder, OrderListBean.List.OrderList listItem, int position) {
        // Both buttons are hidden first so a recycled holder does not keep the previous order's
        // buttons; only operation types listed below can show them again.
        holder.findTextView(R.id.tv_button_gray).setVisibility(View.GONE);
        holder.findTextView(R.id.tv_button_light).setVisibility(View.GONE);
        List<OrderDetail.OrderOperateListEntity> list = listItem.order.orderOperateList;
        if (list != null && list.size() != 0) {
            // Each operation type maps to either the grey or the light button. If several
            // operations map to the same button, the later one overwrites its text and tags.
            for (OrderDetail.OrderOperateListEntity orderOperateListEntity : list) {
                switch (orderOperateListEntity.type) {
                    case 9:
                    case 6:
                    case 3:
                    case 12:
                    case 14: {
                        holder.findTextView(R.id.tv_button_gray).setVisibility(View.VISIBLE);
                        holder.findTextView(R.id.tv_button_gray).setText(orderOperateListEntity.title);
                        holder.findTextView(R.id.tv_button_gray).setTag(R.id.tag_order_list_item_type, orderOperateListEntity.type);
                        holder.findTextView(R.id.tv_button_gray).setTag(R.id.tag_order_list_item, listItem);
                        holder.findTextView(R.id.tv_button_gray).setTag(R.id.tag_order_list_item_position, position);
                        break;
                    }
                    case 1:
                    case 5:
                    case 11:
                    case 15:
                    case 2:
                    case 4:
                    case 7:
                    case 8:
                    case 10: {
                        holder.findTextView(R.id.tv_button_light).setVisibility(View.VISIBLE);
                        holder.findTextView(R.id.tv_button_light).setText(orderOperateListEntity.title);
                        holder.findTextView(R.id.tv_button_light).setTag(R.id.tag_order_list_item_type, orderOperateListEntity.type);
                        holder.findTextView(R.id.tv_button_light).setTag(R.id.tag_order_list_item, listItem);
                        holder.findTextView(R.id.tv_button_light).setTag(R.id.tag_order_list_item_position, position);
                        break;
                    }
                    default: {
                        // 不显示
                    }
                }
            }
        }
    }

    /**
     * With isAdapterPosition true, an adapter row becomes an orderList index by subtracting one
     * for a footer at or before the row and one for a header. With a header, 2 header-group orders
     * and a footer, row 4 gives 4-1-1=2. Indices past the list end throw IllegalStateException.
     * With false, a list index only gets one added for a header.
     */
    private int getDataPosition(int position, boolean isAdapterPosition) {
        int fp, ip;
        if (isAdapterPosition) {
            ip = position;
            if (hasFooter() && position >= getFooterPosition()) {
                ip--;
            }
            if (hasHeader()) ip--;

            if (ip >= orderList.size()) {
                throw new IllegalStateException("Index is defined in wrong range!");
            }
            return ip;
        } else {
            fp = position;
            if (hasHeader()) fp++;
            return fp;
        }
    }

    private class OrderViewHolder extends BaseHolder {

        /**
         * Listeners are attached once per holder, so binding never re-registers them; it only
         * updates the tags.
         */
        private OrderViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            itemView.findViewById(R.id.tv_button_gray).setOnClickListener(itemClickListener);
            itemView.findViewById(R.id.tv_button_light).setOnClickListener(itemClickListener);
            itemView.findViewById(R.id.rv_order_list).setOnClickListener(itemClickListener);
        }
    }

    private class HeaderViewHolder extends BaseHolder {
        private HeaderViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            // Header and footer rows use this holder, so both route "show all" clicks to the same
            // listener.
            itemView.findViewById(R.id.tv_show_all).setOnClickListener(showAllClickListener);
        }
    }
}

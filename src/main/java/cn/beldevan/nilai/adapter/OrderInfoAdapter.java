/*
 * Fills the title/value rows of an order detail list, choosing how to show each value by its
 * entity type. Type 2 rows list dates: styled lines with a car-use label and remark for order type
 * "16", plain date lines for any other order type. Type 3 rows show a primary-coloured value that
 * opens the refund policy when tapped. Type 4 rows show a price through the rmb_string format, and
 * any other type shows plain grey text. The tap behaviour travels through view tags set while
 * binding and read by the single listener attached when the holder is created.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.OrderInfoEntity;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.navigation.Navigator;
import cn.beldevan.nilai.views.HolderListAdapter;

import java.util.List;

/**
 * 订单信息
 */
public class OrderInfoAdapter extends HolderListAdapter {

    private List<OrderInfoEntity.ListEntity> items;
    /**
     * Order type as a string; only "16" switches date rows to the styled multi-line form.
     */
    private String orderType;

    public OrderInfoAdapter(Context context, List<OrderInfoEntity.ListEntity> items, String orderType) {
        super(context, getLayoutId());
        this.items = items;
        this.orderType = orderType;
    }

    /**
     * Static because the layout id is needed in the super constructor call, before any instance
     * fields are set.
     */
    private static int getLayoutId() {
        return R.layout.item_layout_detail_order_info;
    }

    @Override
    public void bindView(int position, ItemHolder holder, Object item) {
        bindItem(position, (OrderInfoViewHolder) holder, (OrderInfoEntity.ListEntity)item);
    }

    public void bindItem(int position, OrderInfoViewHolder holder, OrderInfoEntity.ListEntity listEntity) {
        holder.titleView.setText(listEntity.title);
        // Clears the type tag first so that a recycled value view which once showed a type 3 row
        // stops opening the refund policy.
        holder.valueView.setTag(R.id.tag_item_type, null);

        if (listEntity.type == 2) {
            bindDetail(holder, listEntity);
        } else if (listEntity.type == 3) {
            holder.valueView.setText(listEntity.value);
            holder.valueView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.valueView.setTag(R.id.tag_item_type, listEntity.type);
            // The click listener later reads this value id and casts it to String.
            holder.valueView.setTag(R.id.tag_item_value_id, listEntity.valueId);
        } else if (listEntity.type == 4) {
            // The value string fills the rmb_string format and is drawn in the price colour.
            holder.valueView.setText(String.format(context.getString(R.string.rmb_string), listEntity.value));
            holder.valueView.setTextColor(context.getResources().getColor(R.color.price_text_color));
        } else {
            holder.valueView.setText(listEntity.value);
            holder.valueView.setTextColor(Color.parseColor("#757575"));
        }
    }

    private void bindDetail(OrderInfoViewHolder holder, OrderInfoEntity.ListEntity listEntity) {
        if (TextUtils.equals(orderType, "16")) {
            bindDateListItems(holder, listEntity);
        } else {
            bindDateText(holder, listEntity);
        }
    }

    /**
     * Each date entry becomes a dark grey date, four spaces and an orange car-use label chosen by
     * hasCar == 1, then an optional 14 dp grey remark line; the text is cleared first because
     * append adds to what the view already holds.
     */
    private void bindDateListItems(OrderInfoViewHolder holder, OrderInfoEntity.ListEntity listEntity) {
        holder.valueView.setText("");
        List<OrderInfoEntity.ListEntity.DateListEntity> listEntities = listEntity.list;
        for (OrderInfoEntity.ListEntity.DateListEntity item : listEntities) {
            SpannableString date = new SpannableString(item.date);
            date.setSpan(new ForegroundColorSpan(Color.parseColor("#424242")), 0, item.date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.valueView.append(date);

            SpannableString hasCar = new SpannableString(item.hasCar == 1 ?
                    "用车" : "不用车");
            hasCar.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6E40")), 0, hasCar.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.valueView.append("    ");
            holder.valueView.append(hasCar);

            if (!TextUtils.isEmpty(item.remark)) {
                SpannableString remark = new SpannableString("备注：" + item.remark);
                remark.setSpan(new AbsoluteSizeSpan(14, true), 0, remark.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                remark.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, remark.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.valueView.append("\n");
                holder.valueView.append(remark);
            }
            // Adds a line break between entries but not after the last; with two entries, only the
            // first is followed by one.
            if (listEntities.indexOf(item) != (listEntities.size() - 1)) {
                holder.valueView.append("\n");
            }
        }
    }

    private void bindDateText(OrderInfoViewHolder holder, OrderInfoEntity.ListEntity listEntity) {
        StringBuilder builder = new StringBuilder();
        for (OrderInfoEntity.ListEntity.DateListEntity item : listEntity.list) {
            builder.append(item.date).append("\n");
        }
        // trim drops the trailing newline left after the last date; an empty list gives empty
        // text.
        holder.valueView.setText(builder.toString().trim());
        holder.valueView.setTextColor(Color.parseColor("#757575"));
    }

    @Override
    public ItemHolder createViewHolder(View v, int i) {
        return newViewHolder(v, i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getEntity(i);
    }

    public OrderInfoEntity.ListEntity getEntity(int i) {
        return items.get(i);
    }

    /**
     * 创建布局组
     */
    public OrderInfoViewHolder newViewHolder(View v, int position) {
        OrderInfoViewHolder holder = new OrderInfoViewHolder();
        holder.titleView = (TextView) v.findViewById(R.id.tv_name);
        holder.valueView = (TextView) v.findViewById(R.id.tv_value);
        // The listener is attached once per holder and reads the tags at tap time, so it follows
        // whichever row the view currently shows.
        holder.valueView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (TextView.class.isAssignableFrom(v.getClass())) {
                    // The tag is null for rows other than type 3, and the null check runs before
                    // the unboxing cast.
                    if (v.getTag(R.id.tag_item_type) != null && (int) v.getTag(R.id.tag_item_type) == 3) {
                        // Integer.valueOf throws NumberFormatException unless the value id is a
                        // numeric string.
                        Navigator.startRefundPolicy(Integer.valueOf((String) v.getTag(R.id.tag_item_value_id)));
                    }
                }
            }
        });
        return holder;
    }

    /**
     * 订单信息
     */
    public static class OrderInfoViewHolder implements ItemHolder {
        public TextView titleView;
        public TextView valueView;
    }
}

/*
 * Lists coupons in a RecyclerView. A coupon whose type is 2 gets a separate layout with its own
 * text views, and any other type gets the normal layout. A tap on any row goes through
 * toggleSelection, which updates selectedPosition and redraws the affected rows. When the adapter
 * is built as selectable, each row's radio button is checked only at selectedPosition, and callers
 * read the choice with getSelectedPosition, where -1 means nothing is chosen.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.Coupon;
import cn.beldevan.nilai.views.BaseRecyclerAdapter;
import cn.beldevan.nilai.views.ListItemHolder;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

import java.util.ArrayList;
import java.util.List;

public class CouponListAdapter extends BaseRecyclerAdapter<Coupon>{

    /**
     * An index into items, not a coupon id. -1 means no coupon is selected.
     */
    private int selectedPosition = -1;
    /**
     * Only decides whether the radio button is shown. Taps still change selectedPosition either
     * way.
     */
    private boolean selectable = false;
    private MyOnClickListener clickListener;

    public CouponListAdapter(Context context, List<Coupon> list){
        this.items = list;
        this.context = context;
        // One listener instance serves every row. It learns which row was tapped from the position
        // stored as the item view's tag.
        clickListener = new MyOnClickListener();
    }

    public CouponListAdapter(Context context, List<Coupon> list, boolean selectable) {
        this.items = list;
        this.context = context;
        this.selectable = selectable;
        clickListener = new MyOnClickListener();
    }

    @Override
    public int getItemLayoutId(int viewType) {
        // The view type is the enum ordinal from getItemViewType. The free ordinal picks the free
        // layout, and every other value falls back to the normal layout.
        if (viewType == CouponViewType.ITEM_COUPON_FREE.ordinal()) {
            return R.layout.item_coupon_list_free;
        }
        return R.layout.item_coupon_list;
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position).type == 2) {
            // 免费券
            return CouponViewType.ITEM_COUPON_FREE.ordinal();
        }
        return CouponViewType.ITEM_COUPON_NORMAL.ordinal();

    }

    @Override
    public void fillItemView(ListItemHolder.ViewCache viewCache, int position) {
        Coupon coupon = items.get(position);
        // The end_date resource is a format string that receives the coupon's endDate.
        viewCache.findTextView(R.id.tv_overdue_date).setText(String.format(context.getString(R.string.end_date), coupon.endDate));

        viewCache.findTextView(R.id.tv_proviso).setText(coupon.typeName);
        if (selectable) {
            RadioButton radioButton = (RadioButton) viewCache.getView(R.id.radio);
            radioButton.setVisibility(View.VISIBLE);
            // Set on every bind because row views are recycled. For example, with selectedPosition
            // 2 only row 2 shows checked, and every other row is explicitly unchecked.
            radioButton.setChecked(position == selectedPosition);
        } else {
            viewCache.getView(R.id.radio).setVisibility(View.GONE);
        }

        // Uses the same type == 2 test as getItemViewType, so the views looked up here belong to
        // the layout chosen for this row.
        if (coupon.type==2) {
            // 免费券
            viewCache.findTextView(R.id.tv_coupon_free_explain).setText(String.format(context.getString(R.string.bracket), coupon.priceDescription));
            viewCache.findTextView(R.id.tv_coupon_free).setText(coupon.name);
        }else{
            viewCache.findTextView(R.id.tv_value).setText(coupon.price);
        }

        // Rewritten on each bind, so a recycled view always reports the row it currently shows.
        viewCache.getItemView().setTag(position);
        viewCache.getItemView().setOnClickListener(clickListener);
    }

    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            List<Object> list = new ArrayList<>();
            list.add(v);
            MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/adapter/CouponListAdapter$MyOnClickListener",
                    "onClick", "onClick(Landroid/view/View;)V");
            // The position stored by fillItemView for this view.
            int position = (Integer) v.getTag();
            toggleSelection(position);
        }
    }

    private void toggleSelection(int position) {
        // Tapping the selected row clears it. For example, with 3 selected, tapping 3 sets -1 and
        // redraws only row 3. With 1 selected, tapping 4 redraws row 1 so its radio unchecks, then
        // row 4 so it checks.
        if (position == selectedPosition) {
            selectedPosition = -1;
            notifyItemChanged(position);
        } else {
            int prevSelectedPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(prevSelectedPosition);
            notifyItemChanged(selectedPosition);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Sends no change notice. Rows already on screen keep their old check state until they are
        // bound again.
        this.selectedPosition = selectedPosition;
    }

    private enum CouponViewType {

        /**
         * Only the ordinals are used as view type ids. getItemViewType and getItemLayoutId both go
         * through ordinal(), so they stay in agreement.
         */
        ITEM_COUPON_FREE, ITEM_COUPON_NORMAL,;
    }
}

/*
 * Fills each row of an income and expense list from one IncomeDetailItem: title, date, formatted
 * balance, balance change and description. Items of type 2 get the detail status appended to the
 * title in brackets, show the arrow and use a separate change colour. All other types hide the
 * arrow and get back the change view's own colours, which are cached in a view tag the first time
 * the row is filled.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.IncomeDetail;
import cn.beldevan.nilai.views.BaseRecyclerAdapter;
import cn.beldevan.nilai.views.ListItemHolder;

import java.util.List;

/**
 * 收支明细
 */
public class IncomeDetailAdapter extends BaseRecyclerAdapter<IncomeDetail.IncomeDetailItem> {

    public IncomeDetailAdapter(Context context, List<IncomeDetail.IncomeDetailItem> items) {
        super(context, items);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_income_list;
    }

    @Override
    public void fillItemView(ListItemHolder.ViewCache viewCache, int position) {
        final IncomeDetail.IncomeDetailItem item = items.get(position);

        // 标题
        viewCache.findTextView(R.id.tv_title).setText(item.title);
        // 日期
        viewCache.findTextView(R.id.tv_date).setText(item.date);
        // 余额
        viewCache.findTextView(R.id.tv_balance).setText(context.getString(R.string.draw_balance, item.balance));
        // 余额变化
        viewCache.findTextView(R.id.tv_balance_change).setText(item.priceFlow + item.price);
        // 描述信息
        viewCache.findTextView(R.id.tv_order).setText(item.description);

        // The change colour is set for type 2 and restored to the layout default otherwise,
        // so a recycled row does not keep that colour.
        if (viewCache.findTextView(R.id.tv_balance_change).getTag(R.id.tv_balance_change) == null) {
            // The layout's own colours are stored once per view, keyed by the view id, before any
            // type 2 row can overwrite them.
            viewCache.findTextView(R.id.tv_balance_change).setTag(R.id.tv_balance_change,
                    viewCache.findTextView(R.id.tv_balance_change).getTextColors());
        }
        if (item.type == 2) {
            // 点击详情
            if (item.detail != null) {
                // Overwrites the plain title set above with the title followed by the status
                // between the two bracket strings.
                viewCache.findTextView(R.id.tv_title).setText(
                        item.title + context.getString(R.string.bracket_left) + item.detail.status + context.getString(R.string.bracket_right));
            }
            viewCache.findTextView(R.id.tv_arrow).setVisibility(View.VISIBLE);
            // 这里的颜色
            viewCache.findTextView(R.id.tv_balance_change).setTextColor(context.getResources().getColor(R.color.draw_list_balance));
        } else {
            viewCache.findTextView(R.id.tv_arrow).setVisibility(View.GONE);
            viewCache.findTextView(R.id.tv_balance_change).setTextColor(
                    (ColorStateList) viewCache.findTextView(R.id.tv_balance_change).getTag(R.id.tv_balance_change));
        }

    }

    /**
     * Replaces the list reference itself without notifying, so the caller has to trigger the
     * refresh.
     */
    public void setItems(List<IncomeDetail.IncomeDetailItem> items) {
        this.items = items;
    }

    public List<IncomeDetail.IncomeDetailItem> getItems() {
        return items;
    }
}

/*
 * Lists saved history rows of one type, loaded from LocalDatabase, as plain centered text views
 * that show each row's "name" value. An optional header view is made visible by refresh once rows
 * exist; this adapter never hides it.
 */
package cn.beldevan.nilai.adapter;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenteno.core.adapter.BaseAdapter2;
import com.zenteno.core.adapter.BaseHolder;
import com.zenteno.core.display.SystemInfo;
import cn.beldevan.nilai.history.LocalDatabase;

import java.util.List;
import java.util.Map;

public class MapListAdapter extends BaseAdapter2<BaseHolder> {
    private int itemHeight = SystemInfo.dp2px(32.0F);
    private View headerView;
    private List<Map<String, Object>> rows;

    @Override
    public Object getItem(int i) {
        return getRow(i);
    }

    public MapListAdapter(int type) {
        rows = LocalDatabase.getInstance().loadHistory(type);
    }

    /**
     * Empties the list in place and reloads it, so the list object from the constructor is reused.
     * A header that was hidden is shown when the reload finds at least one row.
     */
    public void refresh(int type) {
        rows.clear();
        rows.addAll(LocalDatabase.getInstance().loadHistory(type));
        notifyDataSetChanged();
        if (rows.size() > 0 && null != headerView) {
            if (headerView.getVisibility() != View.VISIBLE) {
                headerView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public Map<String, Object> getRow(int position) {
        return rows.get(position);
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TextView tv = (TextView) holder.itemView;
        // Each row map must hold a String (or null) under "name", or the cast throws.
        tv.setText((String) rows.get(position).get("name"));
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are built in code with a fixed 32dp height and 14dp text, so no layout file is
        // involved.
        TextView tv = new TextView(parent.getContext());
        tv.setHeight(itemHeight);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv.setTextColor(0xFF333333);
        tv.setBackgroundColor(0xFFf3f3f3);
        return new BaseHolder(tv, 0);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}

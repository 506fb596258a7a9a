/*
 * Shows a list of titled tabs as centred text rows at least 42 dp high, colouring the selected tab
 * blue and the others dark grey. items holds the displayed tabs, while the public tabs list keeps
 * the current selection at index 0. selectTab clears the previous tab's flag, marks the new one
 * and refreshes. addTab and setTabs do not refresh the view, so callers must notify after using
 * them.
 */
package cn.beldevan.nilai.adapter;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenteno.core.adapter.BaseAdapter2;
import com.zenteno.core.adapter.BaseHolder;
import com.zenteno.core.display.SystemInfo;

import java.util.ArrayList;
import java.util.List;

public class TabAdapter<T> extends BaseAdapter2<BaseHolder> {

    private int itemHeight;
    private List<TabItem<T>> items;
    /**
     * Selection record: selectTab removes the old entry before adding the new one, so through
     * selectTab alone it holds at most one tab, which getSelectedTab reads back.
     */
    public List<TabItem<T>> tabs;

    public TabAdapter() {
        itemHeight = SystemInfo.dp2px(42);
        items = new ArrayList<>();
        tabs = new ArrayList<>();
    }

    public TabItem<T> getTab(int position) {
        return items.get(position);
    }

    public void addTab(TabItem<T> tab) {
        items.add(tab);
    }

    /**
     * Copies the given tabs into items; the selection recorded in tabs is left as it was.
     */
    public void setTabs(List<TabItem<T>> tabs) {
        items.clear();
        items.addAll(tabs);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int type) {
        TextView tv = new TextView(parent.getContext());
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setGravity(Gravity.CENTER);
        tv.setMinimumHeight(itemHeight);
        // Without a unit, setTextSize uses scaled pixels.
        tv.setTextSize(15);
        return new BaseHolder(tv, type);
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TabItem<T> item = items.get(position);
        TextView tv = (TextView) holder.itemView;
        tv.setText(item.title);
        if (item.selected) {
            tv.setTextColor(0xff00aafc);
        } else {
            tv.setTextColor(0xff333333);
        }
    }

    /**
     * Selecting the tab that is already selected clears its flag and then sets it again, so it
     * stays selected.
     */
    public void selectTab(TabItem<T> tab) {
        if (!tabs.isEmpty()) {
            tabs.remove(0).selected = false;
        }
        tab.selected = true;
        tabs.add(0, tab);
        notifyDataSetChanged();
    }

    public TabItem<T> getSelectedTab() {
        return tabs.isEmpty() ? null : tabs.get(0);
    }

    @Override
    public Object getItem(int position) {
        return getTab(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class TabItem<T> {
        public String title;
        public boolean selected;
        public T data;
    }
}

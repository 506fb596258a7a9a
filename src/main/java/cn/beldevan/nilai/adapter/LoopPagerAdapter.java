/*
 * Makes a ViewPager loop over a finite item list by reporting Integer.MAX_VALUE pages and mapping
 * each page to an item by its position modulo the item count. Views the pager removes are kept,
 * one per view type, and handed back to createItemView as convertView for reuse. startAutoScroll
 * moves the pager forward one page every 2500 ms until stopAutoScroll, or a later startAutoScroll,
 * ends that run.
 */
package cn.beldevan.nilai.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class LoopPagerAdapter<T> extends PagerAdapter {

    private List<T> items = new ArrayList<>();

    /**
     * Holds at most one spare view per view type; a second view of the same type put back replaces
     * the first.
     */
    private SparseArray<View> recycledViews = new SparseArray<>();

    private boolean autoScrolling = true;

    /**
     * Counts startAutoScroll calls so each posted runnable can tell whether its run is still the
     * latest one.
     */
    private int autoScrollRun;

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // Pager positions run far past the item count; with 3 items, page 301 maps to item 301 % 3
        // = 1.
        position = position % items.size();
        int viewType = getViewType(position);
        View itemView = recycledViews.get(viewType);
        if (itemView != null) {
            recycledViews.remove(viewType);
        }
        itemView = createItemView(container, itemView, position);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View itemView = (View) object;
        container.removeView(itemView);
        // Position here is the raw pager position, so it is reduced modulo size first, as in
        // instantiateItem.
        int viewType = getViewType(position % items.size());
        recycledViews.put(viewType, itemView);
    }

    public abstract View createItemView(ViewGroup container, View convertView, int position);

    public int getViewType(int position) {
        return 0;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public final int getCount() {
        // No items means no pages, which keeps the modulo steps from dividing by zero; otherwise
        // the page count is unbounded so the user can keep swiping.
        return items.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    public final int getRealCount() {
        return items.size();
    }

    /**
     * Does not call notifyDataSetChanged, so the pager sees the new items only once the caller
     * does.
     */
    public void addItems(List<T> newItems) {
        items.addAll(newItems);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void startAutoScroll(final ViewPager pager) {
        autoScrolling = true;
        final int run = ++autoScrollRun;
        // Starts far from page 0 so the user can also swipe backwards; with 4 items, page 300
        // shows item 0.
        pager.setCurrentItem(300, false);
        pager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once stopped, or replaced by a later startAutoScroll, the runnable stops
                // reposting itself, so only one runnable advances the pager.
                if (!autoScrolling || run != autoScrollRun) {
                    return;
                }
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                pager.postDelayed(this, 2500);
            }
        }, 2500);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
    }
}

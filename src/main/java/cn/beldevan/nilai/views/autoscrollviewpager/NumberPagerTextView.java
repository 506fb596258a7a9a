/*
 * Shows the pager's position as a one-based "current/total" label, such as 3/5, and keeps it in
 * step as pages change. setViewPager binds the pager and registers this view as its page-change
 * listener. refresh must then run to read the page count that later label updates reuse. Page
 * events are forwarded to an optional listener after the label is updated.
 */
package cn.beldevan.nilai.views.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.TextView;

public class NumberPagerTextView extends TextView implements AutoScrollable {

    private int pageCount;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public NumberPagerTextView(Context context) {
        super(context);
        initAttributes(null);
    }

    public NumberPagerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public NumberPagerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        // Hidden until refresh finds at least two pages.
        setVisibility(GONE);
    }

    public void refresh() {
        if (viewPager == null)
            return;

        PagerAdapter adapter = viewPager.getAdapter();
        // The cached count is reused by updateNumber, so it stays 0 until refresh runs and
        // reflects the adapter count from the last refresh.
        pageCount = viewPager.getAdapter().getCount();
        // With fewer than two pages this returns without touching the text or the visibility.
        if (pageCount < 2)
            return;

        setVisibility(VISIBLE);
        // The modulo brings a large current item back into range, e.g. item 6 with 4 pages gives 2
        // and shows 3/4.
        int current = viewPager.getCurrentItem() % adapter.getCount();
        showPageNumber(current, pageCount);
    }

    private void updateNumber(int position) {
        showPageNumber(position, pageCount);
    }

    private void showPageNumber(int position, int pageCount) {
        // Position is zero-based, so position 0 of 4 pages displays 1/4.
        setText((position + 1) + "/" + pageCount);
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // Rebinding the same pager does nothing, so its listener is not registered again.
        if (this.viewPager == viewPager)
            return;

        if (this.viewPager != null) {
            //Clear the old OnPageChangeListener
            this.viewPager.setOnPageChangeListener(null);
        }

        // The old pager's listener has already been cleared when this throws, but the new pager is
        // not yet stored.
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        this.viewPager = viewPager;
        this.viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void scrollToPage(ViewPager viewPager, int position) {
        setViewPager(viewPager);
        setCurrentItem(position);
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        updateNumber(item);
    }

    @Override
    public void startAutoScroll() {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if(pageChangeListener != null)
            pageChangeListener.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        if(pageChangeListener != null)
            pageChangeListener.onPageScrolled(position, offset, offsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // The label is updated before forwarding, so the outside listener sees the new number.
        updateNumber(position);
        if(pageChangeListener != null)
            pageChangeListener.onPageSelected(position);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only one forward listener is kept; passing null stops forwarding.
        pageChangeListener = listener;
    }
}

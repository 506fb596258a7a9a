/*
 * Shows one selectable dot per ViewPager page in a centered horizontal row and keeps the selected
 * dot in step with the pager. Dot styling is read once from layout attributes at construction.
 * setViewPager binds the pager and registers this view as its page-change listener, replacing the
 * listener on any previously bound pager. buildDots must run after binding to create the children,
 * because selectDot only toggles dots that already exist. Page events are forwarded to an optional
 * listener set through setOnPageChangeListener, after the dot selection is updated.
 */
package cn.beldevan.nilai.views.autoscrollviewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import cn.beldevan.nilai.ResourceIds;
import cn.beldevan.nilai.views.SelectableView;

public class DotPagerLayout extends LinearLayout implements AutoScrollable {

    private int dotType;
    private int normalColor, selectedColor, dotWidth, dotSpacing;
    private Bitmap normalBitmap, selectedBitmap;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public DotPagerLayout(Context context) {
        super(context);
        initAttributes(null);
    }

    public DotPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public DotPagerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Starts hidden; buildDots makes it visible only once a bound pager has at least two
        // pages.
        setVisibility(GONE);

        // When built from code there are no attributes, so dotType stays 0 and buildDots takes its
        // bitmap branch with both bitmaps null.
        if (attrs == null)
            return;

        TypedArray array = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleables.DotView);

        // 1 = drawn colored dots, 2 = bitmap dots
        dotType = array.getInt(0, -1);
        if (dotType == 1) {
            dotWidth = array.getDimensionPixelSize(1, 0);
            dotSpacing = array.getDimensionPixelSize(2, 0);
            normalColor = array.getColor(4, 0);
            selectedColor = array.getColor(5, 0);
        } else if (dotType == 2) {
            int normalRes = array.getResourceId(6, 0);
            // A resource id of 0 means the attribute was not set, so that bitmap stays null.
            if (normalRes != 0)
                normalBitmap = BitmapFactory.decodeResource(getResources(), normalRes);
            int selectedRes = array.getResourceId(7, 0);
            if (selectedRes != 0)
                selectedBitmap = BitmapFactory.decodeResource(getResources(), array.getResourceId(7, 0));
        }
        // The TypedArray must be recycled after reading; every attribute value has already been
        // copied into fields.
        array.recycle();
    }

    public void buildDots() {
        if (viewPager == null)
            return;

        // Clearing first keeps repeated calls from stacking a second set of dots.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // Returns with no children and hidden when there are fewer than two pages.
        int count = viewPager.getAdapter().getCount();
        if (count < 2) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        // The modulo maps a current item at or beyond the count back into range, e.g. item 7 with
        // 5 pages selects dot 2.
        int cur = viewPager.getCurrentItem() % adapter.getCount();
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Dots are separated by an 8-pixel right margin; the last dot is added without it so the
        // centered row has no trailing gap.
        params.rightMargin = 8;
        for (int i = 0; i < count; i++) {
            SelectableView dot = new SelectableView(getContext());
            if (dotType == 1)
                dot.setStyle(dotType, normalColor, selectedColor, dotWidth, dotSpacing, false);
            else
                dot.setBitmapStyle(dotType, normalBitmap, selectedBitmap, false);

            if (i == count - 1)
                addView(dot);
            else
                addView(dot, params);
            if (i == cur) {
                dot.setSelected(true);
            }
        }
    }

    /**
     * Selects the child at position and clears all the others; a position outside 0 to
     * childCount-1 leaves every dot unselected.
     */
    private void selectDot(int position) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            SelectableView view = (SelectableView) getChildAt(i);
            view.setSelected(i == position);
        }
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
        selectDot(item);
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
        // The dot is updated before forwarding, so the outside listener sees the new selection.
        selectDot(position);
        if(pageChangeListener != null)
            pageChangeListener.onPageSelected(position);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only one forward listener is kept; passing null stops forwarding.
        pageChangeListener = listener;
    }


}

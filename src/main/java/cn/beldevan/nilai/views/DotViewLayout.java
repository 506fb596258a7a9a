/*
 * Draws a row of page-indicator dots for a ViewPager. XML attributes choose color dots (type 1) or
 * bitmap dots (type 2); setPager attaches the pager and keeps the selected dot in step with page
 * changes, and refreshDots rebuilds one SelectableView per page. For a LoopPagerAdapter, counts
 * and positions use the real item count so a looping pager shows one dot per real page. The row
 * stays hidden until refreshDots finds at least two pages.
 */
package cn.beldevan.nilai.views;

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
import cn.beldevan.nilai.adapter.LoopPagerAdapter;

public class DotViewLayout extends LinearLayout {
    private Bitmap selectedBitmap;
    private Bitmap unselectedBitmap;
    private int selectedColor;
    private int unselectedColor;
    private int dotType;
    private int dotSize;
    private float dotSpacing;

    private ViewPager viewPager;

    public DotViewLayout(Context context) {
        super(context);
        initAttributes(null);
    }

    public DotViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public DotViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
        if (attrs != null) {
            // Attributes are read by index from the DotView styleable: 0 type, 1 size, 2 spacing,
            // 4 and 5 the colors, 6 and 7 the bitmap resources; index 3 is not read.
            TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleables.DotView);
            // A missing type reads as -1, which loads no style at all.
            dotType = a.getInt(0, -1);
            if (dotType == 1) {
                dotSize = a.getDimensionPixelSize(1, 0);
                // Spacing defaults to 1 pixel when absent, while size defaults to 0.
                dotSpacing = a.getDimension(2, 1);
                selectedColor = a.getColor(4, 0);
                unselectedColor = a.getColor(5, 0);
            } else if (dotType == 2) {
                int selectedResId = a.getResourceId(6, 0);
                // A zero resource id means the attribute was absent, so that bitmap stays null.
                if (selectedResId != 0) {
                    selectedBitmap = BitmapFactory.decodeResource(getResources(), selectedResId);
                }
                if (a.getResourceId(7, 0) != 0) {
                    unselectedBitmap = BitmapFactory.decodeResource(getResources(), a.getResourceId(7, 0));
                }
            }
            a.recycle();
        }
    }

    /**
     * Builds no dots itself; call refreshDots after this and once the adapter is set.
     */
    public void setPager(final ViewPager pager) {
        viewPager = pager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                PagerAdapter adapter = pager.getAdapter();
                int realPosition = position;
                if (adapter instanceof LoopPagerAdapter) {
                    // Example: real count 3 and position 7 give dot 1.
                    realPosition = position % ((LoopPagerAdapter) adapter).getRealCount();
                }
                selectDot(realPosition);
            }
        });
    }

    /**
     * Call this after the adapter is set or its data changes. removeAllViews runs before the count
     * check, so fewer than two pages leaves no dots. Visibility is then reset to GONE.
     */
    public void refreshDots() {
        if (viewPager == null) return;

        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count;
        int selectedPosition;
        if (adapter instanceof LoopPagerAdapter) {
            count = ((LoopPagerAdapter) adapter).getRealCount();
        } else {
            count = viewPager.getAdapter().getCount();
        }
        if (count < 2) { setVisibility(GONE); return; } // <2个点都不显示

        setVisibility(VISIBLE);
        int position = viewPager.getCurrentItem();
        // The current item is mapped the same way as in setPager's listener, so the first drawn
        // selection matches later updates.
        if (adapter instanceof LoopPagerAdapter) {
            selectedPosition = position % ((LoopPagerAdapter) adapter).getRealCount();
        } else {
            selectedPosition = position;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margin is 8 raw pixels, not dp, and goes only on dots before the last, so the row
        // has no trailing gap.
        params.rightMargin = 8;
        for (int i = 0; i < count; i++) {
            SelectableView view = new SelectableView(getContext());
            // Any type other than 1 takes the bitmap style, with null bitmaps when the XML gave
            // none.
            if (dotType == 1) {
                view.setStyle(dotType, selectedColor, unselectedColor, dotSize, dotSpacing, false);
            } else {
                view.setBitmapStyle(dotType, selectedBitmap, unselectedBitmap, false);
            }
            if (i == count - 1) {
                addView(view);
            } else {
                addView(view, params);
            }
            if (i == selectedPosition) {
                view.setSelected(true);
            }
        }
    }

    private void selectDot(int selectedPosition) {
        // Each child is cast to SelectableView, which holds while only refreshDots adds children.
        // A position outside the range deselects every dot.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            SelectableView selectableView = (SelectableView) getChildAt(i);
            selectableView.setSelected(i == selectedPosition);
        }
    }
}

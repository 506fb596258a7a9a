/*
 * Grid container that gives every child the same cell size. Width is the space left after padding
 * and gaps, divided by the column count, and height is that width times aspectRatio. onMeasure
 * fixes each child to exactly that cell and sizes itself to fit all rows. onLayout places children
 * row by row, left to right, in child order. updateViews fills the children from a BaseAdapter: it
 * rebinds existing children, moves extra ones into a recycle list, and adds new views by reusing
 * recycled ones first.
 */
package cn.beldevan.nilai.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.beldevan.nilai.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 子控件按比例和行列显示的控件。
 * aspectRatio 子view宽高比
 * columns 列数
 * horizontalSpacing 水平方向元素间隔
 * verticalSpacing 垂直方向元素间隔
 */
public class ItemsLayout extends ViewGroup {

    /**
     * The cell's height divided by its width. For example, 0.5 makes cells half as tall as they
     * are wide.
     */
    private float aspectRatio = 1.f;
    private int columns = 1;
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    private BaseAdapter adapter;
    /**
     * Children removed by updateViews wait here and are taken back oldest first.
     */
    private List<View> recycledViews = new ArrayList<>();

    public ItemsLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public ItemsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ItemsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @TargetApi(21)
    public ItemsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Styleable indexes 0–3 are read in order: aspect ratio, columns, horizontal spacing,
            // vertical spacing. The defaults match the field initializers. columns is used as a
            // divisor, so it must be at least 1.
            TypedArray styleArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleables.ItemsLayout);
            aspectRatio = styleArray.getFloat(0, 1.f);
            columns = styleArray.getInteger(1, 1);
            horizontalSpacing = (int) styleArray.getDimension(2, 0);
            verticalSpacing = (int) styleArray.getDimension(3, 0);
            styleArray.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int childCount = getChildCount();
        // Ceiling division: 7 children in 3 columns give 2 + 1 = 3 rows.
        int rowCount = childCount / columns + (childCount % columns == 0 ? 0 : 1);
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        // For example, width 1000, padding 20 + 20, spacing 10 and 3 columns give (1000 - 40 - 20)
        // / 3 = 313. A ratio of 1.5 then gives a height of 469.
        int childWidth = (right - left - paddingLeft - paddingRight - horizontalSpacing * (columns - 1)) / columns;
        int childHeight = (int) (childWidth * aspectRatio);

        for (int r = 1; r <= rowCount; r++) {
            for (int i = columns; i > 0; i--) {
                // i counts down from columns to 1, so index walks left to right and the column is
                // columns - i. Row 2 with 3 columns visits indexes 3, 4, 5.
                int index = r * columns - i;
                // Stops partway through the last row when it is not full.
                if ((index + 1) > childCount) {
                    break;
                }
                // Column c starts at paddingLeft + c * (childWidth + horizontalSpacing). With the
                // numbers above, c = 2 spans 666 to 979.
                getChildAt(index).layout(
                        paddingLeft + childWidth * (columns - i) + horizontalSpacing * (columns - i),
                        paddingTop + childHeight * (r - 1) + verticalSpacing * (r - 1),
                        paddingLeft + childWidth * (columns - i + 1) + horizontalSpacing * (columns - i),
                        paddingTop + childHeight * r + verticalSpacing * (r - 1));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size is used whatever the mode, and the measured width is always exactly that
        // size.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int childCount = getChildCount();
        int rowCount = childCount / columns + (childCount % columns == 0 ? 0 : 1);
        int childWidth = (widthSize - getPaddingLeft() - getPaddingRight() - horizontalSpacing * (columns - 1)) / columns;
        int childHeight = (int) (childWidth * aspectRatio);
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.measure(
                    MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }

        // With the cells above and no vertical padding, 3 rows with vertical spacing 10 give 3 *
        // 469 + 2 * 10 = 1427.
        setMeasuredDimension(widthSize,
                childHeight * (rowCount) + getPaddingTop() + getPaddingBottom() + verticalSpacing * (rowCount - 1));
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseAdapter adapter) {
        // This only stores the adapter; no observer is registered. Children are built or refreshed
        // only when updateViews is called.
        this.adapter = adapter;
    }

    public void updateViews() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int childCount = getChildCount();

        // Removal runs from the end so that lower indexes don't shift. For example, 5 children and
        // a count of 3 move index 4 and then index 3 into recycledViews.
        if (childCount > count) {
            for (int i = childCount - 1; i > count - 1; i--) {
                View view = getChildAt(i);
                recycledViews.add(view);
                removeView(view);
                childCount--;
            }
        }

        for (int i = 0; i < count; i++) {
            if (childCount >= i + 1) {
                View view = getChildAt(i);
                // The returned view is ignored here. The adapter has to bind into the view it is
                // given for an existing child to change.
                adapter.getView(i, view, ItemsLayout.this);
            } else {
                View view;
                if (recycledViews.size() > 0) {
                    view = recycledViews.remove(0);
                    view = adapter.getView(i, view, ItemsLayout.this);
                } else {
                    view = adapter.getView(i, null, ItemsLayout.this);
                }
                // The view getView returns is the one added, whether it was recycled or newly
                // made.
                addView(view);
            }
        }
    }
}

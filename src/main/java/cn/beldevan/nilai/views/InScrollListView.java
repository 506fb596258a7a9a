/*
 * ListView that measures tall enough to show every item, so that an enclosing scroll container
 * scrolls it as a whole.
 */
package cn.beldevan.nilai.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * @描述 ScrollView中嵌套不滚动的ListView
 */

public class InScrollListView extends ListView {
    public InScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InScrollListView(Context context) {
        super(context);
    }

    public InScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by 2 so it stays out of the two mode bits. AT_MOST with it
        // lets every row count toward the height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}

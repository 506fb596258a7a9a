/*
 * GridView that measures tall enough to show all its rows, so that an enclosing scroll container
 * does the scrolling.
 */
package cn.beldevan.nilai.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * @描述 ScrollView中嵌套不滚动的GridView
 */
public class InScrollGridView extends GridView {
    public InScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InScrollGridView(Context context) {
        super(context);
    }

    public InScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by 2 keeps the size clear of the spec's two mode bits. AT_MOST lets the
        // grid take its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}

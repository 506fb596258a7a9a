// Stand-in for the app's variant of the viewpagerindicator library's CirclePageIndicator: the library's indicator
// itself, under the name the calendar and home screens use.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

public class CirclePageIndicator2 extends CirclePageIndicator {

    public CirclePageIndicator2(Context context) {
        super(context);
    }

    public CirclePageIndicator2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CirclePageIndicator2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

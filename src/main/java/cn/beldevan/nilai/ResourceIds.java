/*
 * Gathers the generated attribute arrays of several custom views into two nested holder classes,
 * so view code can read them through this class instead of R.styleable.
 */
package cn.beldevan.nilai;

/**
 * 自定义view的属性数组，下标顺序见各view
 */
public class ResourceIds {

    public static final class styleable {
        public static final int[] ActionToolBar = R.styleable.ActionToolBar;
        public static final int[] BottomButton = R.styleable.BottomButton;
    }

    public static final class Styleables {
        public static final int[] DotView = R.styleable.DotView;
        public static final int[] ItemsLayout = R.styleable.ItemsLayout;
        public static final int[] TimeLineMarkerLayout = R.styleable.TimeLineMarkerLayout;
    }
}

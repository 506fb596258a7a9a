/*
 * Lays out square image thumbnails in a grid of columnCount columns with a 6 dp gap. onMeasure and
 * onLayout use the same cell-size formula, so the measured height matches where children are
 * placed. Both setImages overloads remove the current views, build one SimpleDraweeView per image
 * on a background thread and post them to the UI thread, where a generation counter drops batches
 * from superseded calls. Clicks go to OnItemClickListener with the index and the image addresses.
 */
package cn.beldevan.nilai.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.Image;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenteno.core.AppContainer;

import java.util.ArrayList;
import java.util.List;

public class SquareImage extends ViewGroup {

    private static final String TAG = "SquareImage";

    /**
     * Must stay positive, because onMeasure and onLayout both divide by it. setColumn only stores
     * the value, and it takes effect on the next measure and layout.
     */
    private int columnCount = 3; // 默认情况下一行3个
    private int spacing = 0;
    private String[] baseImages = null;
    private OnItemClickListener onItemClickListener;
    /**
     * Each setImages call increments it and captures the new value; a posted batch whose captured
     * value no longer matches is discarded.
     */
    private int buildGeneration = 0; // 只添加最近一次setImages构建的视图

    public SquareImage(Context context) {
        super(context);
        initView(context, null);
    }

    public SquareImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SquareImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(21)
    public SquareImage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        final int unit = TypedValue.COMPLEX_UNIT_DIP;
        // 6 dp converted to pixels for the current display, e.g. 18 px at a density of 3.
        spacing = (int) TypedValue.applyDimension(unit, 6f, getResources().getDisplayMetrics());
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        // 根据宽度和间距，求出单个图片大小
        int imgWidth = (width - (columnCount - 1) * spacing) / columnCount;
        int x = 0;
        int y = 0;
        int childCount = getChildCount();
        // 循环摆放每个组件
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            childView.layout(x, y, x + imgWidth, y + imgWidth);
            // After every columnCount-th child, e.g. index 2 with 3 columns, x returns to 0 and y
            // moves down one cell plus spacing.
            if ((i + 1) % columnCount == 0) {// 如果需要换行
                y += imgWidth + spacing;
                x = 0;
            } else {
                x += imgWidth + spacing;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 测量自己的onMesaure
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 测量孩子的Mesaure
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childCount = getChildCount();
        int imgWidth = (width - (columnCount - 1) * spacing) / columnCount;
        int rows;
        // Rows round up: 7 children in 3 columns give 2 + 1 = 3 rows, so the height is 3*188 +
        // 2*18 = 600 with the numbers above.
        if ((childCount % columnCount) == 0) {// 整除
            rows = childCount / columnCount;
        } else {
            rows = childCount / columnCount + 1;
        }
        int height = rows * imgWidth;
        // 设置自己的高度
        height = height + (rows - 1) * spacing;
        // With no children, rows is 0 and the spacing term makes the height -18, which is clamped
        // to 0.
        setMeasuredDimension(width, height < 0 ? 0 : height);
    }

    public void setColumn(int column) {
        columnCount = column;
    }

    public void setImagesWithBase(String[] thumbnailUrls, String[] images) {
        // Stored before setImages, because click callbacks read this field at click time. Calling
        // setImages alone keeps whatever array was stored here last.
        this.baseImages = images;
        setImages(thumbnailUrls);
    }

    /**
     * A null array is ignored and the current images are kept. The old views are removed at once,
     * and the new ones are built off the UI thread and added later on the UI thread. When calls
     * are made close together, only the views from the latest call are added.
     */
    public void setImages(final String... images) {
        if (images != null) {
            // Old views go at once, while new ones arrive only after the background build, so the
            // grid is briefly empty.
            removeAllViews();
            final int generation = ++buildGeneration;
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Builds one view per address on the background thread, each with a
                    // placeholder and a click listener that captures its index, then hands the
                    // whole array to the main thread in one post.
                    final SimpleDraweeView[] views = new SimpleDraweeView[images.length];
                    for (int i = 0; i < images.length; i++) {
                        SimpleDraweeView view = new SimpleDraweeView(getContext());
                        view.getHierarchy().setPlaceholderImage(R.drawable.shape_placeholder_image_big);
                        final int position = i;
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                List<Object> list = new ArrayList<>();
                                list.add(v);
                                MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/views/SquareImage$1$1",
                                        "onClick", "onClick(Landroid/view/View;)V");
                                if (onItemClickListener != null) {
                                    // Passes the full thumbnail array and the base array, so the
                                    // receiver can index either one by position.
                                    onItemClickListener.onItemClick(position, images, SquareImage.this.baseImages);
                                }
                            }
                        });
                        view.setImageURI(Uri.parse(images[i]));
                        views[i] = view;
                    }
                    AppContainer.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // A later setImages call has bumped the counter, so this batch is
                            // stale and dropped.
                            if (generation != buildGeneration) {
                                return;
                            }
                            for (SimpleDraweeView view : views) { // UI线程添加
                                addView(view);
                            }
                        }
                    });
                }
            });
        }
    }

    public void setImages(final Image... images) {
        if (images != null) {
            removeAllViews();
            final int generation = ++buildGeneration;
            AppContainer.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final SimpleDraweeView[] views = new SimpleDraweeView[images.length];
                    for (int i = 0; i < images.length; i++) {
                        final Image image = images[i];
                        SimpleDraweeView view = new SimpleDraweeView(getContext());
                        view.getHierarchy().setPlaceholderImage(R.drawable.shape_placeholder_image_big);
                        final int position = i;
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                List<Object> list = new ArrayList<>();
                                list.add(v);
                                MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/views/SquareImage$2$1",
                                        "onClick", "onClick(Landroid/view/View;)V");
                                if (onItemClickListener != null) {
                                    // Unlike the String overload, a click reports one-element
                                    // arrays holding only the clicked image, while position still
                                    // counts from the full list.
                                    onItemClickListener.onItemClick(position, new String[]{image.thumbnail}, new String[]{image.baseImage});
                                }
                            }
                        });
                        view.setImageURI(Uri.parse(image.thumbnail));
                        views[i] = view;
                    }
                    AppContainer.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (generation != buildGeneration) {
                                return;
                            }
                            for (SimpleDraweeView view : views) { // UI线程添加
                                addView(view);
                            }
                        }
                    });
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, String[] thumbnailUrls, String[] baseImages);
    }

}

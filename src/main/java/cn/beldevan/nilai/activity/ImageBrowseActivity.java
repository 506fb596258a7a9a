/*
 * Full-screen image pager. The caller passes an array of URLs and a start index in the intent, and
 * the activity finishes at once if the array is missing or empty. Each page view is either taken
 * from a small reuse list or newly built, its image is requested through the image pipeline, and a
 * subscriber sets the decoded bitmap on the view on the main thread. Pages the pager removes go
 * back into the reuse list, a label tracks the position as "n/total", and tapping an image closes
 * the activity.
 */
package cn.beldevan.nilai.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.beldevan.nilai.R;

import com.a.a.c;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zenteno.core.AppContainer;
import com.zenteno.core.activity.BaseActivity;
import com.zenteno.core.image.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图查看
 */
public class ImageBrowseActivity extends BaseActivity {

    private ImagePipeline imagePipeline;

    /**
     * These are the intent keys callers use: EXTRA_URLS must hold a String array, and EXTRA_INDEX
     * holds an int that defaults to 0.
     */
    public static final String EXTRA_URLS = "__array_urls";
    public static final String EXTRA_INDEX = "__index";

    private ViewPager viewPager;
    private String[] imageUrls;

    private TextView indexText;

    /**
     * Zero-based here, but shown one-based in the label.
     */
    private int currentIndex;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        currentIndex = i.getIntExtra(EXTRA_INDEX, 0);
        imageUrls = i.getStringArrayExtra(EXTRA_URLS);
        // Without URLs there is nothing to page through, so the layout is never set and the
        // activity ends.
        boolean finish = imageUrls == null || imageUrls.length == 0;
        if (!finish) {
            setContentView(R.layout.activity_image_browse);
            imagePipeline = Fresco.getImagePipeline();
            viewPager = (ViewPager) ViewFinder.find(this, R.id.view_pager);
            indexText = (TextView) ViewFinder.find(this, R.id.tv_index);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentIndex);
            // The addition runs before the string concatenation, so the label is one-based. For
            // example, start index 2 in a 5-image array gives 2+1=3 and shows "3/5", not "21/5".
            indexText.setText(currentIndex + 1 + "/" + imageUrls.length);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override public void onPageSelected(int position) {
                    // Uses the same one-based format on every page change, so position 0 of 5
                    // shows "1/5".
                    indexText.setText(position + 1 + "/" + imageUrls.length);
                }
            });
        } else {
            finish();
        }
    }

    /**
     * This is a field initializer, and getCount reads imageUrls. onCreate fills imageUrls before
     * giving this adapter to the pager.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        // Holds views handed back by destroyItem. instantiateItem takes the oldest one before
        // building a new view.
        private List<c> recycled = new ArrayList<>(2);

        @Override public int getCount() {
            return imageUrls.length;
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            c photoView;
            if (recycled.size() > 0) {
                photoView = recycled.remove(0);
            } else {
                // Only newly built views are configured. Reused views keep the scale type, setup
                // and click listener from their first use.
                photoView = new c(getApplicationContext());
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                photoView.a();
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        List<Object> args = new ArrayList<>();
                        args.add(v);
                        MobileDispatcher.monitorListener(args, "cn/beldevan/nilai/activity/ImageBrowseActivity$2$1",
                                "onClick", "onClick(Landroid/view/View;)V");
                        finish();
                    }
                });
            }
            photoView.setImageResource(R.drawable.ic_wait_big);
            //加载
            ImageRequest imageRequest = ImageRequest.fromUri(imageUrls[position]);
            // Every page, reused or new, gets a fresh subscriber for the current URL, and that
            // subscriber also sets the view's tag to the URL.
            imagePipeline.fetchDecodedImage(imageRequest, null)
                    .subscribe((DataSubscriber<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>>) (DataSubscriber) new BitmapLoadSubscriber(photoView,
                            imageUrls[position]), com.facebook.common.executors.CallerThreadExecutor.getInstance());
            // The view must be added to the container and returned as the page key, because
            // isViewFromObject compares views against that key.
            container.addView(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            c photoView = (c) object;
            container.removeView(photoView);
            // Removed views are kept for reuse rather than dropped.
            recycled.add(photoView);
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    /**
     * Receives the result of one image load for one view and one URL.
     */
    private class BitmapLoadSubscriber
            extends com.facebook.datasource.BaseDataSubscriber<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableBitmap>> {

        private ImageView imageView;
        private String url;

        private BitmapLoadSubscriber(ImageView imageView, String url) {
            super();
            this.imageView = imageView;
            this.url = url;
            imageView.setTag(url);
        }

        /**
         * When the result reference, image and bitmap all exist, the bitmap is not recycled and
         * the view's tag still equals this URL, the bitmap is set on the view. If this runs off
         * the main thread, the call is posted to
         * the main thread first, because Android views may only be changed there. Once a result
         * was obtained, its reference is closed in finally on every path.
         */
        @Override protected void onNewResultImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableBitmap>> dataSource) {
            com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableBitmap> result = dataSource.getResult();
            if (result != null) {
                try {
                    com.facebook.imagepipeline.image.CloseableBitmap image = result.get();
                    if (image != null) {
                        final Bitmap bitmap = image.getUnderlyingBitmap();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            if (Looper.myLooper() != Looper.getMainLooper()) {
                                final com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableBitmap> held = result.clone();
                                AppContainer.postToMain(new Runnable() {
                                    @Override public void run() {
                                        try {
                                            if (url.equals(imageView.getTag())) {
                                                imageView.setImageBitmap(bitmap);
                                            }
                                        } finally {
                                            held.close();
                                        }
                                    }
                                });
                            } else if (url.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    }
                } finally {
                    result.close();
                }
            }
        }

        /**
         * Has an empty body, so a failed load leaves the view as it was.
         */
        @Override protected void onFailureImpl(
                com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableBitmap>> dataSource) {
        }

    }

    /**
     * Returns true for every instance of this screen.
     */
    @Override public boolean isFullScreen() {
        return true;
    }
}

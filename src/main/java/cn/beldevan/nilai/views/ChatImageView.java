/*
 * An image view for chat messages that loads a picture from a URL through the Fresco image
 * pipeline, scaled down to a quarter of the screen size. It draws a left- or right-facing
 * nine-patch bubble border over the picture. setImageURI clears the old image, starts a fetch and
 * records it as currentDataSource. The shared subscriber shows a result only if it comes from that
 * latest fetch, moving to the main thread when needed. Tapping the view opens an image-browse
 * activity with the current URL.
 */
package cn.beldevan.nilai.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import cn.beldevan.nilai.R;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zenteno.core.AppContainer;
import com.zenteno.core.display.SystemInfo;
import com.zenteno.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ChatImageView extends ImageView {

    private static final String TAG = "ChatImageView";

    /**
     * Chosen once in initView from gravity and drawn over the bitmap on every onDraw.
     */
    private NinePatchDrawable borderDrawable;

    private com.facebook.imagepipeline.core.ImagePipeline imagePipeline = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline();

    /**
     * Caps the decoded size at a quarter of the screen width and height; for example, a 1080x1920
     * screen gives 270x480.
     */
    private com.facebook.imagepipeline.common.ResizeOptions resizeOptions;

    /**
     * Set by setImageURI before loading; the click handler opens the browser only when this is
     * non-empty.
     */
    private String imageUrl;

    /**
     * volatile because the subscriber may read it off the main thread while setImageURI writes it.
     */
    private volatile com.facebook.datasource.DataSource currentDataSource;

    public ChatImageView(Context context) {
        super(context);
        initView(context, null);
    }

    public ChatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ChatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChatImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        resizeOptions = new com.facebook.imagepipeline.common.ResizeOptions(SystemInfo.screenWidth / 4, SystemInfo.screenHeight / 4);
        int gravity;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.gravity});
            // Any value other than exactly LEFT selects the right-hand border, including START or
            // combined values such as LEFT|CENTER_VERTICAL.
            gravity = array.getInt(0, Gravity.LEFT);
            array.recycle();
        } else {
            gravity = Gravity.LEFT;
        }

        if (gravity == Gravity.LEFT) {
            // The cast requires both bubble drawables to be nine-patch resources.
            borderDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.ic_bg_chat_image_left);
        } else {
            borderDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.ic_bg_chat_image_right);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "cn/beldevan/nilai/views/ChatImageView$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                if (!TextUtils.isEmpty(imageUrl)) {
                    Intent starter = new Intent("cn.beldevan.nilai.activity.ImageBrowseActivity");
                    starter.setPackage(AppContainer.appContext.getPackageName());
                    // NEW_TASK is required because the activity is started from the application
                    // context rather than from an Activity.
                    starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Passes the URL as a one-element string array.
                    starter.putExtra("__array_urls", new String[]{imageUrl});
                    AppContainer.appContext.startActivity(starter);
                }
            }
        });
    }

    // 显示气泡边框
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            // Bounds are reset on each draw to the measured size, so the border follows size
            // changes. Exceptions during drawing are logged instead of crashing the view.
            Rect rect = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
            borderDrawable.setBounds(rect);
            borderDrawable.draw(canvas);
        } catch (Exception e) {
            Logger.error(TAG, "图片消息显示异常!", e);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setImageURI(String uint) {
        this.imageUrl = uint;
        // 加载前先清空旧图片
        setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A new request is fetched for every call; only results of the latest request are shown.
        com.facebook.datasource.DataSource dataSource = imagePipeline.fetchDecodedImage(ImageRequestBuilder.newBuilderWithSource(Uri.parse(uint)).setResizeOptions(resizeOptions).build(), null);
        // Recorded before subscribing so that a result delivered at once on the calling thread
        // already matches.
        currentDataSource = dataSource;
        // CallerThreadExecutor runs the callback on whichever thread delivers the result, so the
        // subscriber handles both the main thread and background threads.
        dataSource.subscribe(bitmapSubscriber, com.facebook.common.executors.CallerThreadExecutor.getInstance());
    }


    private com.facebook.datasource.DataSubscriber bitmapSubscriber = new com.facebook.datasource.BaseDataSubscriber<CloseableReference<com.facebook.imagepipeline.image.CloseableBitmap>>() {

        @Override
        protected void onNewResultImpl(com.facebook.datasource.DataSource<CloseableReference<com.facebook.imagepipeline.image.CloseableBitmap>> dataSource) {
            CloseableReference<com.facebook.imagepipeline.image.CloseableBitmap> result = dataSource.getResult();
            if (result != null) {
                try {
                    final Object source = dataSource;
                    // Results from a fetch replaced by a later setImageURI call are dropped, so an
                    // older image never overwrites a newer one.
                    if (source != currentDataSource) {
                        return;
                    }
                    // 获取 bitmap 数据
                    com.facebook.imagepipeline.image.CloseableBitmap closeableImage = result.get();
                    if (closeableImage == null) {
                        return;
                    }
                    final Bitmap bitmap = closeableImage.getUnderlyingBitmap();
                    if (bitmap == null || bitmap.isRecycled()) {
                        return;
                    }
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        // Clones the reference so the bitmap stays valid after the outer finally
                        // closes result; the runnable closes the clone when it finishes.
                        final CloseableReference<com.facebook.imagepipeline.image.CloseableBitmap> postedRef = result.clone();
                        AppContainer.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Checked again on the main thread because another setImageURI
                                    // may have run between posting and running.
                                    if (source == currentDataSource) {
                                        setImageBitmap(bitmap);
                                    }
                                } finally {
                                    postedRef.close();
                                }
                            }
                        });
                    } else {
                        // Already on the main thread, so the bitmap is set at once while result
                        // still holds it.
                        setImageBitmap(bitmap);
                    }
                } finally {
                    // The reference is closed right after posting; the posted runnable holds its
                    // own reference until it runs.
                    result.close();
                }
            }
        }

        // Failures are ignored, so the view keeps the transparent drawable that setImageURI set.
        @Override
        protected void onFailureImpl(com.facebook.datasource.DataSource<CloseableReference<com.facebook.imagepipeline.image.CloseableBitmap>> dataSource) {

        }
    };

}

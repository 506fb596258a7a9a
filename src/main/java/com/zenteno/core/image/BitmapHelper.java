/*
 * Image utilities: sampled decoding of image files, JPEG compression toward a byte limit, and
 * showing an image fetched from a URL. displayImage downloads and decodes on a background thread
 * via AppContainer, then applies the bitmap on the main thread.
 */
package com.zenteno.core.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.zenteno.core.AppContainer;
import com.zenteno.core.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片解码、压缩与显示
 */
public class BitmapHelper {

    private static final String TAG = "BitmapHelper";

    /**
     * 按不超过maxWidth x maxHeight的比例采样解码图片文件，文件不是图片时抛出IOException
     */
    public static Bitmap decodeScaled(String path, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass reads the dimensions without allocating pixels. Non-positive sizes
        // mean the file could not be read as an image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("无法解码图片 " + path);
        }
        int sampleSize = 1;
        // The sample size doubles while the next halving would still be at least the limit in
        // either dimension. For 4000x3000 with limits 1000x1000, it goes 1, then 2, then 4 and
        // stops, decoding about 1000x750. A 1999-pixel width with maxWidth 1000 keeps 1.
        while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // The sample size is always a power of two, and the second pass decodes real pixels at
        // that reduction.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 压缩为JPEG，逐步降低质量直到不超过maxBytes（质量最低到10）
     */
    public static byte[] compressToSize(Bitmap bitmap, long maxBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        // Compression starts at quality 100 and drops by 10 per pass, down to 10, so there are at
        // most 10 passes. The last attempt is returned even if it is still larger than maxBytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            // The previous attempt is cleared so the size check measures only the new encoding.
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    /**
     * 后台下载图片，ImageView显示为图片，其他view设为背景
     */
    public static void displayImage(Context context, final View view, final String url) {
        AppContainer.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // The fetch and decode run off the main thread.
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // View changes are posted to the main thread, because views may only be
                    // touched there.
                    AppContainer.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (view instanceof ImageView) {
                                ((ImageView) view).setImageBitmap(bitmap);
                            } else {
                                // Views that are not ImageViews get the bitmap wrapped as their
                                // background.
                                view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure is only logged, and the view keeps whatever it showed before.
                    Logger.error(TAG, "图片加载失败 " + url, e);
                }
            }
        });
    }
}

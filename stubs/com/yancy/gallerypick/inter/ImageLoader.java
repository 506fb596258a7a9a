// Stand-in for the GalleryPick library: how the picker draws an image into a GalleryImageView.
package com.yancy.gallerypick.inter;

import android.app.Activity;
import android.content.Context;

import com.yancy.gallerypick.widget.GalleryImageView;

public interface ImageLoader {
    void displayImage(Activity activity, Context context, String path, GalleryImageView galleryImageView, int width,
            int height);

    void clearMemoryCache();
}

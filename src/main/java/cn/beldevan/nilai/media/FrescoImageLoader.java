/*
 * Image loader for the gallery library that renders local files with Fresco inside a
 * GalleryImageView. Each displayImage call builds a new drawee hierarchy and holder and hooks the
 * view's draw, verify, attach and detach callbacks to that holder. It then gives the holder a
 * controller for a file URI, resized to the requested width and height.
 */
package cn.beldevan.nilai.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import cn.beldevan.nilai.R;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.yancy.gallerypick.inter.ImageLoader;
import com.yancy.gallerypick.widget.GalleryImageView;

public class FrescoImageLoader implements ImageLoader {
    @Override
    public void displayImage(Activity activity, Context context, final String path, final GalleryImageView imageView, int width, int height) {
        // The image fades in over 300 ms, and the gallery placeholder is shown both while loading
        // and when loading fails, plus a progress bar drawable.
        com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(context.getResources())
                .setFadeDuration(300)
                .setPlaceholderImage(R.mipmap.gallery_pick_photo)
                .setFailureImage(R.mipmap.gallery_pick_photo)
                .setProgressBarImage(new ProgressBarDrawable())
                .build();
        final com.facebook.drawee.view.DraweeHolder holder = com.facebook.drawee.view.DraweeHolder.create(hierarchy, context);
        imageView.setOnImageViewListener(new GalleryImageView.OnImageViewListener() {
            @Override
            public void onDraw(Canvas canvas) {
                // Each draw copies the holder's current top-level drawable into the view, falling
                // back to the placeholder resource while none exists.
                Drawable current = ((com.facebook.drawee.generic.GenericDraweeHierarchy) holder.getHierarchy()).getTopLevelDrawable();
                if (current == null) {
                    imageView.setImageResource(R.mipmap.gallery_pick_photo);
                } else {
                    imageView.setImageDrawable(current);
                }
            }

            @Override
            public boolean verifyDrawable(Drawable drawable) {
                // Reports true only for the holder's current top-level drawable.
                return drawable == ((com.facebook.drawee.generic.GenericDraweeHierarchy) holder.getHierarchy()).getTopLevelDrawable();
            }

            @Override
            public void onDetach() {
                // Attach and detach are passed on so that the holder follows the view's window
                // state.
                holder.onDetach();
            }

            @Override
            public void onAttach() {
                holder.onAttach();
            }
        });
        Uri uri = new Uri.Builder().scheme("file").path(path).build();
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(width, height))
                .build();
        PipelineDraweeControllerBuilder controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setOldController(holder.getController());
        controller = controller.setImageRequest(request);
        holder.setController(controller.build());
    }

    @Override
    public void clearMemoryCache() {

    }
}

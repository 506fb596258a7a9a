package cn.beldevan.nilai.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import cn.beldevan.nilai.R;

import com.facebook.drawee.a.a.f;
import com.facebook.drawee.drawable.k;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.yancy.gallerypick.inter.ImageLoader;
import com.yancy.gallerypick.widget.GalleryImageView;

/**
 * Gallery image loader that draws local files through Fresco.
 */
public class FrescoImageLoader implements ImageLoader {
    @Override
    public void displayImage(Activity activity, Context context, final String path, final GalleryImageView imageView, int width, int height) {
        // 300 is the fade duration; the gallery placeholder serves as both placeholder and failure
        // image.
        com.facebook.drawee.generic.a hierarchy = new com.facebook.drawee.generic.b(context.getResources())
                .a(300)
                .b(R.mipmap.gallery_pick_photo)
                .d(R.mipmap.gallery_pick_photo)
                .d(new k())
                .u();
        final com.facebook.drawee.view.b holder = com.facebook.drawee.view.b.a(hierarchy, context);
        imageView.setOnImageViewListener(new GalleryImageView.a() {
            @Override
            public void a(Canvas canvas) {
                // Falls back to the placeholder while the hierarchy has no drawable yet.
                Drawable current = ((com.facebook.drawee.generic.a) holder.f()).a();
                if (current == null) {
                    imageView.setImageResource(R.mipmap.gallery_pick_photo);
                } else {
                    imageView.setImageDrawable(current);
                }
            }

            @Override
            public boolean a(Drawable drawable) {
                return drawable == ((com.facebook.drawee.generic.a) holder.f()).a();
            }

            @Override
            public void a() {
                holder.d();
            }

            @Override
            public void b() {
                holder.b();
            }
        });
        // Path is treated as a local file; the request is resized to the given width and height.
        Uri uri = new Uri.Builder().scheme("file").path(path).build();
        ImageRequest request = ImageRequestBuilder.a(uri)
                .a(new com.facebook.imagepipeline.common.c(width, height))
                .o();
        f controller = (f) com.facebook.drawee.a.a.d.b().a(holder.e());
        controller = (f) controller.b(request);
        holder.a(controller.r());
    }

    @Override
    public void clearMemoryCache() {

    }
}

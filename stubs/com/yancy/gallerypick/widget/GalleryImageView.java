// Stand-in for the GalleryPick library: an ImageView that hands its drawing, drawable check and window
// attach/detach to a listener (so an image loader like Fresco's can drive it).
package com.yancy.gallerypick.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GalleryImageView extends ImageView {
    private a listener;

    /** a(Canvas) before drawing, a(Drawable) whether the drawable is the view's, a() detached, b() attached. */
    public interface a {
        void a(Canvas canvas);

        boolean a(Drawable drawable);

        void a();

        void b();
    }

    public GalleryImageView(Context context) {
        super(context);
    }

    public GalleryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnImageViewListener(a listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (listener != null) {
            listener.a(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable drawable) {
        return (listener != null && listener.a(drawable)) || super.verifyDrawable(drawable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.b();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listener != null) {
            listener.a();
        }
    }
}

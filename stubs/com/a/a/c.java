// Stand-in for an unnamed third-party zoomable image view, under the shortened name its caller uses: an ImageView
// that, once a() is called, zooms by pinching (1x to 3x, about the pinch centre); a tap still clicks it.
package com.a.a;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class c extends ImageView {
    private static final float MAX_SCALE = 3f;
    private ScaleGestureDetector detector;
    private boolean scaled;

    public c(Context context) {
        super(context);
    }

    public void a() {
        detector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * d.getScaleFactor()));
                setPivotX(d.getFocusX());
                setPivotY(d.getFocusY());
                setScaleX(scale);
                setScaleY(scale);
                scaled = true;
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (detector == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scaled = false;
        }
        detector.onTouchEvent(event);
        if (scaled || event.getPointerCount() > 1) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                cancelLongPress();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}

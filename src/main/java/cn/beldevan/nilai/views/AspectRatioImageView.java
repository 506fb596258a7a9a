/*
 * Gives a Fresco drawee view whose aspect ratio follows the image it loads. Loading by Uri builds
 * a pipeline controller with a shared listener attached. Each time an intermediate or final image
 * is set, the listener calls updateAspectRatio, which resets the view's aspect ratio to that
 * image's width over height. A progressive load can therefore change the ratio several times
 * before it settles.
 */
package cn.beldevan.nilai.views;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

public class AspectRatioImageView extends SimpleDraweeView {

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public AspectRatioImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
    }

    @Override
    public void setImageURI(String uriString) {
        // Parses the string and routes it through the Uri overload, so both input forms follow the
        // same path.
        this.setImageURI(Uri.parse(uriString));
    }

    /**
     * One listener instance is shared by every controller this view builds. Both callbacks feed
     * the image size into updateAspectRatio, so a low-resolution preview and the final image each
     * resize the view.
     */
    private final ControllerListener<ImageInfo>
            controllerListener =
            new BaseControllerListener<ImageInfo>() {
                @Override
                public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                    updateAspectRatio(imageInfo);
                }

                @Override
                public void onFinalImageSet(
                        String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    updateAspectRatio(imageInfo);
                }
            };

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        // The cast assumes the base class supplies a pipeline controller builder. Passing the
        // current controller as the old one lets the builder reuse it rather than create a new one
        // on every call.
        DraweeController
                controller =
                ((PipelineDraweeControllerBuilder) getControllerBuilder())
                      .setControllerListener(controllerListener)
                      .setCallerContext(callerContext)
                      .setUri(uri)
                      .setOldController(getController())
                      .build();
        setController(controller);
    }

    void updateAspectRatio(@Nullable ImageInfo imageInfo) {
        // A null ImageInfo leaves the current aspect ratio unchanged.
        if (imageInfo != null) {
            // Casting the width to float first makes this a float division. For example, 800 by
            // 600 gives 1.333, where integer division would give 1. A height of 0 yields Infinity,
            // or NaN if the width is also 0.
            setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
        }
    }
}

// Stand-in for the GalleryPick library: what the picker is asked to do.
package com.yancy.gallerypick.config;

import com.yancy.gallerypick.inter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The library uses showCamera, filePath, imageLoader and pathList for its camera cell, photo
 * folder, thumbnails and preselected images. This stub stores them but reads only callback,
 * multiSelect and maxSize.
 */
public class GalleryConfig {
    final ImageLoader imageLoader;
    final com.yancy.gallerypick.inter.IHandlerCallBack callback;
    final List<String> pathList;
    final boolean multiSelect;
    final int maxSize;
    final boolean showCamera;
    final String filePath;

    private GalleryConfig(Builder builder) {
        imageLoader = builder.imageLoader;
        callback = builder.callback;
        pathList = builder.pathList;
        multiSelect = builder.multiSelect;
        maxSize = builder.maxSize;
        showCamera = builder.showCamera;
        filePath = builder.filePath;
    }

    public com.yancy.gallerypick.inter.IHandlerCallBack getCallback() {
        return callback;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public static class Builder {
        private ImageLoader imageLoader;
        private com.yancy.gallerypick.inter.IHandlerCallBack callback;
        private List<String> pathList = new ArrayList<>();
        private boolean multiSelect;
        private int maxSize = 9;
        private boolean showCamera;
        private String filePath;

        public Builder imageLoader(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }

        public Builder iHandlerCallBack(com.yancy.gallerypick.inter.IHandlerCallBack callback) {
            this.callback = callback;
            return this;
        }

        public Builder pathList(List<String> pathList) {
            this.pathList = pathList;
            return this;
        }

        public Builder multiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public Builder maxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder isShowCamera(boolean showCamera) {
            this.showCamera = showCamera;
            return this;
        }

        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public GalleryConfig build() {
            return new GalleryConfig(this);
        }
    }
}

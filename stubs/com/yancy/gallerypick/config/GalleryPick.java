// Stand-in for the GalleryPick library's entry point: getInstance() the single instance,
// setGalleryConfig(GalleryConfig) sets what to pick, open(Activity) opens the picker (GalleryActivity, over the device's
// own image chooser).
package com.yancy.gallerypick.config;

import android.app.Activity;
import android.content.Intent;

import com.yancy.gallerypick.activity.GalleryActivity;

public class GalleryPick {
    private static final GalleryPick instance = new GalleryPick();
    private GalleryConfig config;

    public static GalleryPick getInstance() {
        return instance;
    }

    public GalleryPick setGalleryConfig(GalleryConfig config) {
        this.config = config;
        return this;
    }

    public void open(Activity activity) {
        GalleryActivity.pending = config;
        activity.startActivity(new Intent(activity, GalleryActivity.class));
    }
}

// Stand-in for the GalleryPick library's entry point, under the shortened name its callers use: a() the single
// instance, a(GalleryConfig) sets what to pick, a(Activity) opens the picker (GalleryActivity, over the device's
// own image chooser).
package com.yancy.gallerypick.config;

import android.app.Activity;
import android.content.Intent;

import com.yancy.gallerypick.activity.GalleryActivity;

public class a {
    private static final a instance = new a();
    private GalleryConfig config;

    public static a a() {
        return instance;
    }

    public a a(GalleryConfig config) {
        this.config = config;
        return this;
    }

    public void a(Activity activity) {
        GalleryActivity.pending = config;
        activity.startActivity(new Intent(activity, GalleryActivity.class));
    }
}

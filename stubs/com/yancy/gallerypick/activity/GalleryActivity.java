// Stand-in for the GalleryPick library's picker screen: opens the device's image chooser (several images when
// multiSelect, at most maxSize), copies each chosen image to a local file and reports the files' paths to the
// callback: onStart, then onSuccess(paths), onCancel or onError, then onFinish.
package com.yancy.gallerypick.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.yancy.gallerypick.config.GalleryConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the GalleryPick library, whose picker draws its own photo grid, this stub hands off to
 * the system chooser. The paths it reports for content URIs are copies in the app's cache
 * directory, not the images' own storage paths.
 */
public class GalleryActivity extends Activity {
    public static GalleryConfig pending;
    private static final int REQUEST_PICK = 1;
    private GalleryConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = pending;
        callback().onStart();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.isMultiSelect());
        startActivityForResult(Intent.createChooser(pick, null), REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            callback().onCancel();
        } else {
            try {
                callback().onSuccess(copyAll(data));
            } catch (IOException e) {
                callback().onError();
            }
        }
        callback().onFinish();
        finish();
    }

    private List<String> copyAll(Intent data) throws IOException {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        int max = config.isMultiSelect() ? config.getMaxSize() : 1;
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris.subList(0, Math.min(max, uris.size()))) {
            paths.add("file".equals(uri.getScheme()) ? uri.getPath() : copy(uri));
        }
        return paths;
    }

    private String copy(Uri uri) throws IOException {
        File file = new File(getCacheDir(), "gallery_" + System.nanoTime() + ".jpg");
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return file.getPath();
    }

    private com.yancy.gallerypick.inter.IHandlerCallBack callback() {
        return config.getCallback();
    }
}

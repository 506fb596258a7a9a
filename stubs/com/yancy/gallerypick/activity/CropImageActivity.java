// Stand-in for the GalleryPick library's crop screen: crops the image at the path in extra "image_uri" to its
// centred square and returns it as JPEG bytes in the result's extra "image_uri" (no crop frame to drag).
package com.yancy.gallerypick.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap image = BitmapFactory.decodeFile(getIntent().getStringExtra("image_uri"));
        if (image == null) {
            setResult(RESULT_CANCELED);
        } else {
            int side = Math.min(image.getWidth(), image.getHeight());
            Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2,
                    side, side);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            square.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            setResult(RESULT_OK, new Intent().putExtra("image_uri", bytes.toByteArray()));
        }
        finish();
    }
}

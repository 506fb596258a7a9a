/*
 * Converts an InputStream into a byte array, a UTF-8 String or a Bitmap. No method here closes the
 * stream, so the caller keeps ownership of it.
 */
package cn.beldevan.nilai.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamTranslateTools {
    public static byte[] StreamToBytes(InputStream is) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1, so the call blocks until the
            // stream ends; an IOException yields null rather than a partial array.
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String StreamToString(InputStream is) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // The bytes are decoded as UTF-8 only after the whole stream has been read, so a
            // multi-byte character split across two chunks still decodes intact.
            return new String(bos.toByteArray(), "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap StreamToAllBitmap(InputStream is) {
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        return bitmap;
    }

    public static Bitmap StreamToBitmap(InputStream is, int size) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inSampleSize decodes a reduced image; a size of 4 gives a quarter of the width and
        // height.
        opts.inSampleSize = size;
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
        return bitmap;
    }
}

// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: JPEG compression into a file, and decode options that scale a large image down.
 */
public class BitmapHelper {

    /** Writes the bitmap as a JPEG of the given quality (0-100) into target, replacing it. */
    public static boolean compressToFile(Bitmap bitmap, int quality, File target) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return written;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Options for BitmapFactory.decodeFile(path, options): the largest power-of-two reduction that still
     * leaves the image at least reqWidth x reqHeight.
     */
    public static BitmapFactory.Options createDecodeOptions(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (sampleSize * 2) >= reqWidth
                    && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return options;
    }
}

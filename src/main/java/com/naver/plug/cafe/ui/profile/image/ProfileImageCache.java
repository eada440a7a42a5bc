/*
 * Reads and writes bitmap files by path and prepares a folder under external storage for them.
 * loadBitmap first reads only the image size and decodes the full bitmap only when a size was
 * found, returning null otherwise. saveBitmap creates the folders, then the target file, and
 * compresses the bitmap into it as PNG or JPEG depending on the path's ending. Any failure is
 * logged instead of thrown.
 */
package com.naver.plug.cafe.ui.profile.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProfileImageCache {

    private static final String TAG = ProfileImageCache.class.getSimpleName();

    private static final String PLUG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "plug";
    /**
     * Hidden .img folder inside the plug folder; ensureDirs puts a .nomedia file here so the
     * Android media scanner skips these images.
     */
    private static final String IMAGE_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + "plug" + File.separator + ".img";

    private static final String DIR_NAME = "plug";

    public static class ImageBounds {
        public String path;
        public int width;
        public int height;

        /**
         * Takes height before width, the reverse of the field order; readBounds passes them in
         * that order.
         */
        ImageBounds(String path, int height, int width) {
            this.path = path;
            this.height = height;
            this.width = width;
        }
    }

    public static Bitmap loadBitmap(String path) {

        Bitmap bitmap;

        ImageBounds bounds = readBounds(path);

        final int width = bounds.width;
        final int height = bounds.height;

        // Decodes fully only when readBounds found a nonzero width or height; with both 0 it
        // returns null without decoding. inSampleSize 1 keeps full resolution.
        if (width != 0 || height != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            bitmap = BitmapFactory.decodeFile(path, options);

        } else {
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * 이미지 파일의 사이즈를 구함.
     */
    private static ImageBounds readBounds(String path) {

        // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without allocating
        // pixels.
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bitmapOptions);

        final int height = bitmapOptions.outHeight;
        final int width = bitmapOptions.outWidth;

        return new ImageBounds(path, height, width);
    }

    public static void saveBitmap(String path, Bitmap bitmap) {

        // Skips null or already recycled bitmaps, since a recycled bitmap cannot be compressed.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        ensureDirs();

        FileOutputStream out = null;

        File file = new File(path);
        try {
            // Creates the file if absent; on IOException the save is dropped after logging.
            file.createNewFile();
        } catch (IOException e) {
            Log.d(TAG, "", e);
            return;
        }

        // Checked again because the bitmap can be recycled elsewhere while the file is being
        // created.
        if (bitmap.isRecycled()) {
            return;
        }

        try {
            out = new FileOutputStream(file);

            // PNG is lossless, so the 100 does not change the output; any other ending is written
            // as JPEG at quality 90.
            if (path.endsWith("png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (FileNotFoundException e) {
            Log.d(TAG, "", e);
        } catch (Exception e) {
            Log.d(TAG, "", e);
        } finally {
            // Closes the stream whenever it was opened, whatever happened in compress; close
            // failures are only logged.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.d(TAG, "", e);
            }
        }
    }

    /**
     * Creates the plug/.img folder and its .nomedia marker if missing; mkdirs on the image folder
     * also creates the plug folder as its parent, so the last check normally finds it present.
     */
    private static void ensureDirs() {
        File imageDir = new File(IMAGE_DIR);
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        File nomedia = new File(IMAGE_DIR, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                Log.d(TAG, "", e);
            }
        }

        File dir = new File(PLUG_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }

    }
}

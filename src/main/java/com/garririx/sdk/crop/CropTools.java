package com.garririx.sdk.crop;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropTools {

	/**
	 * Scales the bitmap to w x h.
	 */
	public static Bitmap shrinkImage(Bitmap bitmap, int w, int h) {
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * Saves the bitmap to path, PNG for a ".png" path and JPEG otherwise, at the given quality.
	 * Returns false when nothing could be written.
	 */
	public static boolean savePhotoToSDCard(Bitmap bitmap, String path, int quality, boolean recycle) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		boolean saved;
		try (FileOutputStream out = new FileOutputStream(file)) {
			saved = bitmap.compress(format, quality, out);
		} catch (IOException e) {
			saved = false;
		}
		if (recycle) {
			bitmap.recycle();
		}
		return saved;
	}
}

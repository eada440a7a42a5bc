/*
 * Decodes each asset image once per instance and caches the Bitmap by file name. Every call wraps
 * the cached bitmap in a fresh BitmapDrawable, so all drawables for one name share a single
 * bitmap.
 */
package com.hy.mid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** The SDK's images, by file name, from the assets folder "hy". */
public class ResourceManager {
	private final Context context;
	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public ResourceManager(Context context) {
		this.context = context;
	}

	public Drawable getDrawable(String fileName) {
		Bitmap bitmap = cache.get(fileName);
		if (bitmap == null) {
			// When the asset is missing, open throws, the miss is logged and null is returned.
			// Nothing is cached, so a later call tries the file again.
			try (InputStream in = context.getAssets().open("hy/" + fileName)) {
				bitmap = BitmapFactory.decodeStream(in);
				cache.put(fileName, bitmap);
			} catch (Exception e) {
				MidLog.dumpR("no image: " + fileName);
				return null;
			}
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}

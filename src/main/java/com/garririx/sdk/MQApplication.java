/*
 * Process start-up hook. It logs the device guid, copies a dex file bundled in assets into private
 * storage, and splices a class loader for that file into the app's class loader chain. It then
 * installs the MQCrash handler. Because the new loader becomes the parent of the app loader,
 * parent-first lookup finds classes it defines before the app's own copies.
 */
package com.garririx.sdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.tencent.bugly.crashreport.BuglyLog;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

public class MQApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        String msg = "mq: " + MQUtils.getGuid(this);
        BuglyLog.d("MQLib", msg);
        Log.d("MQLib", msg);
       // 动态加载Dex文件
        initDexClass(this);

        MQCrash.getInstance().init(this);
    }

	public static void initDexClass(Context context) {
		// The target is files/dexLib/dexClass. mkdir just returns false if the folder already
		// exists.
		File file = new File(context.getFilesDir(), "dexLib");
		file.mkdir();

		final File dexInternalStoragePath = new File(file, "dexClass");
		final File cacheDir = context.getCacheDir();
		// 保存dexClass文件
		try {
			InputStream libIn = context.getAssets().open("dexClass");
			if (null == libIn) {
				return;
			}

			// The copy is skipped when the stored file length equals available() on the asset
			// stream. A missing file has length 0, so a first run copies any non-empty asset.
			if (dexInternalStoragePath.length() != libIn.available()) {
				FileOutputStream out = new FileOutputStream(dexInternalStoragePath);
				byte[] buf = new byte[4096];
				int len;
				while ((len = libIn.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				out.close();
			}
			libIn.close();
		} catch (Exception ex) {
            // A missing asset makes open throw. The error is logged, and loading is still
            // attempted.
            MQUtils.dumpE(ex.getMessage());
		}

		//加载类
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		String libraryPath = null;
		// Above API 8, nativeLibraryDir is used; older devices use the fixed data path.
		if (Build.VERSION.SDK_INT > 8) {
			libraryPath = applicationInfo.nativeLibraryDir;
		} else {
			libraryPath = "/data/data/" + applicationInfo.packageName + "/lib/";
		}

		try {
			// The new loader's parent is the app loader's current parent. After the field swap,
			// the chain is app loader, then dex loader, then the old parent.
			DexClassLoader classloader = new DexClassLoader
					(dexInternalStoragePath.getAbsolutePath(), cacheDir.getAbsolutePath(), libraryPath, context.getClassLoader().getParent());

			// Sets the private parent field of java.lang.ClassLoader through reflection. Any
			// failure is logged, and the original chain stays as it was.
			Field field = ClassLoader.class.getDeclaredField("parent");
			field.setAccessible(true);
			field.set(context.getClassLoader(), classloader);
		} catch (Exception ex) {
            MQUtils.dumpE(ex.getMessage());
            Log.e("MQLib", ex.getMessage());
		}
	}
}

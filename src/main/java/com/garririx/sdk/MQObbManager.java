/*
 * Works out the expected main and patch OBB file paths for the installed package once and hands
 * them out as strings. The first getInstance call builds the single instance from its context, and
 * later calls return it and ignore their context. Paths take the form
 * obbDir/main.versionCode.package.obb, so version 7 gives main.7.package.obb. Below API 11, with a
 * null context, with no OBB directory or after any caught exception, both paths stay empty.
 */
package com.garririx.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

public class MQObbManager {
	private static MQObbManager mInstance = null;
    private int mVersionCode = 1;
    private String mPackageName;
    private String mMainPath = "";
    private String mPatchPath = "";
    
    public static String TAG = "slldxmm";
    
	private MQObbManager(Context context) {
		try {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        	if (context != null) {
	        		PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        		mVersionCode = pInfo.versionCode;
	        		mPackageName = context.getPackageName();
		            File file = context.getObbDir();
		            if (file != null) {
		            	mPatchPath = file.getPath() + "/" + "patch" + "." + mVersionCode + "." + mPackageName + ".obb";
			            mMainPath = file.getPath() + "/" + "main" + "." + mVersionCode + "." + mPackageName + ".obb";
		            }
	        	}
	        }
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    public static MQObbManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MQObbManager(context);
		}
		return mInstance;
	}
    
    public String getPatchObbPath() {
    	return mPatchPath == null ? "" : mPatchPath;
    }
    
    public String getMainObbPath() {
    	return mMainPath == null ? "" : mMainPath;
    }
}

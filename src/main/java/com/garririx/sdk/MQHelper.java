/*
 * Holds the message codes shared with MQHandler, the static entry points that hand requests to it,
 * and the native methods used for replies. The constructor creates the single static MQHandler and
 * collects device, package, path and memory details into one key=value| string. It appends network
 * info, passes the result to NativeSetConfigItems, then supplies a Channel entry if native code
 * has none. Most entry points only post a message, so their work runs later on the handler's
 * thread. JniCopyWords, JniCloseWebView and the crop branch of JniInvoke post to the UI thread
 * instead, and JniCrash and JniIsLowMemory act on the calling thread. The constructor must run
 * before any entry point that uses mHandler.
 */
package com.garririx.sdk;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garririx.sdk.crop.CropListener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

public class MQHelper {
	public final static int MSG_ONENTER = 1;
	public final static int MSG_ONEXIT = 2;
	/**
	 * MSG_CPINFO, MSG_CHECKUPDATE, MSG_SDKMODULEOPT and MSG_MEMORYINFO have no case in
	 * MQHandler.handleMessage. If sent, they reach its default branch and are only logged.
	 */
	public final static int MSG_CPINFO = 3;
	public final static int MSG_CHECKUPDATE = 6;
	public final static int MSG_SDKMODULEOPT = 7;
	public final static int MSG_LOGIN = 8;
	public final static int MSG_LOGOUT = 9;
	public final static int MSG_DESTROY = 10;
	public final static int MSG_RECHARGEBEGIN = 11;
	public final static int MSG_RECHARGE = 12;
	public final static int MSG_RECHARGEEND = 13;
	public final static int MSG_REBOOT = 21;
	public final static int MSG_SCALING = 20;
	public final static int MSG_BATTERYCHANGED = 200;
	public final static int MSG_MEMORYINFO = 201;
	public final static int MSG_MEMORYCHECK = 24;
	public final static int MSG_BACKGROUND = 17;
	public final static int MSG_FOREGROUND = 18;
	public final static int MSG_STEPINFO = 26;
	public final static int MSG_OPENURL = 15;
	public final static int MSG_OPENWEBVIEW = 16;
	public final static int MSG_CLOSEWEBVIEW = 22;
	public final static int MSG_INVOKE = 27;
	public final static int MSG_SENDERROR = 23;
	public final static int MSG_HIDESYSTEMUI = 25;
	
	/**
	 * Codes 100 to 105 carry results back to native code, and the handler runs each Native*End
	 * call on the GL thread.
	 */
	public final static int MSG_CALLBACK_LOGIN = 100;
	public final static int MSG_CALLBACK_LOGOUT = 101;
	public final static int MSG_CALLBACK_SHARE = 102;
	public final static int MSG_CALLBACK_RECHARGE = 103;
	public final static int MSG_CALLBACK_DESTROY = 104;
	public final static int MSG_CALLBACK_INVOKE = 105;

	/**
	 * The MQHandler constructor reads STATUSINFO, so it must be set before MQHelper is
	 * constructed. SHOWERROR gates JniSendError.
	 */
	public static boolean STATUSINFO = false;
	public static boolean TESTSERVER = false;
	public static boolean DEBUG = false;
	public static boolean SHOWERROR = false;
	
	/**
	 * Static so the static entry points can reach it. Each MQHelper construction replaces it.
	 */
	private static MQHandler mHandler;
	public final static String RESULT = "result";
	public final static String MESSAGE = "message";
	public final static String SUCCESS = "success";
	public final static String ERROR = "error";
	
	private MQActivity mActivity = null;
	private MQUtils mUtils;
	
	/**
	 * Last reading taken by getTime, starting at 0.
	 */
	private volatile static long mBegTime;

    public MQHelper() {
    	mActivity = IBase.getInstance().getMQActivity();
    	mUtils = IBase.getInstance().getMQUtils();
        // MQHandler's no-argument constructor binds to this thread's Looper and reads IBase's
        // activity, so IBase must be set up first.
        mHandler = new MQHandler();
        
    	StringBuffer configs = new StringBuffer();
        Map<String, String> cfgMap = new HashMap<String, String>();
        cfgMap.put("Product", android.os.Build.MANUFACTURER);
        cfgMap.put("Model", android.os.Build.MODEL);
        cfgMap.put("OSType", android.os.Build.DEVICE);
        cfgMap.put("OSVersion", android.os.Build.VERSION.RELEASE);
        cfgMap.put("DeviceMAC", mUtils.getDeviceMAC());
        cfgMap.put("DeviceUUID", mUtils.getDeviceGuid());
        cfgMap.put("PartnerID", MQUtils.getConfig(mActivity, "PartnerID"));
        cfgMap.put("PackageName", mUtils.getPackageName());
        cfgMap.put("DeviceIMEI", mUtils.getDeviceGuid());
        cfgMap.put("ClientVersion", mUtils.getPackageInfo().versionName);
        cfgMap.put("MQLog", MQUtils.getMQLogFolder());
        cfgMap.put("MQCfg", MQUtils.getExtStorage("") + "/.mqcfg");
        cfgMap.put("MQLogFile", MQUtils.getMQLogFile(mActivity));
        cfgMap.put("ObbPatch", MQObbManager.getInstance(mActivity).getPatchObbPath());
        cfgMap.put("ObbMain", MQObbManager.getInstance(mActivity).getMainObbPath());
        cfgMap.put("PackageCode", mActivity.getPackageCodePath());
        cfgMap.put("PackageResource", mActivity.getPackageResourcePath());
        cfgMap.put("Version", MQUtils.getConfig(mActivity, "Version"));
        cfgMap.put("KeyBack", MQUtils.getConfig(mActivity, "KeyBack", "0"));
        
        // More than 300*1024*1024 (314,572,800) in getMemoryAvailEx's units reports
        // MemoryAvail=200 and OldDevice=0. Anything else reports 0 and 1.
        if (mUtils.getMemoryAvailEx() > (300 * 1024 * 1024)) {
        	cfgMap.put("MemoryAvail", "200");
        	cfgMap.put("OldDevice", "0");
        } else {
        	cfgMap.put("MemoryAvail", "0");
        	cfgMap.put("OldDevice", "1");
        }
        
        // HashMap order is unspecified, so the pairs come out in no fixed order. Each pair ends
        // with |, and a null value is appended as the text null, as in Model=X|Version=2| followed
        // by the network info.
        for(Map.Entry<String, String> item: cfgMap.entrySet()) {
        	configs.append(item.getKey()).append("=").append(item.getValue()).append("|");
        }
        configs.append(mUtils.getNetWorkInfo());
        NativeSetConfigItems(configs.toString());
        
        // Channel is set only when native code returns null or empty for it, falling back to the
        // Channel config or ThirdParty.
        String channel = NativeGetConfigItem("Channel");
        if (TextUtils.isEmpty(channel)) {
        	NativeSetConfigItems("Channel=" + MQUtils.getConfig(mActivity, "Channel", "ThirdParty"));
        }
    }
    
    public MQHandler getMQHandler() {
    	return mHandler;
    }

    /**
     * Returns how much CPU time the calling thread has used since the last call, then moves the
     * mark. The first call measures from 0. Because the readings are per-thread CPU time, calls
     * from different threads do not share one clock.
     */
    private static long getTime() {
    	long num = SystemClock.currentThreadTimeMillis() - mBegTime;
    	mBegTime = SystemClock.currentThreadTimeMillis();
    	MQUtils.dumpD("num: " + num);
    	return num;
    }
    
    /**
     * Native 需要调用的一些函数
     */
    public static void JniOnEnter(String sdkCfg) {
    	mHandler.sendMessage(mHandler.obtainMessage(MQHelper.MSG_ONENTER, sdkCfg));
	}
    
    public static void JniOnExit() {
    	mHandler.sendEmptyMessage(MQHelper.MSG_ONEXIT);
	}
    
    public static void JniLogin() {
    	mHandler.sendEmptyMessage(MQHelper.MSG_LOGIN);
    }
    
    public static void JniLogout() {
    	mHandler.sendEmptyMessage(MQHelper.MSG_LOGOUT);
    }
    
    public static void JniRechargeBegin() {
    	mHandler.sendEmptyMessage(MQHelper.MSG_RECHARGEBEGIN);
    }
    
    /**
     * A recharge is dropped if 150 ms or less of thread CPU time has passed since the previous
     * reading, and the mark moves even for dropped calls. For example, readings 1000 then 1100
     * give 100, so the second call is ignored. A third reading at 1300 gives 200, and that call is
     * sent.
     */
    public static void JniRecharge(String jsonValue) {
    	if (getTime() > 150) {
    		mHandler.sendMessage(mHandler.obtainMessage(MQHelper.MSG_RECHARGE, jsonValue));
    	} else {
    		MQUtils.dumpD("ignore JniRecharge");
    	}
    }
    
    public static void JniRecharegeEnd() {
    	mHandler.sendEmptyMessage(MQHelper.MSG_RECHARGEEND);
    }
    
    public static void JniReboot() {
    	mHandler.sendEmptyMessage(MQHelper.MSG_REBOOT);
    }
    
    public static void JniDestroy() {
    	mHandler.sendEmptyMessage(MQHelper.MSG_DESTROY);
    }
    
    public static void JniBackground() {
		mHandler.sendEmptyMessage(MQHelper.MSG_BACKGROUND);
	}
    
    public static void JniForeground() {
    	mHandler.sendEmptyMessage(MQHelper.MSG_FOREGROUND);
	}
    
    /**
     * step and subStep travel as arg1 and arg2, and extInfo as obj, matching how MSG_STEPINFO
     * reads them in the handler.
     */
    public static void JniStepInfo(int step, int subStep, String extInfo) {
    	mHandler.sendMessage(mHandler.obtainMessage(MQHelper.MSG_STEPINFO, step, subStep, extInfo));
    }
    
	/**
	 * Runs on the calling thread, recording memory info before the process is terminated.
	 */
	public static void JniCrash(String s) {
		IBase.getInstance().getMQUtils().crashMemoryInfo();
		Cocos2dxHelper.terminateProcess();
	}
    
	public static void JniOpenUrl(String url) {
		mHandler.sendMessage(mHandler.obtainMessage(MQHelper.MSG_OPENURL, url));
	}
	
	public static void JniInvoke(String method, String value) {
		MQUtils.dumpD("JniInvoke: " + method + " -> " + value);
		
		// CropPortrait is parsed on the calling thread, and the picker (or the dialog of a bad
		// source) opens on the UI thread; the result comes back through invokeEnd. method must not
		// be null.
		if (method.equalsIgnoreCase("CropPortrait")) {
			Gson gson = new Gson();
			CropParams param = gson.fromJson(value, CropParams.class);
			IBase.getInstance().getMQActivity().runOnUiThread(() -> IBase.getInstance().getMQActivity().mCropImage.selectImage(
					param.source, param.path, param.shape, param.width, param.height, param.quality, new CropListener() {

				@Override
				public void onResult(String value) {
					IBase.getInstance().getMQUtils().invokeEnd("CropPortrait", value);
				}
			}));
		} else {
			// Every other method goes through the handler as a Bundle whose method and value keys
			// MSG_INVOKE reads back.
			Message message = mHandler.obtainMessage();
			message.what = MQHelper.MSG_INVOKE;
			Bundle bundle = new Bundle();
			bundle.putString("method", method);
			bundle.putString("value", value);
			message.setData(bundle);
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Does nothing below API 11. Otherwise the clipboard write happens on the UI thread and is
	 * skipped if the clipboard service is unavailable.
	 */
	@SuppressLint("NewApi")
	public static void JniCopyWords(String value) {
		Context context = IBase.getInstance().getMQActivity();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			IBase.getInstance().getMQActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
					if (clipboard != null){
						clipboard.setText(value);
					}
				}
			});
		}
	}

	/**
	 * Errors are dropped unless SHOWERROR is true. When shown, the handler opens a full-screen
	 * dialog.
	 */
	public static void JniSendError(String error) {
		if (SHOWERROR) {
			mHandler.sendMessage(mHandler.obtainMessage(MQHelper.MSG_SENDERROR, error));
		}
	}

    public static native void NativeDump(String value);
    
    public static native void NativeSetPlatformID(String value);
    
    public static native void NativeSetConfigItems(String value);
    
    public static native String NativeGetConfigItem(String value);
    
    public static native void NativeDestroy();
    
    public static native void NativeLoginEnd(String value);
    
    public static native void NativeLogoutEnd(String value);
    
    public static native void NativeShareEnd(String value);
    
    public static native void NativeRechargeEnd(String value);
    
    public static native void NativeInvokeEnd(String method, String result);
    
    public static native void NativeOnLowMemory();

	/**
	 * Generic posting helpers that put object in obj. The handler's case for what decides which
	 * type obj must be.
	 */
	public static void sendMessage(int what, Object object) {
		mHandler.sendMessage(mHandler.obtainMessage(what, object));
	}
	
	public static void sendMessageDelayed(int what, Object object, long delayMillis) {
		Message msg = mHandler.obtainMessage(what, object);
		mHandler.sendMessageDelayed(msg, delayMillis);
	}

	/**
	 * Packs the rectangle and url under the keys MSG_OPENWEBVIEW reads. The url is later given to
	 * loadData as HTML.
	 */
	public static void JniOpenWebView(int x, int y, int width, int height, String url) {
		Message msg = mHandler.obtainMessage(MQHelper.MSG_OPENWEBVIEW);
		Bundle bundle = new Bundle();
		bundle.putInt("x", x);
		bundle.putInt("y", y);
		bundle.putInt("width", width);
		bundle.putInt("height", height);
		bundle.putString("url", url);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}


	/**
	 * Posts straight to the UI thread instead of sending MSG_CLOSEWEBVIEW, so closeWebView runs
	 * without passing through the handler's queue.
	 */
	public static void JniCloseWebView(final int index) {
		IBase.getInstance().getMQActivity().runOnUiThread(new Runnable() {
			public void run() {
				mHandler.closeWebView(index);
			}
		});
	}

	/**
	 * Answers synchronously on the calling thread, unlike the message-based entry points.
	 */
	public static boolean JniIsLowMemory() {
		return IBase.getInstance().getMQUtils().isLowMemory();
	}
	
	/**
	 * Gson fills these public fields by matching JSON keys to field names. Missing keys leave 0 or
	 * null.
	 */
	public static class CropParams {
		public int source;
		public String path;
		public int shape;
		public int width;
		public int height;
		public int quality;
	}
}

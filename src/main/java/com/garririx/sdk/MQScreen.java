/*
 * Tells a ScreenListener when the screen turns on or off. startScreenListener stores the listener
 * and then registers an inner receiver for ACTION_SCREEN_ON and ACTION_SCREEN_OFF on the given
 * context. stopScreenListener unregisters it. PowerManager.isScreenOn is looked up by reflection
 * once per constructor and is read through a static helper that reports false on any failure.
 */
package com.garririx.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.lang.reflect.Method;

public class MQScreen {
	private ScreenListener mScreenListener = null;
	private ScreenBroadcastReceiver mScreenReceiver = null;
	private Context mContext;
	/**
	 * Static, so every MQScreen shares one Method and each constructor writes it again.
	 */
	private static Method mReflectScreen = null;
	
	// 屏幕状态的接口
	public interface ScreenListener {
		public void onScreenOn();
		public void onScreenOff();
	}

	// contructor
	public MQScreen(Context context) {
		mContext = context;
		mScreenReceiver = new ScreenBroadcastReceiver();
		
		try {
			// If the lookup fails, mReflectScreen stays null; isScreenOn then hits an exception
			// inside its catch-all and returns false.
			mReflectScreen = PowerManager.class.getMethod("isScreenOn");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		        
	}

	// 开始监听
	public void startScreenListener(ScreenListener listener) {
		// The listener is stored before registration, so the first broadcast already sees it.
		mScreenListener = listener;
		startScreenBroadcastReceiver();
	}

	// 第一次屏幕状态
	private void firstGetScreenState() {
		// 如果屏幕是点亮的
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		if (isScreenOn(pm)) {
			if (mScreenListener != null) {
				mScreenListener.onScreenOn();
			}
		}
		// 如果屏幕是暗的
		else {
			if (mScreenListener != null) {
				mScreenListener.onScreenOff();
			}
		}

	}

	// 停止屏幕监听
	public void stopScreenListener() {
		// Only valid after startScreenListener. Unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		mContext.unregisterReceiver(mScreenReceiver);
	}

	// 开始监听屏幕
	private void startScreenBroadcastReceiver() {

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// Registration happens on every call, so stopScreenListener must be called once per start
		// to undo it.
		mContext.registerReceiver(mScreenReceiver, filter);
	}

	// 用于监听锁屏和屏幕唤醒状态的广播
	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Holds only the action of the latest broadcast; nothing else reads it.
		 */
		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();
			// 开屏
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				// mScreenListener is set before registration, so it holds whatever
				// startScreenListener was given.
				mScreenListener.onScreenOn();
			}
			// 锁屏
			else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mScreenListener.onScreenOff();
			}
		}
	}

    /**
     * Calls PowerManager.isScreenOn through the reflected Method and reports false if the Method
     * is null, the call throws, or the result cannot be unboxed.
     */
    private static boolean isScreenOn(PowerManager pm) {
        boolean screenState = false;
        try {  
        	screenState = (Boolean) mReflectScreen.invoke(pm);
        } catch (Exception e) { 
        } 
        return screenState;
    } 	

}

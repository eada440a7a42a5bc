/*
 * Progress dialog in the device-default light theme that also stores an auto flag, false by
 * default, and a tips string, both set and read by callers.
 */
package com.garririx.sdk;

import android.app.ProgressDialog;
import android.content.Context;

// 自定义 ProgressDialog
class MQProgressDialog extends ProgressDialog {

	private boolean mAutoFlag = false;
	private String mTips;
	
	public MQProgressDialog(Context context) {
		super(context, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
	}
	
	public boolean getAutoFlag() {
		return mAutoFlag;
	}

	public void setAutoFlag(boolean flag) {
		mAutoFlag = flag;
	}
	
	public void setTips (String tips) {
		mTips = tips;
	}
	
	public String getTips() {
		return mTips;
	}
}

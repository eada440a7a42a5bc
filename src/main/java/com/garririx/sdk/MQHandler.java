/*
 * Runs SDK and engine requests as messages on the thread whose Looper it is bound to. MQHelper's
 * static entry points post message codes, and handleMessage forwards each one to the IBase
 * instance, to a WebView or dialog, or back to native code on the GL thread. Some state lives here
 * across messages. A message cached by setCacheData is replayed on the next foreground event,
 * login retries are counted until the SDK is marked initialised, and an optional status overlay is
 * refreshed every five seconds. The no-argument constructor needs IBase to already hold the
 * activity, and it must run on a thread that has a Looper.
 */
package com.garririx.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MQHandler extends Handler {
	private MQActivity mActivity;
	private WebView mWebView = null;
	private FrameLayout mFrameLayout = null;
	/**
	 * Message code to replay on the next MSG_FOREGROUND. 0 means nothing is cached, and no
	 * MQHelper code is 0.
	 */
	private int mCacheMsg = 0;
	/**
	 * Text sent with the cached message. MSG_CALLBACK_RECHARGE also reports it as its result
	 * field.
	 */
	private String mCacheStr = null;
	private TextView mStatusInfo = null;
	/**
	 * Latest battery text from MSG_BATTERYCHANGED. It starts empty and leads the status line.
	 */
	private String mBatInfo = "";
	/**
	 * Highest value seen from getMemoryUsedEx, kept across refreshes for the peak figure.
	 */
	private int mMemUsedMax = 0;
	private int mCount = 0;
	private boolean mSdkInited = false;
	/**
	 * Retry counter for MSG_LOGIN while the SDK is not initialised. It starts at 1, so the first
	 * round allows five delayed retries before giving up. Later rounds start from 0 and allow six.
	 */
	private int mLoginCount = 1;

	public MQHandler () {
		super();
		mActivity = IBase.getInstance().getMQActivity();

		// The overlay is added only when STATUSINFO is already true at construction, and only then
		// does the five-second MSG_MEMORYCHECK loop start. showStatusInfo relies on mStatusInfo
		// having been created here.
		if (MQHelper.STATUSINFO) {
			mStatusInfo = new TextView(mActivity);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			mStatusInfo.setTextSize(10);
			mStatusInfo.setText("       ");
			mStatusInfo.setTextColor(Color.rgb(0, 255, 0));
			mStatusInfo.setLongClickable(true);
			mStatusInfo.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					return false;
				}
			});
			
			mActivity.addContentView(mStatusInfo, layoutParams);
			sendEmptyMessage(MQHelper.MSG_MEMORYCHECK);
		}
	}
	
	/**
	 * This variant leaves mActivity and the overlay unset, so cases that use mActivity, such as
	 * MSG_REBOOT or the callback posts, need the no-argument constructor.
	 */
	public MQHandler(Looper looper) {
		super(looper);
	}

	/**
	 * Each code maps to one action. Most run here on the handler's thread, while the
	 * MSG_CALLBACK_* cases only post the native reply to the GL thread. Unknown codes are logged
	 * as errors.
	 */
	@Override
	public void handleMessage(Message msg) {
		MQUtils utils = IBase.getInstance().getMQUtils();
		Bundle bundle = null;
		switch (msg.what) {
		case MQHelper.MSG_ONENTER:
			MQUtils.dumpI("onEnter: " + msg.obj);
			IBase.getInstance().MQEnter((String)msg.obj);
			break;
		case MQHelper.MSG_ONEXIT:
			IBase.getInstance().MQExit();
			break;
		case MQHelper.MSG_LOGIN:
			if (mSdkInited) {
				IBase.getInstance().MQLogin();
			} else {
				// Without an initialised SDK the login is retried once a second. Past the limit
				// the counter resets and no retry is queued, so a fresh MSG_LOGIN must arrive.
				if (mLoginCount > 5) {
					MQUtils.dumpD("login, need manu");
					mLoginCount = 0;
					break;
				} else {
					mLoginCount ++;
				}
				
				MQUtils.dumpD("login, but no inited, delay");
				
				sendEmptyMessageDelayed(MQHelper.MSG_LOGIN, 1 * 1000);
			}
			break;
		case MQHelper.MSG_LOGOUT:
			IBase.getInstance().MQLogout();
			break;
		case MQHelper.MSG_RECHARGEBEGIN:
			IBase.getInstance().MQRechargeBegin();
			break;
		case MQHelper.MSG_RECHARGE:
			// obj must be the JSON string. jsonStringToRecharge turns it into the MQRecharge
			// handed to IBase.
			MQRecharge recharge = MQRecharge.jsonStringToRecharge((String)msg.obj);
			IBase.getInstance().MQRecharge(recharge);
			break;
		case MQHelper.MSG_RECHARGEEND:
			IBase.getInstance().MQRechargeEnd();
			break;
		case MQHelper.MSG_BACKGROUND:
			IBase.getInstance().MQBackground();
			break;
		case MQHelper.MSG_FOREGROUND:
			// The cached message is queued, not run, so IBase.MQForeground below is handled first
			// and the replay follows. A null cached string is sent as empty text.
			if (mCacheMsg != 0) {
				MQUtils.dumpD("cache msg: " + mCacheMsg);
				MQUtils.dumpD("cache str: " + mCacheStr);
				Message message = new Message();
				message.what = mCacheMsg;
				message.obj = (mCacheStr == null)?"":mCacheStr;
				mCacheMsg = 0;
				sendMessage(message);
			}
			IBase.getInstance().MQForeground();
			break;
		case MQHelper.MSG_DESTROY:
			// utils.destroy(false) runs only when MQDestroy returns false.
			if (!IBase.getInstance().MQDestroy()) {
				utils.destroy(false);
			}
			break;
		case MQHelper.MSG_INVOKE:
			bundle = msg.getData();
			IBase.getInstance().MQInvoke(bundle.getString("method"), bundle.getString("value"));
			break;
		case MQHelper.MSG_CLOSEWEBVIEW:
			closeWebView(msg.arg1);
			break;
		case MQHelper.MSG_OPENWEBVIEW:
			bundle = msg.getData();
			// These keys must match those JniOpenWebView puts in the bundle.
			openWebView(bundle.getInt("x"), bundle.getInt("y"), bundle.getInt("width"),
					bundle.getInt("height"), bundle.getString("url"));
			break;
		case MQHelper.MSG_OPENURL:
			openUrl((String)msg.obj);
			break;
		case MQHelper.MSG_MEMORYCHECK:
			showStatusInfo();
			// The case reposts itself, so once started the refresh repeats every five seconds with
			// no stop case here.
			sendEmptyMessageDelayed(MQHelper.MSG_MEMORYCHECK, 5 * 1000);
			break;
		case MQHelper.MSG_SENDERROR:
			sendError((String)msg.obj);
			break;
		case MQHelper.MSG_HIDESYSTEMUI:
			MQUtils.hideSystemUI(IBase.getInstance().getMQActivity());
			break;
		case MQHelper.MSG_STEPINFO:
			MQUtils.postStepInfo2(msg.arg1, msg.arg2, (String)msg.obj);
			break;
		// This is consumed on purpose, so it does not reach the "unhandle msg" log.
		case MQHelper.MSG_SCALING:
			break;
		case MQHelper.MSG_BATTERYCHANGED:
			// A message with a null obj keeps the previous battery text.
			if (msg.obj != null) {
				mBatInfo = (String)msg.obj;
			}
			break;
		case MQHelper.MSG_REBOOT:
			Intent intent = new Intent(mActivity, MQRebootService.class);
			intent.putExtra("name", mActivity.getPackageName());
			mActivity.startService(intent);
			// NativeDestroy is called directly on this handler's thread, whereas
			// MSG_CALLBACK_DESTROY posts it to the GL thread.
			MQHelper.NativeDestroy();
			break;
		case MQHelper.MSG_CALLBACK_LOGIN:
			// obj is copied into a final local before posting because the Message is recycled once
			// handleMessage returns, while the runnable runs later on the GL thread.
			final String loginValue = (String)msg.obj;
			mActivity.runOnGLThread(new Runnable() {
				public void run() {
					MQHelper.NativeLoginEnd(loginValue);
				}
			});
			break;
		case MQHelper.MSG_CALLBACK_LOGOUT:
			mActivity.runOnGLThread(new Runnable() {
				public void run() {
					MQHelper.NativeLogoutEnd("{\"result\":\"success\",\"message\":\"\"}");
				}
			});
			break;
		case MQHelper.MSG_CALLBACK_SHARE:
			final String shareValue = (String)msg.obj;
			mActivity.runOnGLThread(new Runnable() {
				public void run() {
					MQHelper.NativeShareEnd(shareValue);
				}
			});
			break;
		case MQHelper.MSG_CALLBACK_RECHARGE:
			mActivity.runOnGLThread(new Runnable() {
				public void run() {
					// mCacheStr is read when the runnable runs, not when the message is handled.
					// For example, a cached "success" gives {"result":"success","message":""}.
					MQHelper.NativeRechargeEnd("{\"result\":\""  + mCacheStr + "\",\"message\":\"\"}");
				}
			});
			break;
		case MQHelper.MSG_CALLBACK_DESTROY:
			mActivity.runOnGLThread(new Runnable() {
				public void run() {
					MQHelper.NativeDestroy();
				}
			});
			break;
		case MQHelper.MSG_CALLBACK_INVOKE:
			final Bundle invokeBundle = msg.getData();
			mActivity.runOnGLThread(new Runnable() {
				public void run() {
					if (invokeBundle != null) {
						String method = invokeBundle.getString("method");
						String value = invokeBundle.getString("value");
						MQHelper.NativeInvokeEnd(method, value);
					}
				}
			});
			break;
		default:
			MQUtils.dumpE("unhandle msg: " + msg.what);
			break;
		}
	}
	
	/**
	 * The cached pair is replayed by the next MSG_FOREGROUND. Calling again before then overwrites
	 * the earlier pair.
	 */
	public void setCacheData(int what, String str) {
		mCacheMsg = what;
		mCacheStr = str;
		IBase.getInstance().getMQUtils().loadAuto(MQHelper.MSG_SCALING);
	}
	
	/**
	 * Clearing mFrameLayout lets the next openWebView build a fresh view. Focus goes back to the
	 * GL surface view even when nothing was open.
	 */
	public void closeWebView(int index) {
		if (mFrameLayout != null) {
			mFrameLayout.removeView(mWebView);
			mFrameLayout = null;
		}
		IBase.getInstance().getMQActivity().getGLSurfaceView().requestFocus();
	}
	
	/**
	 * Does nothing while a WebView is already open. The box is width by height, placed x pixels
	 * from the left and y from the top. For example, (10, 20, 300, 200) gives a 300x200 view at
	 * margins 10 and 20. The url string is handed to loadData, so it is rendered as HTML markup
	 * itself.
	 */
	public void openWebView(int x, int y, int width, int height, String url) {
		if (mFrameLayout == null) {
			MQUtils.dumpI("url: " + url);
			Activity activity = IBase.getInstance().getMQActivity();
			mFrameLayout = new FrameLayout(activity);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParams.leftMargin = x;
			layoutParams.topMargin = y;
			
			mWebView = new WebView(activity);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setSupportZoom(false);
			mWebView.getSettings().setBuiltInZoomControls(true);
			// Color 0 is fully transparent, so whatever lies beneath shows through empty areas.
			mWebView.setBackgroundColor(0);
			mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			mWebView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
			mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
			mWebView.loadData(url, "text/html; charset=UTF-8", null);
			mWebView.requestFocus();
			mWebView.setWebViewClient(new MQWebView(activity));
			// Returning true consumes every key event delivered to the WebView.
			mWebView.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return true;
				}
			});
			mFrameLayout.addView(mWebView);
			// addContentView lays the frame over the existing content instead of replacing it.
			activity.addContentView(mFrameLayout, layoutParams);
		}
	}
	
	/**
	 * The dialog cannot be closed by back or an outside touch. Only its single button closes it,
	 * and that button's empty handler relies on the default dismissal.
	 */
	private void sendError(String err) {
		AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
        .setTitle("内部错误")
        .setMessage(err)
        .setCancelable(false)
        .setPositiveButton("忽略",
            new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
		alertDialog.show();
		// The window size is changed after show(), so the dialog is stretched to fill the screen.
		WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		alertDialog.getWindow().setAttributes(params);
	}
	
	/**
	 * A null url shows a toast instead. A non-null url is parsed as a URI and handed to any app
	 * that can view it, and startActivity throws ActivityNotFoundException if none can.
	 */
	public void openUrl(String url) {
		if (url != null) {
			MQUtils.dumpI("openUrl: " + url);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			mActivity.startActivity(intent);
		} else {
			MQUtils.showToast(mActivity, "url 地址错误");
		}
	}
	
	/**
	 * Gates MSG_LOGIN: until this is set true, login requests are retried instead of reaching
	 * IBase.MQLogin.
	 */
	public void setSdkInited(boolean flag) {
		mSdkInited = flag;
	}
	
	public boolean getSdkInited() {
		return mSdkInited;
	}
	
	/**
	 * Builds one line from the battery text and four memory readings from MQUtils, then shows and
	 * logs it. It needs the overlay TextView, which exists only when STATUSINFO was on at
	 * construction.
	 */
	public void showStatusInfo() {
		MQUtils utils = IBase.getInstance().getMQUtils();
		
		StringBuffer memInfo = new StringBuffer();

		memInfo.append(mBatInfo);
		memInfo.append(" ");
		memInfo.append("总内存: ");
		memInfo.append(utils.getMemoryTotal());
		memInfo.append(" ");
		memInfo.append("警戒值: ");
		memInfo.append(utils.getMemoryLowValue());
		memInfo.append(" ");
		memInfo.append("剩余量: ");
		memInfo.append(utils.getMemoryAvail());
		memInfo.append(" ");
		memInfo.append("游戏使用量: ");
		memInfo.append(utils.getMemoryUsed());
		memInfo.append(" ");

		// The peak is updated before formatting, so the figure shown is never below the current
		// reading.
		int used = utils.getMemoryUsedEx();
		if (used > mMemUsedMax) {
			mMemUsedMax = used;
		}
		
		memInfo.append(" ");
		memInfo.append("最大量: ");
		// The peak is multiplied by 1024 before formatFileSize, which takes bytes. For example, a
		// peak of 51200 is passed as 52,428,800.
		memInfo.append(Formatter.formatFileSize(mActivity.getApplicationContext(), mMemUsedMax * 1024));
		
		mStatusInfo.setText(memInfo.toString());
		
		MQUtils.dumpI(memInfo.toString());
	}
}

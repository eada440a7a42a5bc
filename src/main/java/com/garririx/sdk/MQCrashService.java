/*
 * Background service that receives crash broadcasts and sends their JSON log to a server by HTTP
 * POST. onCreate registers CrashReceiver for the custom action. A broadcast whose GameID matches
 * the local config and that has both a Url and a Log is either posted at once, when its type is
 * "report", or kept in mStep. A kept step starts a ten-second Timer. On each tick the timer asks
 * the Handler to post a waiting step, and after more than 40 ticks with no step it asks the
 * Handler to stop the timer. Handler messages carry 1 for post and 0 for stop.
 */
package com.garririx.sdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 异常检测服务
 */

public class MQCrashService extends Service {
	class CrashReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.garririx.sdk.MQCrashService.Crash")) {
                String crashURL = intent.getStringExtra("Url");
                String crashLog = intent.getStringExtra("Log");
                String crashGameID = intent.getStringExtra("GameID");
                String crashType = intent.getStringExtra("Type");
                String localGameID = MQUtils.getConfig(context, "GameID");
                // GameID is compared without regard to case, and an empty value on either side
                // drops the broadcast.
                if (!TextUtils.isEmpty(crashGameID) && !TextUtils.isEmpty(localGameID)
                        && (crashGameID.equalsIgnoreCase(localGameID))) {
                    if (!TextUtils.isEmpty(crashURL) && !TextUtils.isEmpty(crashLog)) {
                        // Any other Type, including a missing one, takes the timed path.
                        if ("report".equalsIgnoreCase(crashType)) {
                            postCrash(context, crashURL, crashLog);
                        } else {
                            mContext = context;
                            // Only the latest step is kept, so a newer broadcast before the next
                            // tick replaces it. postStep splits at the first '|', so the url must
                            // not contain '|'.
                            mStep = crashURL + "|" + crashLog;
                            if (mTimer == null) {
                                startTimer();
                            }
                        }
                    }
                }
            }
		}
	}
	
	private static String TAG = "MqLib";

	private volatile Context mContext;
	private CrashReceiver mReceiver;
	private volatile String mStep;
    /**
     * Counts ticks that found no step since the timer started; posting a step does not reset it.
     */
    private int mCount = 0;
	
	private Timer mTimer = null;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
            if (msg.what == 1) {
                postStep();
            } else if (msg.what == 0) {
                // With ticks at 0, 10, 20 and so on seconds, the 41st empty tick comes at 400
                // seconds and stops the timer. A later timed broadcast starts a new timer.
                mTimer.cancel();
                mTimer = null;
                mCount = 0;
            }
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "MQCrashService.onCreate");
		mReceiver = new CrashReceiver() ;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garririx.sdk.MQCrashService.Crash");
		// The receiver stays registered for the service's lifetime and is unregistered in
		// onDestroy.
		registerReceiver(mReceiver, filter);
		super.onCreate();
	}

    private void startTimer() {
        if (mTimer == null) {
            mCount = 0;
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(mStep)) {
                        mCount ++;
                        MQUtils.dumpD("wait: " + mCount);
                        if (mCount > 40) {
                            mHandler.sendEmptyMessage(0);
                        }
                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                }
            }, 0, 1000 * 10);
        }
    }

	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY lets the system recreate the service after it is killed, which runs
		// onCreate and registers the receiver again.
		return START_STICKY; 
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "MQCrashService.onDestroy");
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// Drops pending post and stop messages, so the Handler does not act after destruction.
		mHandler.removeCallbacksAndMessages(null);

		super.onDestroy();
	}
	
	public void postCrash(Context context, String url, String jsonStr) {
		post(context, url, jsonStr);
    }
	
	/**
	 * Posts the step kept as "url|log" and clears it, so the timer counts the quiet periods.
	 */
	public void postStep() {
		String step = mStep;
		mStep = null;
		if (!TextUtils.isEmpty(step)) {
			post(mContext, step.substring(0, step.indexOf('|')), step.substring(step.indexOf('|') + 1));
		}
    }

	/**
	 * Sends the JSON to the crash server off the main thread. The config item CrashServer, where
	 * set, takes the place of the server part of the url.
	 */
	private void post(Context context, final String url, final String jsonStr) {
		String server = MQUtils.getConfig(context, "CrashServer");
		final String target = TextUtils.isEmpty(server) ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
		// Each post gets its own thread. Failures are only logged, and nothing retries them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
					// setDoOutput makes this a POST. getResponseCode completes the exchange before
					// the connection is closed.
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
					connection.getOutputStream().write(jsonStr.getBytes("UTF-8"));
					Log.d(TAG, "post " + target + ": " + connection.getResponseCode());
					connection.disconnect();
				} catch (IOException e) {
					Log.d(TAG, "post " + target + ": " + e);
				}
			}
		}).start();
	}
}

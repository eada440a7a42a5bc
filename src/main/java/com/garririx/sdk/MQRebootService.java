/*
 * A started, unbindable service that waits 1.5 seconds on a background thread and then launches
 * the activity com.garririx.sdk.MQActivity inside the package named by the start intent's "name"
 * extra, as a new task. onCreate and onDestroy only log, and START_NOT_STICKY means the system
 * does not restart it after its process is killed.
 */
package com.garririx.sdk;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

public class MQRebootService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate()
    {
        Log.d("MQLib", "MQService.onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId)
    {
        Log.d("MQLib", "MQService.onStartCommand");

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The 1500 ms wait runs on the worker thread, so the main thread and the return
                // from onStartCommand are not held up.
                SystemClock.sleep(1500);
                // The starting intent must carry extras holding a String under "name"; with no
                // extras, getExtras() returns null and this throws on the worker thread.
                String pkgName = intent.getExtras().getString("name");
                restartApplication(pkgName);
            }
        }).start();

        super.onStartCommand(intent,flags,startId);
        // If the process is killed, the service is not recreated.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        Log.d("MQLib", "MQService.onDestroy");
        super.onDestroy();
    }

    private void restartApplication(String pkgName)
    {
        Log.d("MQLib", "mPkgName: " + pkgName);

        Intent intent = new Intent();
        // A Service context has no task of its own, so startActivity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(pkgName,"com.garririx.sdk.MQActivity"));

        this.startActivity(intent);
    }
}

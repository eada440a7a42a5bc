/*
 * The game's main activity. onCreate sets up crash reporting, gathers the runtime permissions to
 * request, fixes the screen orientation, registers home-key, screen-off and battery listeners, and
 * adds a small text view whose long press shows build details. Most lifecycle callbacks run the
 * Cocos2d-x base behaviour first and then forward to the IBase singleton. IBase is given this
 * activity in onCreate, before any later forward reaches it. mLongClickTime links the text view to
 * onKeyDown: a volume-down press within two seconds of a long press opens the factory-reset
 * dialog.
 */
package com.garririx.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garririx.sdk.crop.CropImage;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class MQActivity extends Cocos2dxActivity {
    private MQScreen mScreen = null;
    /**
     * Time in milliseconds of the last long press on the version view, with 0 meaning none is
     * pending. It is set in the long-click listener and is read and cleared in onKeyDown.
     */
    private volatile long mLongClickTime = 0;
    private AlertDialog	mDialogBuilder = null;
    private MQReceiver mBatteryReceiver = null;
    /**
     * Filled only when targetSdkVersion is 23 or more. It then holds WRITE_EXTERNAL_STORAGE plus
     * each mPermissionExt entry that the manifest also requests.
     */
    private ArrayList<String> mRequestPerms = new ArrayList<String>();
    private String[] mNeedPerms;

    /**
     * Created in onCreate. onActivityResult hands every result to it before IBase sees that
     * result.
     */
    public CropImage mCropImage = null;

    // 权限扩展
    private final String mPermissionExt[] = {
        "android.permission.READ_PHONE_STATE",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MQLib", "onCreate beg");
        super.onCreate(savedInstanceState);
        // On Android 6.0 and later, asks for READ_PHONE_STATE at once if it is not yet granted.
        // The answer arrives later, through onRequestPermissionsResult.
        isGrantReadPhoneState(MQActivity.this);


        // Crash reporting uses the package name as the channel, the Version config item as the app
        // version, and the MQUtils guid as both the device id and the user id.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel(getPackageName());
        strategy.setAppVersion(MQUtils.getConfig(this, "Version"));
        strategy.setDeviceID(MQUtils.getGuid(this));
        // The BuglyID config item is the app id for the crash-report library.
        CrashReport.initCrashReport(this, MQUtils.getConfig(this, "BuglyID"), true, strategy);
        CrashReport.setUserId(MQUtils.getGuid(this));


        // 如果目标版本不低于23，则检测权限
        if (getApplicationInfo().targetSdkVersion >= 23) {
            mRequestPerms.add("android.permission.WRITE_EXTERNAL_STORAGE");
            try {
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
                // Only permissions the manifest itself requests are added, so an mPermissionExt
                // entry missing from the manifest is skipped.
                for (String permission : mPermissionExt) {
                    for (String requested : info.requestedPermissions) {
                        if (permission.equals(requested)) {
                            mRequestPerms.add(permission);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            MQUtils.dumpD("Permission: " + mRequestPerms);
        }

        // 创建log文件
        MQUtils.getMQLogFile(this);

        // 设置屏幕方向
        if (Build.VERSION.SDK_INT >= 9) {
            String screen = MQUtils.getConfig(this, "Screen");
            // A Screen value of "L" selects sensor landscape, and any other value gives sensor
            // portrait.
            setRequestedOrientation(screen.equals("L") ?
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // init runs with this activity before IBase's own onCreate, and every later callback
        // forwards to the same singleton.
        IBase.getInstance().init(this);
        IBase.getInstance().onCreate(savedInstanceState);

        // stop reboot service
        Intent intent = new Intent(this, MQRebootService.class);
        // stopService does nothing if MQRebootService is not running.
        stopService(intent);

        // open screen on flag
        setKeepScreenOn(true);

        // add home key press
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // MQScreen reports screen changes to mScreenStateListener, and onDestroy stops the
        // listener.
        mScreen = new MQScreen(this);
        mScreen.startScreenListener(mScreenStateListener);

        // registerBroadcast
        mBatteryReceiver = new MQReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state as
        // soon as it is registered. onDestroy unregisters it.
        registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // hide system flag
        MQUtils.hideSystemUI(this);

        // crop image
        mCropImage = new CropImage(this);

        // show version infomation
        TextView view = new TextView(this);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setTextSize(10.0f);
        // Blank text gives a touch target that cannot be seen, at the content frame's default
        // top-start position.
        view.setText("       ");
        view.setTextColor(Color.rgb(0,255,0));
        view.setLongClickable(true);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Reads through the IBase singleton rather than the outer activity. The toast has
                // one line each for partner id, version code, version name, config version, guid
                // and the two git values.
                MQUtils util = IBase.getInstance().getMQUtils();
                Context context = IBase.getInstance().getMQActivity();
                String msg = "p: " + MQHelper.NativeGetConfigItem("PartnerID") + "\n" +
                    "vc: " + util.getPackageInfo().versionCode + "\n" +
                    "vn: " + util.getPackageInfo().versionName + "\n" +
                    "v: " + MQHelper.NativeGetConfigItem("Version") + "\n" +
                    "u: " + MQUtils.getGuid(context) + "\n" +
                    "gs: " + util.getGitSource() + "\n" +
                    "gu: " + util.getGitUpdate();
                MQUtils.showToast(context, msg);
                // The timestamp opens the two-second window that onKeyDown checks for volume-down.
                mLongClickTime = System.currentTimeMillis();
                // Returning false marks the long press as not consumed.
                return false;
            }
        });
        addContentView(view, layout);

        // 调试信息
        if (MQHelper.DEBUG) {
            MQUtils.showToast(this, "你已启用【调试信息】，会影响游戏性能，请关闭!");
        }

        Log.d("MQLib", "onCreate end");
    }

    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS carries a reason extra. Only the value "homekey" leads to
     * pause(), and a missing reason or any other reason is ignored.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.compareTo("homekey") == 0) {
                        MQUtils.dumpD("home press");
                        pause();
                    }
                }
            }
        }
    };

    /**
     * Only the screen-off event acts; screen-on does nothing.
     */
    private MQScreen.ScreenListener mScreenStateListener = new MQScreen.ScreenListener() {
        @Override
        public void onScreenOn() {

        }

        @Override
        public void onScreenOff() {
            MQUtils.dumpD("screen off");
            pause();
        }
    };

    private void pause() {
    }

    private void resume() {
        // Hides the system bars one second later, then resumes the Cocos2d-x helper and the GL
        // surface view. onStart and onResume both call resume(), so a normal start runs it twice.
        MQHelper.sendMessageDelayed(MQHelper.MSG_HIDESYSTEMUI, null, 1000);
        Cocos2dxHelper.onResume();
        getGLSurfaceView().onResume();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Any volume key schedules the system-bar hide again, one second later.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)
        {
            MQHelper.sendMessageDelayed(MQHelper.MSG_HIDESYSTEMUI, null, 1000);
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Example: a long press at 10000 ms and volume-down at 11500 ms gives 1500 < 2000, so
            // the dialog opens. mLongClickTime is then reset, so another dialog needs a fresh long
            // press. A volume-down at 12500 ms would do nothing.
            if (mLongClickTime > 0 && System.currentTimeMillis() - mLongClickTime < 2 * 1000) {
                mLongClickTime = 0;
                MQUtils.showFactoryResetDialog(MQActivity.this, "");
            }
        }

        // Every key, including a handled volume-down, still reaches the base handler.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        MQUtils.dumpD("onStart...");
        super.onStart();
        // resume() runs after the base onStart and before IBase is told.
        resume();
        IBase.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        MQUtils.dumpD("onResume...");
        super.onResume();
        resume();
        IBase.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        MQUtils.dumpD("onPause...");
        super.onPause();
        // Unlike onStop, this path does not call pause().
        IBase.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        MQUtils.dumpD("onStop...");
        super.onStop();
        pause();
        IBase.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        MQUtils.dumpD("onDestroy...");
        super.onDestroy();
        // Releases the two receivers and the screen listener set up in onCreate, then tells IBase.
        if (null != mBatteryReceiver) {
            unregisterReceiver(mBatteryReceiver);
        }

        if (mHomeKeyEventReceiver != null) {
            unregisterReceiver(mHomeKeyEventReceiver);
        }

        mScreen.stopScreenListener();

        IBase.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        MQUtils.dumpD("onNewIntent...");
        super.onNewIntent(intent);

        IBase.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        MQUtils.dumpD("onRestart...");
        super.onRestart();

        IBase.getInstance().onRestart();
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();

        IBase.getInstance().onBackPressed();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);

		// Every trim level, and onLowMemory below, ends in the same lowMemory call.
		IBase.getInstance().getMQUtils().lowMemory();
	}

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        IBase.getInstance().getMQUtils().lowMemory();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        IBase.getInstance().onAttachedToWindow();
    }

    @Override
    public void finish() {
        super.finish();
        
        IBase.getInstance().finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        MQUtils.dumpD("onWindowFocusChanged: " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus schedules the bar hide again and notifies the native side through
        // JniForeground. Losing focus is only forwarded to IBase.
        if (hasFocus) {
            MQHelper.sendMessageDelayed(MQHelper.MSG_HIDESYSTEMUI, null, 1000);
            MQHelper.JniForeground();
        }
        IBase.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MQUtils.dumpD("onActivityResult...");
        super.onActivityResult(requestCode, resultCode, data);

        // CropImage sees every result first, whatever the request code, and then IBase gets the
        // same result.
        mCropImage.onImageSelected(requestCode, resultCode, data);

        IBase.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        MQUtils.dumpD("onConfigurationChanged...");
        super.onConfigurationChanged(newConfig);

        IBase.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        MQUtils.dumpD("onRestoreInstanceState...");
        super.onRestoreInstanceState(savedInstanceState);

        IBase.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        MQUtils.dumpD("onSaveInstanceState...");
        super.onSaveInstanceState(outState);

        IBase.getInstance().onSaveInstanceState(outState);
    }

    // 权限处理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only logs; neither the base class nor IBase receives the permission results.
        MQUtils.dumpD("onRequestPermissionsResult...");
    }

    /**
     * Returns true below Android 6.0 or when READ_PHONE_STATE is already granted. Otherwise it
     * requests the permission with request code 1 and returns false without waiting for the
     * answer.
     */
    public boolean isGrantReadPhoneState(Activity activity) {
        boolean granted = true;
        // 6.0才用动态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            granted =false;
        }

        return granted;
    }
}

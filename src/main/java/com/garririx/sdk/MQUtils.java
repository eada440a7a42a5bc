/*
 * Supplies the game shell with device, memory, file, configuration and dialog helpers, and passes
 * SDK results back to the engine. Configuration lookups chain together: getConfig reads a JSON
 * file under getWritablePath, falls back to the bundled asset of the same name and then to
 * manifest meta-data, while getWritablePath depends on the TESTSERVER flag that getLibFile loads
 * first. A single progress dialog lives in mLoadDialog and is guarded by the instance lock, shared
 * by loadBegin on the UI thread and loadEnd from the auto-close thread. Login, recharge, share,
 * logout and invoke results go to the MQHandler as messages or cached data, and crash and step
 * reports are packed as JSON and broadcast as intents.
 */
package com.garririx.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import com.tencent.bugly.crashreport.BuglyLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class MQUtils
{
    /**
     * One tag for every log line, used both for the Bugly log and, in debug mode, for logcat.
     */
    public static final String      	TAG 				= "MQLib";
    /**
     * Static so that postStepInfo2, which is static, can send it as the Channel field; it is only
     * set through setPlatformID.
     */
    public static String        		mPlatformID 			= "";
    private String              		mPackageName        = null;
    private AlertDialog.Builder 		mExitDialogBuilder  = null;
    /**
     * The one loading dialog shared by loadBegin and loadEnd; null means no dialog is currently
     * open.
     */
    private volatile MQProgressDialog   mLoadDialog         = null;
    /**
     * Read when the object is built, so IBase must already hold its activity before MQUtils is
     * constructed, because the constructor reads the package name from it.
     */
    private MQActivity      			mActivity           = IBase.getInstance().getMQActivity();

    public MQUtils()
    {
        mPackageName = mActivity.getPackageName();

        dumpI("mPackageName: " + mPackageName);
    }

    public String getDeviceGuid()
    {
        // Delegates to the static getGuid, which keeps one identifier per device across settings
        // and a hidden file.
        return MQUtils.getGuid(mActivity);
    }

    public String getDeviceMAC()
    {
        // Each step may come back empty: no Wi-Fi service, no connection info, or no MAC address.
        // Each of these falls through to the fixed return value below.
        WifiManager wifi = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = (wifi == null)?null:wifi.getConnectionInfo();

        if (info != null)
        {
            String result = info.getMacAddress();

            if (result != null)
            {
                return result;
            }
        }

        // Callers always get a non-null twelve-character string, even on devices that hide or lack
        // the address.
        return "AABBCCDDEEFF";
    }

    public void handleScaling(String filepath)
    {
        // Two-pass decode: the first pass reads only the dimensions, so no pixels are loaded until
        // a sample size is chosen.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, opts);

        // Integer division picks the shrink factor from the width alone. For example, 2048 px wide
        // gives 4, 1000 px gives 1, and 300 px gives 0, which the clamp below raises to 1.
        opts.inSampleSize = opts.outWidth / 512;

        if (opts.inSampleSize < 1)
        {
            opts.inSampleSize = 1;
        }

        opts.inJustDecodeBounds = false;

        // The second pass decodes the real pixels at the chosen sample size.
        Bitmap bmp = BitmapFactory.decodeFile(filepath, opts);

        // not a picture: the file stays as it is
        if (bmp == null)
        {
            return;
        }

        // The file is rewritten in place, so after this point the path holds the re-encoded JPEG
        // whatever format it had before.
        File file = new File(filepath);

        if (file.exists())
        {
            file.delete();
        }

        try
        {
            FileOutputStream fos = new FileOutputStream(file);

            // Always saved as JPEG at quality 90, regardless of the original format or extension.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);

            fos.flush();

            fos.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static String getMetaData(Context context, String key)
    {
        // Reads a manifest meta-data entry as text. Numbers and booleans are turned into strings
        // through toString, and a missing key or package yields an empty string, never null.
        String metaStr = null;
        try
        {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            // The metaData bundle is read only after the package lookup succeeds;
            // NameNotFoundException leaves metaStr null, which is then turned into an empty
            // string.
            if (appInfo.metaData.containsKey(key))
            {
                metaStr = appInfo.metaData.get(key).toString();
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(metaStr))
        {
            metaStr = "";
        }

        return metaStr;
    }

    public String getPackageName()
    {
        return mPackageName;
    }

    /**
     * 获取异常信息 cpp java log
     *
     * @param info
     */
    public void getCrashInfo(Map<String, String> info)
    {
        // Scans the crash-log folder on external storage. getMQLogFolder creates the folder if
        // needed, so the exists check below fails only when creation failed.
        String mqpath = getMQLogFolder();
        String srcfilename;
        String dstfilename;

        File dir = new File(mqpath);

        if (dir.exists())
        {
            File[] files = dir.listFiles();

            for (File file : files)
            {
                srcfilename = file.getName();

                // A trailing underscore marks a pending report. Renaming it without the underscore
                // means the same file is not reported again on the next scan. For example,
                // abc.cpp_ becomes abc.cpp with CrashType=cpp.
                if (file.isFile() && srcfilename.endsWith("_"))
                {
                    dstfilename = srcfilename.substring(0, srcfilename.length() - 1);
                    dstfilename = mqpath + "/" + dstfilename;

                    file.renameTo(new File(dstfilename));

                    // The extension decides the keys. With several pending dumps, put overwrites,
                    // so the last file listed by listFiles wins for each key.
                    if (dstfilename.endsWith(".cpp"))
                    {
                        info.put("CrashType", "cpp");
                        info.put("CrashDumpPath", dstfilename);
                    }
                    else if (dstfilename.endsWith(".java"))
                    {
                        info.put("CrashType", "java");
                        info.put("CrashDumpPath", dstfilename);
                    }
                    else if (dstfilename.endsWith(".log"))
                    {
                        info.put("CrashLogPath", dstfilename);
                    }
                }
            }
        }
    }

    public void getCrashInfo(Map<String, String> info, String type, String file)
    {
        // The caller names the file under the writable path and its crash type. Keys are added
        // only when the file exists, so the map is left untouched otherwise.
        File tempfile = new File(getWritablePath(mActivity) + "/" + file);
        if (tempfile.exists())
        {
            info.put("CrashType", type);
            info.put("CrashDumpPath", tempfile.getPath());
        }
    }

    public void getCrashMemory(Map<String, String> info)
    {
        // Reads the snapshot that crashMemoryInfo writes to the same path; both sides must use the
        // same key spellings, including MemoryAvali.
        String jsonpath = getWritablePath(mActivity) + "/memory.dump";
        File file = new File(jsonpath);

        if (file.exists())
        {
            try
            {
                FileInputStream inStream = new FileInputStream(jsonpath);
                byte[] buff = new byte[inStream.available()];
                inStream.read(buff);
                inStream.close();

                JSONObject obj = new JSONObject(new String(buff, "UTF-8"));

                // getString throws on the first missing key, so keys read before it stay in the
                // map. For example, without MemoryUsed the first three entries are still set.
                info.put("CrashTime", obj.getString("CrashTime"));
                info.put("MemoryTotal", obj.getString("MemoryTotal"));
                info.put("MemoryAvali", obj.getString("MemoryAvali"));
                info.put("MemoryUsed", obj.getString("MemoryUsed"));
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void crashMemoryInfo()
    {
        try
        {
            // Stores formatted, human-readable memory strings rather than raw numbers; CrashTime
            // is always written as "0".
            JSONObject obj = new JSONObject();

            obj.put("CrashTime", "0");
            obj.put("MemoryTotal", getMemoryTotal());
            obj.put("MemoryAvali", getMemoryAvail());
            obj.put("MemoryUsed", getMemoryUsed());

            // Same file name that getCrashMemory reads back, so the last snapshot taken before a
            // crash is the one reported.
            String path = getWritablePath(mActivity) + "/memory.dump";
            File file = new File(path);

            if (file.exists() && file.isFile())
            {
                file.delete();
            }

            FileOutputStream fout = new FileOutputStream(file);

            fout.write(obj.toString().getBytes("UTF-8"));

            fout.flush();

            fout.close();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // 获取应用程序的版本号信息
    public PackageInfo getPackageInfo()
    {
        return getPackageInfoEx(mActivity, mPackageName);
    }

    // 获取应用程序的版本号信息
    public static PackageInfo getPackageInfoEx(Context context, String name)
    {
        // On an unknown package name it returns an empty PackageInfo instead of null, so callers
        // get an object but only default field values.
        PackageInfo packInfo = null;

        try
        {
            // GET_CONFIGURATIONS also loads the configuration preferences along with the basic
            // version fields.
            packInfo = context.getPackageManager().getPackageInfo(name, PackageManager.GET_CONFIGURATIONS);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            packInfo = new PackageInfo();
        }

        return packInfo;
    }

    public static void showFactoryResetDialog(final Context context, String packageAndroid)
    {
        // The package text passed in is added under the warning so the user sees which package
        // will be reset.
        String resetTips = "删除更新资源，自动重启后，进入游戏会再次提示更新！\n\n\n";
        resetTips += packageAndroid;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog cannot be dismissed by back or an outside tap; only its two buttons close it.
        Dialog dialog = builder.setTitle("警告")
                .setMessage(resetTips)
                .setCancelable(false)
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener()
                {

                    // The button labelled Cancel is the positive button and does nothing except
                    // close the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                })
                .setNegativeButton("OK", new DialogInterface.OnClickListener()
                {

                    // The button labelled OK is the negative button and runs the reset: show the
                    // loading dialog, empty the writable path, then call the native reboot.
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // 删除错误中的资源并重启
                        IBase.getInstance().getMQUtils().loadBegin("delete ...");

                        // removeFile deletes files recursively but keeps any directory that was
                        // not empty when visited, so the writable folder itself survives.
                        removeFile(getWritablePath(context));
                        reboot();
                    }
                }).create();

        dialog.show();
    }

    public static void showMessageBox(final Context context, String title, String content)
    {
        // A non-cancelable dialog with a single OK button that only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Dialog dialog = builder.setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                }).create();

        dialog.show();
    }

    public static void showToast(final Context context, final String msg)
    {
        // Null or empty messages are dropped. Display is posted to the activity's UI thread, so
        // this can be called from any thread.
        if (!TextUtils.isEmpty(msg))
        {
            IBase.getInstance().getMQActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public void destroy(boolean third)
    {
        // ExitLang is expected as three parts joined by an ampersand: title, confirm label and
        // cancel label. For example, "Exit?&Yes&No" gives the title "Exit?", the positive button
        // "Yes" and the negative button "No".
        String langExit = MQUtils.getConfig(mActivity, "ExitLang");

        if (TextUtils.isEmpty(langExit))
        {
            // Without ExitLang the app does not exit at all; the user only gets a toast.
            MQUtils.showToast(mActivity, "未配置: ExitLang");
        }
        else if (third)
        {
            // With third set, exit skips the dialog. Order: notify IBase, tear down native code,
            // then finish the activity.
            IBase.getInstance().MQExit();
            MQHelper.NativeDestroy();
            mActivity.finish();
        }
        else
        {
            getMemoryAvail();

            // Keeping the builder non-null while the dialog is up prevents a second exit dialog
            // from stacking; both buttons reset it to null.
            if (mExitDialogBuilder == null)
            {
                mExitDialogBuilder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                mExitDialogBuilder.setTitle(langExit.split("&")[0]);
                mExitDialogBuilder.setCancelable(false);
                mExitDialogBuilder.setPositiveButton(langExit.split("&")[1], new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mExitDialogBuilder = null;

                        IBase.getInstance().MQExit();
                        MQHelper.NativeDestroy();
                        mActivity.finish();
                    }
                });
                mExitDialogBuilder.setNegativeButton(langExit.split("&")[2], new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mExitDialogBuilder = null;
                    }
                });

                mExitDialogBuilder.show();
            }
        }
    }

    public synchronized void loadBegin(final String tips)
    {
        // Starts the shared dialog as a manual one; only loadAutoEx passes true.
        loadBegin(tips, false);
    }

    /**
     * The outer lock only covers posting the runnable. The dialog itself is created later on the
     * UI thread, so a loadEnd called right after this can still find mLoadDialog null.
     */
    public synchronized void loadBegin(final String tips, final boolean autoFlag)
    {
        final Activity activity = IBase.getInstance().getMQActivity();

        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    MQUtils.dumpD("load beg: " + tips);

                    // under the lock of loadEnd, which the auto-load thread calls
                    synchronized (MQUtils.this)
                    {
                        if (activity != null)
                        {
                            // An already open dialog is reused and only its tips and flags are
                            // replaced, so nested loadBegin calls still need just one loadEnd.
                            if (mLoadDialog == null)
                            {
                                mLoadDialog = new MQProgressDialog(activity);
                            }
                            else
                            {
                                MQUtils.dumpE("重入: " + tips);
                            }

                            mLoadDialog.setTips(tips);
                            mLoadDialog.setAutoFlag(autoFlag);
                            // Null tips are shown as an empty message, not the text "null".
                            mLoadDialog.setMessage(TextUtils.isEmpty(tips) ? "" : tips);
                            mLoadDialog.setIndeterminate(true);
                            mLoadDialog.setCancelable(false);
                            mLoadDialog.isShowing();
                            mLoadDialog.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns true only when a dialog existed and was cancelled; loadAutoEx relies on this return
     * value to know when to stop retrying.
     */
    public synchronized boolean loadEnd()
    {
        boolean closed = false;

        if (mLoadDialog != null)
        {
            MQUtils.dumpD("load end:" + mLoadDialog.getTips());

            mLoadDialog.cancel();
            // Clearing the field lets the next loadBegin build a fresh dialog instead of reusing a
            // cancelled one.
            mLoadDialog = null;

            closed = true;
        }
        else
        {
            MQUtils.dumpD("load end: null");

            closed = false;
        }

        return closed;
    }

    public void loadAuto(final long time)
    {
        // Only the country code is checked. CN picks the Chinese text, and any other country, or a
        // failed lookup that leaves lang empty, picks the English text.
        String lang = "";

        try
        {
            lang = mActivity.getResources().getConfiguration().locale.getCountry();
        }
        catch (Exception e)
        {
        }
        finally
        {
            MQUtils.dumpD("lang: " + lang);
        }

        loadAutoEx(time, lang.equals("CN") ? "请稍后..." : "Loading...");
    }

    public void loadAutoEx(final long time, String tips)
    {
        // Opens the dialog with the auto flag, then a background thread closes it after the delay.
        loadBegin(tips, true);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The first close attempt is made after the requested delay in milliseconds.
                SystemClock.sleep(time);

                // Retries cover the gap while loadBegin's runnable has not yet created the dialog
                // on the UI thread: up to 15 tries 200 ms apart. With time=1000 the last try comes
                // at about 1000 + 14×200 = 3800 ms.
                for (int i = 0; i < 15; ++i)
                {
                    if (loadEnd())
                    {
                        break;
                    }
                    else
                    {
                        MQUtils.dumpE("wait: " + i);
                        SystemClock.sleep(200);
                    }
                }
            }
        }).start();
    }

    public JSONObject classToJson(Object obj)
    {
        // A null input gives a null result, not an empty object.
        JSONObject json;

        if (obj == null)
        {
            json = null;
        }
        else if (Map.class.isAssignableFrom(obj.getClass()))
        {
            // Maps are copied entry by entry, so their keys become JSON keys directly.
            json = new JSONObject((Map) obj);
        }
        else
        {
            json = new JSONObject();

            // getFields returns public fields only, including inherited public ones; private and
            // protected fields never appear in the JSON.
            Field[] fields = obj.getClass().getFields();

            for (Field field : fields)
            {
                try
                {
                    // Each field is put on its own, so a value that JSON rejects, such as a NaN
                    // double, drops only that field.
                    json.put(field.getName(), field.get(obj));
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return json;
    }

    public String getGitSource()
    {
        // Tries Download/git.txt under the writable path, then the bundled git.txt asset,
        // otherwise an empty string.
        return getStringFromFile(mActivity, "/Download/git.txt", "git.txt", "");
    }

    public String getGitUpdate()
    {
        // Returns the version key of the downloaded manifest, or of the bundled one when no
        // download exists; a missing key gives the literal "unkown".
        return getStringFromJsonFileEx(mActivity, getWritablePath(mActivity) + "/Download/project.manifest", "project.manifest", "version", "unkown");
    }

    public static String getConfig(Context context, String key)
    {
        return getConfig(context, key, "");
    }

    /**
     * Lookup order: downloaded android.cfg, bundled android.cfg asset, manifest meta-data, then
     * defvalue. An empty string counts as missing at every level. For example, GameID absent from
     * the cfg but set to 123 in meta-data gives "123".
     */
    public static String getConfig(Context context, String key, String defvalue)
    {
        String result = getStringFromJsonFileEx(context, getWritablePath(context) + "/Download/android.cfg", "android.cfg", key);

        if (!TextUtils.isEmpty(result))
        {
            defvalue = result;
        }
        else
        {
            result = getMetaData(context, key);

            if (!TextUtils.isEmpty(result))
            {
                defvalue = result;
            }
        }

        return defvalue;
    }

    public static String getStringFromJsonFile(final Context context, String filePath, final String fileName, String key)
    {
        // filePath is relative and is appended directly to the writable path, so it should start
        // with a slash.
        return getStringFromJsonFileEx(context, getWritablePath(context) + filePath, fileName, key);
    }

    public static String getStringFromJsonFileEx(final Context context, String filePath, final String fileName, String key)
    {
        return getStringFromJsonFileEx(context, filePath, fileName, key, "");
    }

    public static String getStringFromJsonFileEx(final Context context, String filePath, final String fileName, String key, String def)
    {
        String value = def;
        // With neither file nor asset present the text is "{}", which parses to an object with no
        // keys, so def is returned without an exception.
        String result = getStringFromFileEx(context, filePath, fileName, "{}");

        try
        {
            JSONObject json = new JSONObject(result);

            if (json.has(key))
            {
                // getString also converts non-string values to text, so a numeric 1 in the file is
                // returned as "1".
                value = json.getString(key);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // value is null only when the caller passed a null def; the result is therefore never
        // null, and any other value is trimmed.
        if (value == null)
        {
            value = "";
        }
        else
        {
            value = value.trim();
        }

        return value;
    }

    public static void dumpD(String msg)
    {
        // Every message always goes to the Bugly log; it also goes to logcat only when
        // MQHelper.DEBUG is on, which getLibFile or setDebugInfo can switch.
        BuglyLog.d(TAG, msg);

        if (MQHelper.DEBUG)
        {
            Log.d(TAG, msg);
        }
    }

    public static void dumpI(String msg)
    {
        BuglyLog.i(TAG, msg);

        if (MQHelper.DEBUG)
        {
            Log.i(TAG, msg);
        }
    }

    public static void dumpE(String msg)
    {
        BuglyLog.e(TAG, msg);

        if (MQHelper.DEBUG)
        {
            Log.e(TAG, msg);
        }
    }

    public String getNetWorkInfo()
    {
        String result;

        ConnectivityManager conn = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network gives null, which is handled by the last branch.
        NetworkInfo net = conn.getActiveNetworkInfo();

        if (net != null)
        {
            // Only Wi-Fi is told apart; mobile, ethernet and every other type are all reported as
            // other.
            if (net.getType() == ConnectivityManager.TYPE_WIFI)
            {
                result = "NetworkType=wifi";
            }
            else
            {
                result = "NetworkType=other";
            }

            // Result format is "NetworkType=<wifi|other|unkown>|NetworkStatus=<true|false>", for
            // example "NetworkType=wifi|NetworkStatus=true".
            if (net.isAvailable())
            {
                result += "|NetworkStatus=true";
            }
            else
            {
                result += "|NetworkStatus=false";
            }
        }
        else
        {
            result = "NetworkType=unkown|NetworkStatus=false";
        }

        return result;
    }

    public static String getStringFromFile(final Context context, String filePath, final String fileName, final String def)
    {
        // An empty filePath leaves sdPath empty. new File("") does not exist, so
        // getStringFromFileEx goes straight to the asset.
        String sdPath = "";

        if (!TextUtils.isEmpty(filePath))
        {
            sdPath = getWritablePath(context) + filePath;
        }

        return getStringFromFileEx(context, sdPath, fileName, def);
    }

    public static String getStringFromFileEx(final Context context, String sdPath, final String fileName, final String def)
    {
        String content = def;

        try
        {
            File file = new File(sdPath);
            String htype = "UTF-8";

            // A file on disk always takes precedence over the asset of the same name; downloaded
            // copies override bundled ones this way.
            if (file.exists())
            {
                InputStream is = new FileInputStream(sdPath);

                // Two streams are opened because getTxtHead consumes and closes the first one just
                // to sniff the encoding; the second is read in full.
                htype = getTxtHead(is);

                content = readFile(new FileInputStream(sdPath), htype);
            }
            else if (!TextUtils.isEmpty(fileName))
            {
                InputStream is = context.getAssets().open(fileName);

                htype = getTxtHead(is);

                content = readFile(context.getAssets().open(fileName), htype);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Only reached as null when the caller passed a null def; otherwise content is the default
        // or the file text.
        if (content == null)
        {
            content = "";
        }

        return content;
    }

    public static String getTxtHead(InputStream in)
    {
        String htype = "UTF-8";

        try
        {
            BufferedInputStream bin = new BufferedInputStream(in);

            // Packs the first two bytes big-endian into one int. Bytes FF FE give 0xFFFE. An empty
            // stream reads -1 twice, giving -257, which falls to the UTF-8 default.
            int firstTwoBytes = (bin.read() << 8) + bin.read();
            // Closing the buffered wrapper also closes the caller's stream, so that stream cannot
            // be read again.
            bin.close();

            switch (firstTwoBytes)
            {
                // EF BB are the first two bytes of a UTF-8 byte order mark; the third byte is not
                // checked.
                case 0xEFBB:
                    htype = "UTF-8";
                    break;
                case 0xFFFE:
                    // "Unicode" is the Java charset name for UTF-16 that reads the byte order mark
                    // to pick the byte order.
                    htype = "Unicode";
                    break;
                case 0xFEFF:
                    htype = "UTF-16BE";
                    break;
                default:
                    htype = "UTF-8";
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return htype;
    }

    public boolean isLowMemory()
    {
        // Starts as true, so any exception during the checks reports memory as low.
        boolean low = true;

        try
        {
            getMemoryUsed();

            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(memoryInfo);

            // The system's own low-memory flag is checked first; the threshold test below runs
            // only when that flag is false.
            low = memoryInfo.lowMemory;

            if (!low)
            {
                // Low when available memory is under twice the system threshold. Both values are
                // divided by 1024 as longs before becoming doubles. For example, threshold 200 MB
                // and available 350 MB gives 350 < 400, so low.
                Double limit = 2.0 * (getMemoryLowValueEx() / 1024);
                Double avail = (double) (getMemoryAvailEx() / 1024);

                if (avail.compareTo(limit) < 0)
                {
                    low = true;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return low;
    }

    public String getMemoryLowValue()
    {
        // Threshold formatted for display with the platform's size formatter.
        String result = Formatter.formatFileSize(mActivity.getApplicationContext(), getMemoryLowValueEx());

        if (result == null)
        {
            result = "";
        }

        return result;
    }

    public long getMemoryLowValueEx()
    {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo();

        // Raw threshold in bytes, the level below which the system treats memory as low.
        return memoryInfo.threshold;
    }

    public String getMemoryAvail()
    {
        String result = "";

        try
        {
            // Available system memory formatted for display; any failure leaves an empty string.
            result = Formatter.formatFileSize(mActivity.getApplicationContext(), getMemoryAvailEx());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (result == null)
        {
            result = "";
        }

        return result;
    }

    public long getMemoryAvailEx()
    {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo();

        // Raw available system memory in bytes.
        return memoryInfo.availMem;
    }

    public ActivityManager.MemoryInfo getMemoryInfo()
    {
        // A fresh object is filled by the system; if the lookup throws, the object is returned
        // unfilled.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        try
        {
            ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(memoryInfo);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return memoryInfo;
    }

    public int getMemoryUsedEx()
    {
        int ret = 0;

        ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();

        // Scans running processes for this app's own pid. If it is not listed, the result stays 0.
        for (ActivityManager.RunningAppProcessInfo appProcInfo : procList)
        {
            if (android.os.Process.myPid() == appProcInfo.pid)
            {
                Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[]{appProcInfo.pid});

                // Total PSS is given in kilobytes, which is why getMemoryUsed multiplies by 1024.
                ret = memInfo[0].getTotalPss();
                break;
            }
        }

        return ret;
    }

    public long getMemoryUsedTotal()
    {
        long ret = 0;

        ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();

        // Sums total PSS in kilobytes over every process the system reports, one query per
        // process.
        for (ActivityManager.RunningAppProcessInfo appProcInfo : procList)
        {
            Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[]{appProcInfo.pid});

            ret += memInfo[0].getTotalPss();
        }

        return ret;
    }

    public String getMemoryUsed()
    {
        // Converts kilobytes to bytes because the formatter expects bytes.
        String result = Formatter.formatFileSize(mActivity.getApplicationContext(), getMemoryUsedEx() * 1024);

        if (result == null)
        {
            result = "";
        }

        return result;
    }

    public String getMemoryTotal()
    {
        long totalMemory = getMemoryTotalEx();

        // /proc/meminfo reports kilobytes, so the value is scaled to bytes before formatting.
        return Formatter.formatFileSize(mActivity.getApplicationContext(), totalMemory * 1024);
    }

    public long getMemoryTotalEx()
    {
        long totalMemory = 0;

        String file = "/proc/meminfo";
        String readLine = null;

        BufferedReader localBufferedReader = null;

        try
        {
            // Only the first line of /proc/meminfo is needed, the MemTotal entry.
            localBufferedReader = new BufferedReader(new FileReader(file), 8);
            String line = localBufferedReader.readLine();

            if (line != null)
            {
                readLine = line;
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (localBufferedReader != null)
            {
                try
                {
                    localBufferedReader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Cuts out the number between the colon and the first 'k'. For example, "MemTotal:
        // 3862528 kB" becomes "3862528", which is then parsed as kilobytes.
        int start = readLine.indexOf(':');
        int offset = readLine.indexOf('k');

        readLine = readLine.substring(start + 1, offset).trim();

        try
        {
            // A parse failure is logged and leaves the total at 0.
            totalMemory = Long.parseLong(readLine);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return totalMemory;
    }

    public static void copyFile(String oldPath, String newPath)
    {
        try
        {
            int byteread = 0; // 读取的字节数

            File oldfile = new File(oldPath);
            File newfile = new File(newPath);

            // The destination is removed before the source is checked, so a missing source leaves
            // no file at newPath.
            if (newfile.exists())
            {
                newfile.delete();
            }

            if (oldfile.exists())
            {                  // 文件存在时
                InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                FileOutputStream fos = new FileOutputStream(newPath);
                // Copies in 1444-byte chunks, writing only the byteread bytes returned by each
                // read.
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1)
                {
                    fos.write(buffer, 0, byteread);
                }
                inStream.close();
                fos.close();
            }
            else
            {
                dumpE("文件不存在: " + oldPath);
            }
        }
        catch (Exception e)
        {
            // Errors are only logged; callers cannot tell whether the copy succeeded except by
            // checking the file.
            dumpE("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    public void killProcesses()
    {
        // Walks every installed package, not only running ones; the app's own package is not
        // excluded.
        List<PackageInfo> packages = mActivity.getPackageManager().getInstalledPackages(0);
        for (PackageInfo packageInfo : packages)
        {
            // 判断是否为系统级应用
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM)
            {
                // 杀死非系统应用的后台进程
                dumpD(packageInfo.packageName);

                ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);

                // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission and
                // affects only processes in the background.
                activityManager.killBackgroundProcesses(packageInfo.packageName);
            }
        }
    }

    public static void removeFile(String path)
    {
        File folder = new File(path);
        // A path that does not exist is ignored silently.
        if (folder != null && folder.exists())
        {
            if (folder.isFile())
            {
                folder.delete();
            }
            else if (folder.isDirectory())
            {
                File[] children = folder.listFiles();

                // A directory is deleted only when it is already empty. Otherwise only its
                // contents are visited, so removeFile on /a holding file b deletes b but keeps /a,
                // and a non-empty subfolder keeps itself after its files go.
                if (children == null || children.length == 0)
                {
                    folder.delete();
                }
                else
                {
                    for (int i = 0; i < children.length; i++)
                    {
                        //删除当前文件
                        removeFile(children[i].getPath());
                    }
                }
            }
        }
    }

    public static void reboot()
    {
        // Only forwards to the native helper; this class does nothing else to restart the app.
        MQHelper.JniReboot();
    }

    public void shareEnd(boolean result)
    {
        final MQHandler handler = IBase.getInstance().getMQHandler();
        JSONObject obj = new JSONObject();

        try
        {
            // The JSON always has result set to success or error, and an empty message.
            obj.put("result", result ? "success" : "error");
            obj.put("message", "");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The JSON text travels as the message object under the share callback code.
        Message message = handler.obtainMessage(MQHelper.MSG_CALLBACK_SHARE, obj.toString());

        handler.sendMessage(message);
    }

    public void lowMemory()
    {
        // Posted to the engine's GL thread so the native low-memory handler runs there and not on
        // the caller's thread.
        mActivity.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                MQHelper.NativeOnLowMemory();
            }
        });
    }

    public void loginEnd(Object userInfo)
    {
        // Serializes through the MQUtils held by IBase, then caches the text under the login
        // callback code instead of sending it right away.
        String data = IBase.getInstance().getMQUtils().classToJson(userInfo).toString();

        dumpD("login: " + data);

        IBase.getInstance().getMQHandler().setCacheData(MQHelper.MSG_CALLBACK_LOGIN, data);
    }

    public void logoutEnd()
    {
        final MQHandler handler = IBase.getInstance().getMQHandler();

        // Logout carries no data, so an empty message with only the callback code is enough.
        handler.sendEmptyMessage(MQHelper.MSG_CALLBACK_LOGOUT);
    }

    public void rechargeEnd(boolean result)
    {
        // Recharge outcome is cached as the text success or error under the recharge code.
        IBase.getInstance().getMQHandler().setCacheData(MQHelper.MSG_CALLBACK_RECHARGE, result ? "success" : "error");
    }

    public void invokeEnd(String method, String message)
    {
        dumpD("invokeEnd: " + method + " -> " + message);

        // Method name and value travel in a Bundle, and the message is delivered 500 ms later.
        Message msg = new Message();
        msg.what = MQHelper.MSG_CALLBACK_INVOKE;

        Bundle bundle = new Bundle();
        bundle.putString("method", method);
        bundle.putString("value", message);
        msg.setData(bundle);
        IBase.getInstance().getMQHandler().sendMessageDelayed(msg, 500);
    }

    public void setPlatformID(String platformID)
    {
        // An empty argument falls back to the PartnerID config, which may itself be empty. The
        // result is passed to native code and kept for step reports.
        mPlatformID = TextUtils.isEmpty(platformID) ? getConfig(mActivity, "PartnerID") : platformID;

        MQHelper.NativeSetPlatformID(mPlatformID);
    }

    public void setSdkInited(boolean inited)
    {
        // Only delegates to the handler, which holds the init state.
        IBase.getInstance().getMQHandler().setSdkInited(inited);
    }

    public boolean getSdkInited()
    {
        return IBase.getInstance().getMQHandler().getSdkInited();
    }

    public static void getLibFile(Context context, String packageName)
    {
        Log.d(TAG, "lib beg");

        // Flags come from the hidden .mqcfg JSON at the storage root. The empty asset name means
        // there is no fallback, so a missing file leaves every flag false, and only the value "1"
        // turns a flag on.
        MQHelper.TESTSERVER = getStringFromJsonFileEx(context, getExtStorage("") + "/.mqcfg", "", "TestServer").equals("1");
        MQHelper.STATUSINFO = getStringFromJsonFileEx(context, getExtStorage("") + "/.mqcfg", "", "StatusInfo").equals("1");
        // These flags are set before getConfig below, because getWritablePath picks its folder
        // from TESTSERVER.
        MQHelper.DEBUG = getStringFromJsonFileEx(context, getExtStorage("") + "/.mqcfg", "", "Debug").equals("1");
        MQHelper.SHOWERROR = getStringFromJsonFileEx(context, getExtStorage("") + "/.mqcfg", "", "ShowError").equals("1");

        try
        {
            // getName keeps only the last path segment of Version. For example, "a/b/v2" gives
            // "v2", so the library file is v2.so.
            String version = new File(MQUtils.getConfig(context, "Version")).getName();
            String downloadedSoPath = Cocos2dxHelper.getCocos2dxWritablePath() + "/Download/" + version + ".so";
            String dataDirSoPath = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).dataDir + "/" + version + ".so";

            File downloadedSo = new File(downloadedSoPath);
            File dataDirSo = new File(dataDirSoPath);

            // A downloaded library is copied into the private data directory on first sight.
            // exists is checked again below, so a successful copy is loaded in this same call.
            if (downloadedSo.exists() && !dataDirSo.exists())
            {
                copyFile(downloadedSoPath, dataDirSoPath);
            }

            // A private copy without its download is removed, so a deleted download falls back to
            // the bundled library.
            if (!downloadedSo.exists() && dataDirSo.exists())
            {
                removeFile(dataDirSoPath);
            }

            // The private copy is loaded only when both files exist; in every other case the
            // bundled cocos2dlua library loads.
            if (downloadedSo.exists() && dataDirSo.exists())
            {
                System.load(dataDirSoPath);

                MQUtils.dumpD("load lib: " + dataDirSoPath);
            }
            else
            {
                System.loadLibrary("cocos2dlua");

                MQUtils.dumpD("load lib: default");
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        Log.d(TAG, "lib end");
    }

    public static String getMQLogFile(Context context)
    {
        // One log file per device, named after the guid, inside the MQLog folder; created empty if
        // missing.
        String strFile = getMQLogFolder() + "/" + getGuid(context) + ".txt";

        File file = new File(strFile);

        if (!file.exists())
        {
            try
            {
                file.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return strFile;
    }

    public static String getMQLogFolder()
    {
        // When external storage is not mounted, getExtStorage returns an empty string, so the
        // folder becomes /MQLog.
        String folder = getExtStorage("") + "/MQLog";
        File tempfile = new File(folder);

        if ((tempfile != null) && (!tempfile.exists()))
        {
            tempfile.mkdirs();
        }

        return folder;
    }

    public static String getWritablePath(Context context)
    {
        String sWritePath = "";
        // Test and live builds use separate folders, so their downloads and configs never mix.
        String folder = MQHelper.TESTSERVER ? "garririxT" : "garririx";
        String sd = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(sd))
        {
            // First choice: the app-specific external files directory with that folder name.
            File dir = context.getExternalFilesDir(folder);

            if (dir != null)
            {
                if (!dir.exists())
                {
                    dir.mkdirs();
                }

                sWritePath = dir.getAbsolutePath();
            }
        }

        if (TextUtils.isEmpty(sWritePath))
        {
            // Second choice: the internal files directory plus the same folder name.
            File dir = context.getFilesDir();

            if (dir != null)
            {
                if (!dir.exists())
                {
                    dir.mkdirs();
                }

                String dstFolder = dir.getAbsolutePath() + "/" + folder;
                File writableFolder = new File(dstFolder);

                if (!writableFolder.exists())
                {
                    writableFolder.mkdirs();
                }

                sWritePath = writableFolder.getAbsolutePath();
            }
        }

        if (TextUtils.isEmpty(sWritePath))
        {
            // Last resort, after both directories failed: warn the user and use the hidden folder
            // for the package under external storage, which can itself be empty.
            MQUtils.showToast(context, "获取可写目录失败，请反馈给游戏开发商！");

            sWritePath = getExtStorage(context.getPackageName());
        }

        return sWritePath;
    }

    public static String getExtStorage(String folder)
    {
        String filePath = "";

        //返回手机的磁盘空间路径
        String sd = Environment.getExternalStorageState();

        // Only a mounted card yields a path; removed, shared and every other state return an empty
        // string.
        if (sd.equals(Environment.MEDIA_REMOVED))
        {
        }
        else if (sd.equals(Environment.MEDIA_SHARED))
        {
        }
        else if (sd.equals(Environment.MEDIA_MOUNTED))
        {
            File sdCardFile = Environment.getExternalStorageDirectory();//取得sdcard文件路径

            if (sdCardFile != null)
            {
                String sdcard = sdCardFile.getPath();

                // An empty folder returns the storage root itself; otherwise the path goes under
                // the hidden .garririx or .garririxT folder for test.
                if (TextUtils.isEmpty(folder))
                {
                    filePath = sdcard;
                }
                else
                {
                    if (MQHelper.TESTSERVER)
                    {
                        filePath = sdcard + "/.garririxT" + "/" + folder;
                    }
                    else
                    {
                        filePath = sdcard + "/.garririx" + "/" + folder;
                    }
                }

                // Only an exact run of four slashes is shortened to two; other runs stay as they
                // are.
                filePath = filePath.replace("////", "//");
                File tempfile = new File(filePath);

                // The directory is created here, so callers can write into the returned path at
                // once; a failed mkdirs is ignored.
                if (!tempfile.exists())
                {
                    if (tempfile.mkdirs())
                    {
                    }
                }
            }
        }

        return filePath;
    }

    public static void hideSystemUI(Context context)
    {
        // Only delegates to the engine's activity helper.
        Cocos2dxActivity.hideVirtualButton(context);
    }

    public static void setDebugInfo(boolean debug)
    {
        // Changes only whether the dump methods also print to logcat; Bugly logging stays on.
        MQHelper.DEBUG = debug;
    }

    public static String readFile(String filePath)
    {
        String content = null;
        File file = new File(filePath);

        if (file != null && file.exists() && file.canRead())
        {
            try
            {
                // The file is opened twice: once so getTxtHead can sniff and close it, once for
                // the real read.
                String htype = getTxtHead(new FileInputStream(file));

                content = readFile(new FileInputStream(file), htype);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
        }

        // Missing, unreadable and empty files all give an empty string, never null.
        if (TextUtils.isEmpty(content))
        {
            content = "";
        }

        return content;
    }

    public static String readFile(InputStream instream, String htype)
    {
        String content = null;

        try
        {
            StringBuffer sb = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(instream, htype));
            String line = null;

            // readLine strips line breaks and they are not added back, so "a\nb" is returned as
            // "ab".
            while ((line = reader.readLine()) != null)
            {
                sb.append(line);
            }

            // Closing the reader also closes the stream passed in.
            reader.close();

            content = sb.toString();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(content))
        {
            content = "";
        }

        return content;
    }

    public static void writeFile(String path, String data)
    {
        FileOutputStream fileOutputStream;
        OutputStreamWriter outputStreamWriter;
        BufferedWriter bufferedWriter;
        try
        {
            File file = new File(path);

            if (file != null)
            {
                // Creates the file when missing; the parent folder is not created, so a missing
                // parent ends in a caught IOException.
                if (!file.exists())
                {
                    file.createNewFile();
                }

                // Overwrites any previous content in UTF-8 rather than appending, and skips
                // silently when the file is not writable.
                if (file.canWrite())
                {
                    fileOutputStream = new FileOutputStream(file);
                    outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                    bufferedWriter = new BufferedWriter(outputStreamWriter);
                    bufferedWriter.write(data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                }
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so concurrent first calls cannot each create and store a different identifier.
     */
    public static synchronized String getGuid(Context context)
    {
        final String guidKey = "ab0323fccfd87e02";
        String uidValue = "";
        String uid = "";
        // Settings are read and written only with WRITE_SETTINGS granted; otherwise only the
        // hidden file is used.
        boolean hasPermission = (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED);
        File sdcard = Environment.getExternalStorageDirectory();
        String uidFile = sdcard.getAbsolutePath() + "/.mquid2";

        // 从系统settings读取
        if (hasPermission)
            uidValue = Settings.System.getString(context.getContentResolver(), guidKey);
        // A value counts only at length 36, the length of a UUID string: 32 hex digits and 4
        // hyphens.
        if (!TextUtils.isEmpty(uidValue) && uidValue.length() == 36)
        {
            // 校验系统settings中读出的值是否和sdcard中的一致、
            final String fileUid = readFile(uidFile);
            // The settings value wins, and the file is rewritten whenever its content differs.
            if (fileUid.compareTo(uidValue) != 0)
            {
                writeFile(uidFile, uidValue);
            }
            uid = uidValue;
        }
        else
        {
            String uidFileValue = readFile(uidFile);
            // With no valid value in settings or in the file, a new random UUID is created and
            // saved to the file.
            if (TextUtils.isEmpty(uidFileValue) || uidFileValue.length() != 36)
            {
                uidValue = UUID.randomUUID().toString();
                writeFile(uidFile, uidValue);
            }
            else
            {
                uidValue = uidFileValue;
            }
            // The value from the file, or the new one, is copied back to settings when permitted;
            // a failed write is only logged.
            if (hasPermission)
            {
                try
                {
                    Settings.System.putString(context.getContentResolver(), guidKey, uidValue);
                }
                catch (Exception e)
                {
                    dumpD(e.getMessage());
                }
            }
            uid = uidValue;
        }

        return uid;
    }

    public static void postError2(Context context, String strMessage)
    {
        BuglyLog.w(TAG, strMessage);

        // Reporting is skipped only for a GameID of exactly "0". An unconfigured GameID is an
        // empty string, which still compares unequal and is reported.
        String gameId = getConfig(context, "GameID");

        if (gameId.compareTo("0") != 0)
        {
            String strUrl = "http://crash.studio.example/api/report.ashx";

            try
            {
                JSONObject json = new JSONObject();
                // Report body: device guid, configured version, the message, game id, and the
                // device maker and model from Build.
                json.put("DeviceIDentifier", getGuid(context));
                json.put("Version", getConfig(context, "Version"));
                json.put("ExtInfo", strMessage);
                json.put("GameID", gameId);
                json.put("Manufacturer", android.os.Build.MANUFACTURER);
                json.put("Model", android.os.Build.MODEL);

                String strPost = json.toString();
                BuglyLog.i(TAG, strPost);

                dumpD(strPost);

                // Does no network call here; postData broadcasts the payload with type "report".
                postData(context, gameId, strUrl, strPost, "report");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void postStepInfo2(int step, int subStep, String info)
    {
        Context context = IBase.getInstance().getMQActivity();
        // Uses the activity held by IBase as context, since this static method has no context
        // parameter.
        String gameId = getConfig(context, "GameID");

        if (gameId.compareTo("0") != 0)
        {
            String strMessage;
            String strUrl = "http://crash.studio.example/api/stepnew.ashx";

            StringBuilder builder = new StringBuilder();
            builder.append(info);
            builder.append(" ");

            Calendar cal = Calendar.getInstance();
            builder.append(cal.get(Calendar.YEAR));
            builder.append(":");
            // Calendar months start at zero, hence the +1. Parts are not zero-padded, so 9 hours
            // and 5 minutes appear as 9:5.
            builder.append(cal.get(Calendar.MONTH) + 1);
            builder.append(":");
            builder.append(cal.get(Calendar.DAY_OF_MONTH));
            builder.append(" ");
            builder.append(cal.get(Calendar.HOUR_OF_DAY));
            builder.append(":");
            builder.append(cal.get(Calendar.MINUTE));
            builder.append(":");
            builder.append(cal.get(Calendar.SECOND));
            builder.append(":");
            builder.append(cal.get(Calendar.MILLISECOND));
            strMessage = builder.toString();

            try
            {
                JSONObject json = new JSONObject();
                json.put("DeviceIDentifier", getGuid(context));
                json.put("Version", getConfig(context, "Version"));
                json.put("Step", String.valueOf(step));
                json.put("SubStep", String.valueOf(subStep));
                json.put("ExtInfo", strMessage);
                json.put("GameID", gameId);
                json.put("Manufacturer", android.os.Build.MANUFACTURER);
                json.put("Model", android.os.Build.MODEL);
                // Channel is the platform id from setPlatformID, or empty when it was never set.
                json.put("Channel", TextUtils.isEmpty(mPlatformID) ? "" : mPlatformID);

                String strPost = json.toString();

                BuglyLog.i(TAG, strPost);

                dumpD(strPost);

                // Sent with type "step" so the receiver can tell step reports from error reports.
                postData(context, gameId, strUrl, strPost, "step");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void postData(Context context, String gameID, String strUrl, String strPost, String strType)
    {
        Intent intent = new Intent();

        // Only broadcasts the report; the upload is left to whichever receiver handles this
        // action.
        intent.setAction("com.garririx.sdk.MQCrashService.Crash");
        intent.putExtra("Url", strUrl);
        intent.putExtra("Log", strPost);
        intent.putExtra("GameID", gameID);
        intent.putExtra("Type", strType);

        // Sent as an ordinary broadcast from the given context, with URL, payload, game id and
        // type as string extras.
        context.sendBroadcast(intent);
    }
}

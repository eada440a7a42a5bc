package com.hy.mid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Toast;

import com.garririx.sdk.MQUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/** Helpers of the mid SDK: settings, token, exit confirm, signature, files, toast, loading indicator. */
public class MidUtils {
	private static final MidUtils instance = new MidUtils();
	private static volatile String accessToken;
	private static String adId;
	private ProgressDialog loading;

	public static MidUtils getInstance() {
		return instance;
	}

	/** A setting, read through the app's config (Download/android.cfg, assets/android.cfg, meta-data). */
	public static String getConfig(Context context, String key) {
		return MQUtils.getConfig(context, key);
	}

	public static String getAccessToken() {
		return accessToken;
	}

	static void setAccessToken(String token) {
		accessToken = token;
	}

	/** Forgets the login token (account change). */
	public static void clearAccessToken() {
		accessToken = null;
	}

	/**
	 * The advertising id. The Google one needs Play services, which this build lacks; the device's
	 * ANDROID_ID stands for it.
	 */
	public static String getGoogleAdId(Context context) {
		if (adId == null) {
			adId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return adId;
	}

	/** Asks to quit; OK calls back opt 12, Cancel leaves the game running. */
	public static void exit(Context context, final MidListener listener) {
		new AlertDialog.Builder(context)
				.setTitle("退出游戏")
				.setMessage("确定要退出游戏吗?")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCallback(new MidResult(12));
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/** The ad channel the app was shipped through (setting Channel). */
	public static String getChannel(Context context) {
		return getConfig(context, "Channel");
	}

	/** MD5 (lower-case hex) of data followed by key. */
	public static String signature(String data, String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((data + key).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The platform id from the setting HY_PLATFORM, else the given default. */
	public static String getPlatformId(Context context, String def) {
		String id = getConfig(context, "HY_PLATFORM");
		return id.isEmpty() ? def : id;
	}

	public static String getCachePath(Context context) {
		File dir = new File(context.getFilesDir(), "hy");
		dir.mkdirs();
		return dir.getPath();
	}

	/** The file's text, or "" when there is none. */
	public static String readFile(String path) {
		File file = new File(path);
		if (!file.exists()) return "";
		try (InputStream in = new FileInputStream(file)) {
			byte[] data = new byte[(int) file.length()];
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) break;
				n += r;
			}
			return new String(data, 0, n, "UTF-8");
		} catch (Exception e) {
			MidLog.dumpR("read " + path + ": " + e);
			return "";
		}
	}

	public static void writeFile(String path, String data) {
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(data.getBytes("UTF-8"));
		} catch (Exception e) {
			MidLog.dumpR("write " + path + ": " + e);
		}
	}

	public static boolean hasPackageName(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public void loadingBegin(Context context) {
		loadingEnd();
		if (context instanceof Activity && ((Activity) context).isFinishing()) return;
		loading = ProgressDialog.show(context, null, "请稍后...");
	}

	public void loadingEnd() {
		if (loading != null) {
			loading.dismiss();
			loading = null;
		}
	}
}

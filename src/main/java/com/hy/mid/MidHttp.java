package com.hy.mid;

import android.os.Handler;
import android.os.Looper;

import com.hy.mid.http.RequestParams;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP of the SDK: each request runs on its own "HY-http" thread and answers on the main thread with
 * MidResult(0, body), or MidResult(-1, message) when the server cannot be reached.
 */
public class MidHttp {
	private static final MidHttp instance = new MidHttp();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static MidHttp getInstance() {
		return instance;
	}

	/** Trades the HY login data for the mid token: opt 3 with the token, or opt 4 with the message. */
	public void getMidToken(Map<String, String> params, final MidListener listener) {
		post(MidConfig.URL_MID_TOKEN, new RequestParams(params), new MidListener() {
			@Override
			public void onCallback(MidResult result) {
				JSONObject o = MidHttp.parse(result);
				if (o != null && o.optInt("code", -1) == 0) {
					MidUtils.setAccessToken(o.optString("token"));
					listener.onCallback(new MidResult(3, o.optString("token")));
				} else {
					listener.onCallback(new MidResult(4, o == null ? result.data : o.optString("msg")));
				}
			}
		});
	}

	/** The JSON object of an answer, or null when there is none. */
	public static JSONObject parse(MidResult result) {
		if (result.opt != 0) return null;
		try {
			return new JSONObject(result.data);
		} catch (Exception e) {
			return null;
		}
	}

	public static void post(final String url, final RequestParams params, final MidListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MidResult result;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					if (params != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						try (OutputStream out = conn.getOutputStream()) {
							out.write(params.encode().getBytes("UTF-8"));
						}
					}
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
						byte[] buf = new byte[4096];
						for (int n; in != null && (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
					}
					result = new MidResult(0, body.toString("UTF-8"));
				} catch (Exception e) {
					MidLog.dumpR("http " + url + ": " + e);
					result = new MidResult(-1, "网络错误");
				}
				final MidResult answer = result;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onCallback(answer);
					}
				});
			}
		}, "HY-http").start();
	}
}

package com.hy.sdk;

import com.hy.mid.MidConfig;
import com.hy.mid.MidHttp;
import com.hy.mid.MidListener;
import com.hy.mid.MidResult;
import com.hy.mid.http.RequestParams;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Client of the HY server. Each answer is JSON {"code":0 when done, "msg":..., "data":...}; the
 * callbacks get the done-opt with data, or opt 4 with the server's message.
 */
public class HYHttp {
	private static final HYHttp instance = new HYHttp();

	/** Where a login ends, also one begun outside the account UI (Facebook, Google). */
	public MidListener loginListener;

	public static class LoginData {
		public String uid;
		public String auth_code;
		public String id_auth;
		public String phone;
		public String isnew;
		public String id_auth_time;
	}

	public static HYHttp getInstance() {
		return instance;
	}

	/** Account and password: opt 3 with the LoginData JSON. */
	public void login(String account, String password, MidListener listener) {
		request(MidConfig.URL_LOGIN, form("account", account, "password", password), 3, listener);
	}

	/** Sends an SMS code to the account's phone: opt 0 with the server's message. */
	public void sendCode(String account, MidListener listener) {
		request(MidConfig.URL_SEND_CODE, form("account", account), 0, listener);
	}

	/** Sets a new password, proved by the SMS code: opt 0 with the server's message. */
	public void changePassword(String account, String code, String password, MidListener listener) {
		request(MidConfig.URL_CHANGE_PASSWORD, form("account", account, "code", code, "password", password), 0, listener);
	}

	public void facebookLogin(String fbAccessToken) {
		thirdLogin("fb", fbAccessToken, fbAccessToken);
	}

	public void googleLogin(String googleId, String idToken) {
		thirdLogin("gg", googleId, idToken);
	}

	private void thirdLogin(String type, String id, String token) {
		request(MidConfig.URL_THIRD_LOGIN, form("type", type, "id", id, "token", token), 3, loginListener);
	}

	/** opt 0 with the notice JSON {"QQGroup","QQNum","Show","Url"}. */
	public void getNotice(MidListener listener) {
		request(MidConfig.URL_NOTICE, form(), 0, listener);
	}

	/** opt 0 with the HY order id. */
	public void getOrder(String url, RequestParams params, MidListener listener) {
		MidHttp.post(url, params, answer(0, listener));
	}

	private static Map<String, String> form(String... keysAndValues) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
		return params;
	}

	private void request(String url, Map<String, String> params, int doneOpt, MidListener listener) {
		MidHttp.post(url, new RequestParams(params), answer(doneOpt, listener));
	}

	private static MidListener answer(final int doneOpt, final MidListener listener) {
		return new MidListener() {
			@Override
			public void onCallback(MidResult result) {
				JSONObject o = MidHttp.parse(result);
				if (o == null) {
					listener.onCallback(new MidResult(4, result.opt == 0 ? "服务器错误" : result.data));
				} else if (o.optInt("code", -1) != 0) {
					listener.onCallback(new MidResult(4, o.optString("msg")));
				} else {
					Object data = o.opt("data");
					listener.onCallback(new MidResult(doneOpt, data == null ? o.optString("msg") : data.toString()));
				}
			}
		};
	}
}

/*
 * Channel adapts the HY login, pay and floating-view SDK to the IMidSdk base. It routes every
 * result through one wrapping listener, which tracks loggedIn and shows or hides the floating
 * view. Login is delegated to HYSdk, which reports back through that wrapper. On opt 3 the wrapper
 * starts two independent requests, for the mid token and for the notice, and both write into the
 * shared extras map that the floating view receives. Payments send a signed order request and, on
 * opt 0, open a PayDialog carrying the server's order id.
 */
package com.hy.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.hy.mid.IMidSdk;
import com.hy.mid.MidCache;
import com.hy.mid.MidConfig;
import com.hy.mid.MidHttp;
import com.hy.mid.MidListener;
import com.hy.mid.MidLog;
import com.hy.mid.MidResult;
import com.hy.mid.MidUtils;
import com.google.gson.Gson;
import com.hy.mid.http.RequestParams;
import com.hy.sdk.pay.GooglePayActivity;
import com.hy.sdk.ui.FloatView;
import com.hy.sdk.ui.NoticeDialog;
import com.hy.sdk.ui.PayDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Channel extends IMidSdk{
	Context context;
	Map<String, String> extras;
	MidListener listener;
	FloatView floatView;
	/**
	 * Written from SDK callbacks and read in onPause/onResume; volatile makes a write from one
	 * thread visible to the other.
	 */
	volatile boolean loggedIn;

	private HYSdk sdk = null;

	public Channel(Context context, MidListener listener) {
		this(context, listener, true);
	}

	public Channel(Context context, final MidListener listener, boolean disableExit) {
		super(context);

		floatView = null;
		loggedIn = false;
		this.context = context;
		extras = new HashMap<String, String>();

		// Compares against the literal "0", so a missing HY_FLOAT (null) still creates the
		// floating view.
		if(!"0".equals(MidUtils.getConfig(this.context, "HY_FLOAT"))) {
			floatView = new FloatView(this.context);
		}
		
		// Wraps the caller's listener: after login it fetches the mid token and the notice first
		this.listener = new MidListener() {
			@Override
			public void onCallback(MidResult result) {
				if(result.opt == 3) {
					GooglePayActivity.init(context);

					// Copies the six LoginData fields from result.data into the mid token request
					// parameters.
					HYHttp.LoginData loginData = new Gson().fromJson(result.data, HYHttp.LoginData.class);
					Map<String, String> params = new HashMap<String, String>();
					params.put("uid", loginData.uid);
					params.put("auth_code", loginData.auth_code);
					params.put("id_auth", loginData.id_auth);
					params.put("phone", loginData.phone);
					params.put("isnew", loginData.isnew);
					params.put("id_auth_time", loginData.id_auth_time);
					MidHttp.getInstance().getMidToken(params, new MidListener() {
						@Override
						public void onCallback(MidResult result) {
							// Stores the token and forwards the result before checking it, so the
							// caller sees the token result whatever its opt; only opt 3 shows the
							// float and sets loggedIn.
							extras.put("Token", MidUtils.getAccessToken());
							listener.onCallback(result);
							if(result.opt != 3) {
								MidUtils.showToast(context, result.data);
								return;
							}
							if(floatView != null) {
								floatView.show();
								// Hands the float the wrapper, not the caller's listener, so
								// results raised from the float also update loggedIn and the float
								// itself.
								floatView.setData(extras, Channel.this.listener);
							}
							loggedIn = true;
						}
					});

					HYHttp.getInstance().getNotice(new MidListener() {
						@Override
						public void onCallback(MidResult result) {
							// The notice and token requests run independently, so the QQ entries
							// may reach extras before or after setData. A missing key throws,
							// which skips the later puts and the dialog.
							try {
								JSONObject o = new JSONObject(result.data);
								extras.put("QQGroup", o.getString("QQGroup"));
								extras.put("QQNum", o.getString("QQNum"));
								
								if("1".equals(o.getString("Show"))) {
									NoticeDialog dialog = new NoticeDialog(context, o.getString("Url"));
									dialog.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} else if(result.opt == 6) {
					loggedIn = false;
					if(floatView != null) {
						floatView.hide();
					}
					listener.onCallback(result);
				} else {
					listener.onCallback(result);
				}
			}
		};
		
		MidUtils.getGoogleAdId(this.context);
		
		// The wrapper must already exist here, because HYSdk reports its results through it.
		this.sdk = new HYSdk(this.context, this.listener);

		// Dispatched synchronously through the wrapper; since it is neither 3 nor 6, it reaches
		// the caller unchanged.
		this.listener.onCallback(new MidResult(1));
	}

	@Override
	protected void doEvent(int event, EventParams params) {
		return;
	}

	@Override
	protected void doExit() {
		// Here listener is the wrapper field, so the exit result passes through it; the float is
		// destroyed only on opt 12.
		MidUtils.exit(context, new MidListener() {
			@Override
			public void onCallback(MidResult result) {
				if(result.opt == 12) {
					if(floatView != null) {
						floatView.destroy();
					}
				}
				listener.onCallback(result);
			}
		});
	}

	@Override
	protected void doLogin() {
		sdk.login();
	}

	@Override
	public void logout() {
		// The opt 6 result also clears loggedIn and hides the float inside the wrapper.
		loggedIn = false;
		listener.onCallback(new MidResult(6));
	}

	@Override
	protected void doLogout() {
		listener.onCallback(new MidResult(6));
	}

	@Override
	public void doCustomer() {
		return;
	}

	@Override
	protected void doPay(PayParams payParams) {
		hyPay(payParams);
	}

	public void hyPay(final PayParams params) {
		MidLog.dumpR("doPay: " + params.toString());

		Map<String, String> paramsOrder = new HashMap<String, String>();
		
		// The order's uid is the role id, not the login uid.
		paramsOrder.put("uid", params.roleId);
		paramsOrder.put("appid", MidCache.HY_APPID);
		paramsOrder.put("ooid", params.orderId);
		paramsOrder.put("pid", params.productId);
		paramsOrder.put("pnum", String.valueOf(params.buyCount));
		paramsOrder.put("adsrc", MidUtils.getChannel(context));

		String flag = "";
		// Example: with HY_WXID set and HY_FLAG "abc", flag becomes "wxpayabc"; without HY_WXID it
		// is just "abc".
		if(!TextUtils.isEmpty(MidUtils.getConfig(context, "HY_WXID"))) {
			flag = "wxpay";
		}
		flag += MidUtils.getConfig(context, "HY_FLAG");
		paramsOrder.put("flag", flag);
		
		StringBuffer buffer = new StringBuffer();
		// Signs appid, uid, ooid and pid joined with no separator, e.g. "A", "R", "O", "P" give
		// "AROP". extra and signature are added afterwards and are not covered by the signature.
		buffer.append(paramsOrder.get("appid")).append(paramsOrder.get("uid")).append(paramsOrder.get("ooid")).append(paramsOrder.get("pid"));		
		String signature = MidUtils.signature(buffer.toString(), MidCache.HY_APPKEY);
		paramsOrder.put("extra", params.extraInfo);
		paramsOrder.put("signature", signature);
		
		HYHttp.getInstance().getOrder(MidConfig.URL_SDK_ORDER, new RequestParams(paramsOrder), new MidListener() {
			@Override
			public void onCallback(MidResult result) {
				if(result.opt == 0) {
					// Clones the request so the caller's PayParams keep their own orderId while
					// the dialog uses the server's; other results show nothing.
					PayParams orderPayParams = params.clone();
					orderPayParams.orderId = result.data;
					PayDialog dialog = new PayDialog(context, orderPayParams, listener);
					dialog.show();
				}
			}
		});
	}

	@Override
	protected String doGetPlatformId() {
		return MidUtils.getPlatformId(context, "ExampleGames");
	}

	@Override
	public void onPause() {
		super.onPause();
		// The float is toggled only after a successful login, so it never appears before one.
		if(loggedIn && floatView != null) {
			floatView.hide();
		}
		return;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(loggedIn && floatView != null) {
			floatView.show();
		}
		return;
	}

	@Override
	public void onDestroy() {
		return;
	}
}

/*
 * Parses a JSON string into a flat object of public fields describing a purchase, such as product,
 * order, price, server, role, player and notify URL. Each JSON key is copied only when present, so
 * absent keys leave Java defaults (null, 0, 0.0, false).
 */
package com.garririx.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台支付信息封装
 *
 */
public class MQRecharge {
	public String productName;
	public String productId;
	public String orderId;
	public int curNum;
	public int buyNum;
	public int presentNum;
	public double price;
	public int serverId;
	public String serverName;
	public String roleId;
	public String userId;
	public int playerLevel;
	public String playerName;
	public int vipLevel;
	public String notifyUrl;
	public String extData;
	public boolean monthCard ;
	public String time ;

	/**
	 * The result is returned even after a parse error, holding whatever fields were read before
	 * the failure.
	 */
	public static MQRecharge jsonStringToRecharge(String src) {
		MQUtils.dumpD("recharge src: " + src);
		MQRecharge recharge = new MQRecharge();
		try {
			// A src that is not a JSON object makes this throw JSONException, so every field keeps
			// its default.
			JSONObject jsonobj = new JSONObject(src);

			if (jsonobj.has("ProductName")) {
				recharge.productName = jsonobj.getString("ProductName");
			}
			if (jsonobj.has("ProductID")) {
				recharge.productId = jsonobj.getString("ProductID");
			}
			if (jsonobj.has("OrderID")) {
				recharge.orderId = jsonobj.getString("OrderID");
			}
			// getInt accepts numbers and numeric strings; any other value throws JSONException,
			// which skips all later keys.
			if (jsonobj.has("CurNum")) {
				recharge.curNum = jsonobj.getInt("CurNum");
			}
			if (jsonobj.has("BuyNum")) {
				recharge.buyNum = jsonobj.getInt("BuyNum");
			}
			if (jsonobj.has("PresentNum")) {
				recharge.presentNum = jsonobj.getInt("PresentNum");
			}
			if (jsonobj.has("Price")) {
				recharge.price = jsonobj.getDouble("Price");
			}
			if (jsonobj.has("ServerID")) {
				recharge.serverId = jsonobj.getInt("ServerID");
			}
			if (jsonobj.has("ServerName")) {
				recharge.serverName = jsonobj.getString("ServerName");
			}
			if (jsonobj.has("RoleID")) {
				recharge.roleId = jsonobj.getString("RoleID");
			}
			if (jsonobj.has("UserID")) {
				recharge.userId = jsonobj.getString("UserID");
			}
			if (jsonobj.has("PlayerLevel")) {
				recharge.playerLevel = jsonobj.getInt("PlayerLevel");
			}
			if (jsonobj.has("PlayerName")) {
				recharge.playerName = jsonobj.getString("PlayerName");
			}
			if (jsonobj.has("PlayerVipLevel")) {
				recharge.vipLevel = jsonobj.getInt("PlayerVipLevel");
			}
			if (jsonobj.has("NotifyUrl")) {
				recharge.notifyUrl = jsonobj.getString("NotifyUrl");
			}
			if (jsonobj.has("ExtData")) {
				recharge.extData = jsonobj.getString("ExtData");
			}
			// The key is spelled "MothCard" as it stands; only the integer 1 sets monthCard, so 0
			// or 2 both give false.
			if (jsonobj.has("MothCard")) {
				recharge.monthCard = jsonobj.getInt("MothCard")==1;
			}
			if (jsonobj.has("Time")) {
				recharge.time = jsonobj.getString("Time");
			}
		} catch (JSONException e) {
			// A parse failure is shown as a toast over the activity held by IBase, with the
			// exception text.
			IBase.getInstance().getMQUtils().showToast(IBase.getInstance().getMQActivity(), e.toString());
			e.printStackTrace();
		}
		return recharge;
	}
}

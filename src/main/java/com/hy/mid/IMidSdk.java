/*
 * Base class for a channel implementation. login, logout, event, pay and exit each forward to an
 * abstract counterpart, and event also logs its arguments. doCustomer is public with no wrapper,
 * and doGetPlatformId has no public caller in this class. EventParams and PayParams are plain
 * public-field holders passed through unchanged. The lifecycle hooks are empty defaults.
 */
package com.hy.mid;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The mid SDK the game talks to: each public call runs the channel's do* step; the lifecycle calls
 * do nothing unless a channel overrides them.
 */
public abstract class IMidSdk {
	/**
	 * The context is not stored here.
	 */
	public IMidSdk(Context context) {
	}

	/**
	 * There is no validation: any field may be null or zero when it reaches doEvent.
	 */
	public static class EventParams {
		public String userId;
		public String roleId;
		public String roleName;
		public int roleLevel;
		public int roleVipLevel;
		public int serverId;
		public String serverName;
		public String roleCreateTime;
		public String currentTime;

		@Override
		public String toString() {
			return "EventParams{userId=" + userId + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
					+ ", roleVipLevel=" + roleVipLevel + ", serverId=" + serverId + ", serverName=" + serverName
					+ ", roleCreateTime=" + roleCreateTime + ", currentTime=" + currentTime + "}";
		}
	}

	public static class PayParams implements Cloneable {
		public String userId;
		public String orderId;
		public double price;
		public String roleId;
		public String roleName;
		public int roleLevel;
		public int roleVipLevel;
		public int serverId;
		public String serverName;
		public String productId;
		public String productName;
		public String extraInfo;
		public int buyCount;

		/**
		 * Cloneable is implemented, so super.clone cannot throw and the AssertionError is
		 * unreachable. The copy is field by field. Its Strings are immutable, so changing a field
		 * on the clone leaves the original as it was.
		 */
		@Override
		public PayParams clone() {
			try {
				return (PayParams) super.clone();
			} catch (CloneNotSupportedException e) {
				throw new AssertionError(e);
			}
		}

		@Override
		public String toString() {
			// roleName, roleLevel, roleVipLevel and serverName are left out of this text.
			return "PayParams{orderId=" + orderId + ", productId=" + productId + ", productName=" + productName
					+ ", price=" + price + ", buyCount=" + buyCount + ", userId=" + userId + ", roleId=" + roleId
					+ ", serverId=" + serverId + ", extraInfo=" + extraInfo + "}";
		}
	}

	public void login() {
		doLogin();
	}

	public void logout() {
		doLogout();
	}

	/** A game event (0 role created, 1 entered the game, 2 level up) for the channel. */
	public void event(int event, EventParams params) {
		// Logging comes before dispatch, so the event is recorded even if the channel's doEvent
		// throws.
		MidLog.dumpR("event " + event + ": " + params);
		doEvent(event, params);
	}

	public void pay(PayParams params) {
		doPay(params);
	}

	public void exit() {
		doExit();
	}

	protected abstract void doLogin();

	protected abstract void doLogout();

	protected abstract void doEvent(int event, EventParams params);

	protected abstract void doPay(PayParams params);

	protected abstract void doExit();

	/**
	 * This is public and has no wrapper, so callers reach the channel implementation directly.
	 */
	public abstract void doCustomer();

	protected abstract String doGetPlatformId();

	/**
	 * These hooks do nothing by default; a channel overrides only the ones it uses.
	 */
	public void onStart() {}

	public void onStop() {}

	public void onPause() {}

	public void onResume() {}

	public void onNewIntent(Intent intent) {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	public void onSaveInstanceState(Bundle outState) {}

	public void onRestoreInstanceState(Bundle savedState) {}

	public void onDestroy() {}

	public void onRestart() {}

	public void onConfigurationChanged(Configuration newConfig) {}

	public void onBackPressed() {}

	public void onWindowFocusChanged(boolean hasFocus) {}

	public void onAttachedToWindow() {}

	public void finish() {}
}

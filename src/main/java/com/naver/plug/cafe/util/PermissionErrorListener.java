/*
 * Handles a failed permission fetch by hiding the tabs loading progress and then answering the
 * waiting callback with false.
 */
package com.naver.plug.cafe.util;

import com.naver.plug.cafe.ui.tabs.TabsLoadingHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootErrorListener;

final class PermissionErrorListener implements MootErrorListener {
	private final PermissionChecker.PermissionCallback callback;

	private PermissionErrorListener(PermissionChecker.PermissionCallback callback) {
		this.callback = callback;
	}

	public static MootErrorListener create(PermissionChecker.PermissionCallback callback) {
		return new PermissionErrorListener(callback);
	}

	@Override
	public void onError(PlugError error) {
		TabsLoadingHelper.hideProgress();

		callback.onResult(false);
	}
}

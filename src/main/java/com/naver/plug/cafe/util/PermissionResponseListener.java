/*
 * Handles a successful permission fetch: it hides the tabs progress, caches the fetched
 * permissions for the lounge, and answers the callback from that cache.
 */
package com.naver.plug.cafe.util;

import com.android.volley.Response;
import com.naver.plug.cafe.ui.tabs.TabsLoadingHelper;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Permissions;

final class PermissionResponseListener implements Response.Listener<MootResponses.MootPermissions> {
	private final PermissionChecker.PermissionCallback callback;
	private final Permissions.Permission permission;
	private final long boardId;
	private final long loungeId;

	private PermissionResponseListener(long loungeId, long boardId, PermissionChecker.PermissionCallback callback, Permissions.Permission permission) {
		this.loungeId = loungeId;
		this.boardId = boardId;
		this.callback = callback;
		this.permission = permission;
	}

	public static Response.Listener create(long loungeId, long boardId, PermissionChecker.PermissionCallback callback, Permissions.Permission permission) {
		return new PermissionResponseListener(loungeId, boardId, callback, permission);
	}

	@Override
	public void onResponse(MootResponses.MootPermissions response) {
		TabsLoadingHelper.hideProgress();

		// The cache must be set first, because both has-permission checks return false unless
		// loungeId matches the cached lounge; afterwards, checkPermission answers this lounge
		// synchronously.
		PermissionChecker.setPermissions(loungeId, response.data);

		// A board id of zero or less checks lounge permissions instead, the same rule
		// checkPermission applies to the cached lounge.
		if (boardId > 0) {
			callback.onResult(PermissionChecker.hasBoardPermission(loungeId, boardId, permission));
		} else {
			callback.onResult(PermissionChecker.hasLoungePermission(loungeId, permission));
		}
	}
}

package com.naver.plug.cafe.util;

import android.content.Context;

import com.naver.plug.cafe.login.UserPreferences;
import com.naver.plug.cafe.ui.tabs.TabsLoadingHelper;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.login.MootLoginInfo;
import com.naver.plug.moot.model.lounge.Permissions;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds permissions for one lounge at a time. A check for any other lounge fetches that lounge's
 * permissions, which replace the stored set.
 */
public class PermissionChecker {
    private static long loungeId;

    /**
     * 현재 접속한 라운지의 권한 정보가 저장됩니다.
     */
    private static Permissions permissions;

    public interface PermissionCallback {
        void onResult(boolean hasPermission);
    }

    public static void setPermissions(long loungeId, Permissions permissions) {
        PermissionChecker.loungeId = loungeId;
        PermissionChecker.permissions = permissions;
    }

    /**
     * After clear(), a check for lounge 0 takes the cached path and answers false, because no
     * permissions are stored.
     */
    public static void clear() {
        loungeId = 0;
        permissions = null;
    }

    /**
     * For the cached lounge, the callback is answered synchronously from board permissions, or
     * from lounge permissions for a board id of zero or less. For any other lounge, the answer
     * arrives later from the fetch. A null callback skips the fetch.
     */
    public static void checkPermission(Context context, long loungeId, long boardId, Permissions.Permission permission, PermissionCallback callback) {
        if (loungeId == PermissionChecker.loungeId) {
            boolean hasPermission = boardId > 0 ? hasBoardPermission(loungeId, boardId, permission) : hasLoungePermission(loungeId, permission);
            if (callback != null) {
                callback.onResult(hasPermission);
            }
        } else if (callback != null) {
            requestPermissions(context, loungeId, boardId, permission, callback);
        }
    }

    private static Map<Permissions.Permission, Boolean> getPermissionMap(long loungeId, long boardId, Permissions.Permission... permissionsToCheck) {
        HashMap<Permissions.Permission, Boolean> map = new HashMap<>();
        for (Permissions.Permission permission : permissionsToCheck) {
            boolean has = hasBoardPermission(loungeId, boardId, permission);
            map.put(permission, has);
        }
        return map;
    }

    /**
     * 해당 라운지에 대해 파라미터에 전달한 권한이 있는지를 체크합니다.
     */
    /* package */ static boolean hasLoungePermission(long loungeId, Permissions.Permission permission) {
        // Answers false both when the permission is absent and when nothing is loaded for this
        // lounge, so false does not mean the permission was denied.
        if (loungeId == PermissionChecker.loungeId && permissions != null
                && permissions.getLoungePermissions() != null) {
            return permissions.getLoungePermissions().contains(permission);
        }

        return false;
    }

    /**
     * 해당 라운지의 특정 게시판에 대해 파라미터에 전달한 권한이 있는지를 체크합니다.
     */
    /* package */ static boolean hasBoardPermission(long loungeId, long boardId, Permissions.Permission permission) {
        // Board permissions are looked up by the board id written as a decimal string.
        if (loungeId == PermissionChecker.loungeId && permissions != null
                && permissions.getBoardPermissions(String.valueOf(boardId)) != null) {
            return permissions.getBoardPermissions(String.valueOf(boardId)).contains(permission);
        }

        return false;
    }

    /**
     * The progress indicator shown here is hidden by whichever listener receives the result. When
     * not logged in, the callback gets false and no request is made.
     */
    private static void requestPermissions(Context context, long loungeId, long boardId, Permissions.Permission permission, PermissionCallback callback) {
        if (MootLoginInfo.isLoggedIn()) {
            MootRequests.getPermissions(loungeId, UserPreferences.getUserNo(context), PermissionResponseListener.create(loungeId, boardId, callback, permission), PermissionErrorListener.create(callback));
            TabsLoadingHelper.showProgress();
        } else {
            callback.onResult(false);
        }
    }
}

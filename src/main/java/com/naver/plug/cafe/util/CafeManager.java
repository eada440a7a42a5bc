package com.naver.plug.cafe.util;

import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.login.UserPreferences;

/** Holds the community's loaded state (cafe info, the user's member id) and the SDK's screen log. */
public class CafeManager {
    private static final CafeManager INSTANCE = new CafeManager();
    private static final Logger LOG = Logger.getLogger("CafeManager");
    private Responses.CafeInfoResponse cafeInfo;
    private String userId;
    private Responses.PopupListResponse popupList = new Responses.PopupListResponse();

    public static CafeManager getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        LOG.debug(message);
    }

    /** Keeps the lounge session's refresh token (as sent to the server) in the user's preferences. */
    public void saveRefreshToken(String refreshToken) {
        UserPreferences.setRefreshToken(GlinkSdkHolder.getContext(), refreshToken);
    }

    public Responses.CafeInfoResponse getCafeInfo() {
        return cafeInfo;
    }

    public void setCafeInfo(Responses.CafeInfoResponse cafeInfo) {
        this.cafeInfo = cafeInfo;
    }

    public Responses.PopupListResponse getPopupList() {
        return popupList;
    }

    public void setPopupList(Responses.PopupListResponse popupList) {
        this.popupList = popupList;
    }

    /** The member id of the logged-in user (known once the user's profile has loaded), or null. */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

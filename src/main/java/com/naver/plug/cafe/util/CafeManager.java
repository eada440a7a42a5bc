package com.naver.plug.cafe.util;

import com.naver.plug.cafe.api.Responses;

/** Holds the community's loaded state (cafe info) and the SDK's screen log. */
public class CafeManager {
    private static final CafeManager INSTANCE = new CafeManager();
    private static final Logger LOG = Logger.getLogger("CafeManager");
    private Responses.CafeInfoResponse cafeInfo;
    private Responses.PopupListResponse popupList = new Responses.PopupListResponse();

    public static CafeManager getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        LOG.debug(message);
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
}

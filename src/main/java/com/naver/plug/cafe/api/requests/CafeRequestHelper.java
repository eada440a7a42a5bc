package com.naver.plug.cafe.api.requests;

import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.plug.cafe.util.AppPreferences;

/** Values of the signed-in user that cafe requests and stores are keyed by. */
public class CafeRequestHelper {
    public static String getUserKey() {
        return AppPreferences.getUk(GlinkSdkHolder.getContext());
    }
}

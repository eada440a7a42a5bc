package com.naver.plug.moot.util;

import com.naver.plug.core.api.request.RequestHelper;

/** Where a member's images are served: the community API's member image path. */
public class ProfileImageUrls {
    public static String getImageUrl(String userId, String type) {
        return RequestHelper.url("members/" + userId + "/images/" + type);
    }
}

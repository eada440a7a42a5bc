/*
 * Bridges a finished token refresh back to its NaverLoginBuilder. An empty or null new access
 * token falls back to the full login flow with the saved context, and any other value reports
 * success to the builder's login handler.
 */
package com.naver.plug.cafe.login;

import android.content.Context;
import android.text.TextUtils;

final class BuilderRefreshCallback implements NaverLoginBuilder.RefreshTokenTask.RefreshCallback {
    private final NaverLoginBuilder builder;
    private final Context context;

    private BuilderRefreshCallback(NaverLoginBuilder builder, Context context) {
        this.builder = builder;
        this.context = context;
    }

    public static NaverLoginBuilder.RefreshTokenTask.RefreshCallback create(NaverLoginBuilder builder, Context context) {
        return new BuilderRefreshCallback(builder, context);
    }

    @Override
    public void onRefreshed(String newToken) {
        if (TextUtils.isEmpty(newToken)) {
            builder.startLogin(context);
        } else {
            builder.notifyResult(true);
        }
    }
}

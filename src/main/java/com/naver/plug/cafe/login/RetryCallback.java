/*
 * Carries a pending Naver login launch across a connectivity retry. When the retry succeeds, it
 * calls launchLoginActivity again with the saved context and handler, which rechecks connectivity
 * before starting the activity. A failed retry does nothing, so the login listener is not called.
 */
package com.naver.plug.cafe.login;

import android.content.Context;

import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.connection.NetworkState;

final class RetryCallback implements NetworkState.RetryListener {

    private final NaverLoginBuilder builder;
    private final Context context;
    private final OAuthLoginHandler handler;

    private RetryCallback(NaverLoginBuilder builder, Context context, OAuthLoginHandler handler) {
        this.builder = builder;
        this.context = context;
        this.handler = handler;
    }

    public static NetworkState.RetryListener create(NaverLoginBuilder builder, Context context, OAuthLoginHandler handler) {
        return new RetryCallback(builder, context, handler);
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            builder.launchLoginActivity(context, handler);
        }
    }
}

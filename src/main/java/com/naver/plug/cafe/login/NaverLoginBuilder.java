/*
 * Runs the Naver OAuth login for one request and reports the outcome through a single handler.
 * login() initializes the SDK and then, by state, opens the login screen, refreshes the access
 * token on a background task, or does nothing while the SDK still needs initialization. The
 * refresh result comes back through BuilderRefreshCallback, which either reports success or falls
 * back to startLogin. The login activity reports to the same handler, which is installed in the
 * SDK's static field before launch, and RetryCallback relaunches the activity after a successful
 * connectivity retry.
 */
package com.naver.plug.cafe.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.plug.cafe.api.requests.PostLoginRequest;
import com.naver.plug.cafe.ui.parent.plugfragment.state.PlugFragmentState;
import com.naver.plug.cafe.ui.session.PlugSessionManager;
import com.naver.plug.cafe.ui.widget.progress.ProgressDialogs;
import com.naver.plug.cafe.util.EventBus;
import com.naver.plug.ui.dialog.AlertDialogFragmentView;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.connection.NetworkState;
import com.nhn.android.naverlogin.ui.OAuthLoginActivity;

import java.util.UUID;

public class NaverLoginBuilder extends LoginBuilders.BaseLoginBuilder {
    private static final String TAG = "NaverLoginBuilder";
    private final OAuthLoginHandler loginHandler;

    @SuppressLint("HandlerLeak")
    NaverLoginBuilder(final Glink.OnLoggedInListener onLoggedInListener) {
        super(onLoggedInListener);
        // Runs for both a refresh result and the login activity's result: it resets cached
        // requests, notifies the listener, posts a status event, and only on success sends the
        // post-login request.
        this.loginHandler = new OAuthLoginHandler() {
            @Override
            public void run(boolean success) {
                Context context = GlinkSdkHolder.getContext();
                if (context == null) {
                    return;
                }
                // Reset first: it drops answers on the way, so the listener's own reload must start after it.
                com.naver.plug.cafe.api.requests.CafeRequests.reset();
                if (onLoggedInListener != null) {
                    onLoggedInListener.onLoggedIn(success);
                }
                EventBus.post(new LoginHelper.LoginStatusEvent(true));
                if (success) {
                    PostLoginRequest.send(context);
                }
            }
        };
    }

    @Override
    public void login() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "login execute");
            Log.d(TAG, "alertMessage: " + alertMessage);
            Log.d(TAG, "handler: " + loginHandler);
        }
        Context context = GlinkSdkHolder.getContext();
        if (context == null) {
            return;
        }

        LoginHelper.LoginType.NAVER.init(context);
        OAuthLogin naverSdk = OAuthLogin.getInstance();
        // If the state is still NEED_INIT after init, nothing happens and the listener is never
        // called.
        switch (naverSdk.getState(context)) {
            case NEED_LOGIN: {
                startLogin(context);
            }
            break;
            case NEED_INIT: {
                // ignore
            }
            break;
            case NEED_REFRESH_TOKEN:
            // OK also goes through a refresh, so even a valid session gets a fresh access token
            // before success is reported.
            case OK: {
                String refreshToken = naverSdk.getRefreshToken(context);
                if (!TextUtils.isEmpty(refreshToken)) {
                    // refresh 토큰으로 액세스토큰을 갱신한다.
                    new RefreshTokenTask(context, BuilderRefreshCallback.create(this, context))
                            .execute();
                } else {
                    // refresh token 이 없으면 로그인으로
                    startLogin(context);
                }
            }
            break;
        }
    }

    /**
     * Called by BuilderRefreshCallback and startLogin; exceptions thrown from the listener or the
     * post-login request are logged and swallowed, so they do not reach the caller.
     */
    final void notifyResult(boolean success) {
        try {
            loginHandler.run(success);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    void startLogin(final Context context) {
        // 로그인 실행
        if (!loginRequired) {
            notifyResult(false);
        } else {
            if (TextUtils.isEmpty(alertMessage)) {
                launchLoginActivity(context, loginHandler);
            } else {
                // With an alert message, the login screen opens only from the dialog's click; the
                // caller's alert listener is passed to the ClickListener constructor.
                AlertDialogFragmentView.builder(context, alertMessage)
                        .setClickListener(new AlertDialogFragmentView.ClickListener(alertDialogListener) {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                launchLoginActivity(context, loginHandler);
                            }
                        }).show();
            }
        }
    }

    void launchLoginActivity(final Context context, OAuthLoginHandler handler) {
        // Launches only when checkConnectivity returns true; the RetryCallback calls back into
        // this method, so a later successful retry starts the activity with the same handler.
        if (NetworkState.checkConnectivity(context, true, RetryCallback.create(this, context, handler))) {
            // The SDK's login activity reports to this static handler, so it must be set before
            // startActivity, and a later launch from another builder replaces it.
            OAuthLogin.mOAuthLoginHandler = handler;
            // static activity handler
            Intent intent = new Intent(context, OAuthLoginActivity.class);
            // In that case the activity gets its own task, stays out of recents, and session and
            // fragment state are marked as a login in progress.
            if (com.naver.glink.android.sdk.GlinkSdkHolder.needsNewTask(context)) {
                PlugSessionManager.prepareLogin();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                PlugFragmentState.setLoginStarted(true);
            }
            context.startActivity(intent);
        }
    }

    static class RefreshTokenTask extends AsyncTask<Void, Void, String> {
        interface RefreshCallback {
            void onRefreshed(String newToken);
        }

        /**
         * Unique per task, so the progress dialog shown in onPreExecute is matched by the hide in
         * onRefreshFinished.
         */
        private final String requestId = UUID.randomUUID().toString();
        private RefreshCallback callback;

        @SuppressLint("StaticFieldLeak")
        private Context context;

        RefreshTokenTask(Context context, RefreshCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            ProgressDialogs.show(requestId);
        }


        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread because the SDK refresh call waits on the network;
            // BuilderRefreshCallback treats a null or empty result as a failed refresh.
            return refreshAccessToken(params);
        }

        @Override
        protected void onPostExecute(String s) {
            onRefreshFinished(s);
        }

        protected String refreshAccessToken(Void... params) {
            return OAuthLogin.getInstance().refreshAccessToken(context);
        }

        protected void onRefreshFinished(String s) {
            if (callback != null) {
                callback.onRefreshed(s);
            }
            ProgressDialogs.hide(requestId);
        }
    }
}

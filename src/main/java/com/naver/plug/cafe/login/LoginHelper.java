/*
 * Selects and drives one of two login providers, Naver OAuth or the Moot account, according to
 * GlinkSdkHolder.useNaverLogin. Each provider initializes its SDK on demand before reading state
 * and hands out builders that run the login flow. On logout a provider clears the SDK session,
 * WebView cookies and cached cafe requests, then posts a logged-out LoginStatusEvent.
 * loginIfNeeded refreshes silently when a refresh is due and otherwise reports the current state.
 * The selected lounge number is kept in a separate preferences file.
 */
package com.naver.plug.cafe.login;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.plug.cafe.login.LoginBuilders.LoginBuilder;
import com.naver.plug.cafe.util.AppPreferences;
import com.naver.plug.cafe.util.EventBus;
import com.naver.plug.moot.login.MootLoginBuilder;
import com.naver.plug.moot.login.MootLoginManager;
import com.naver.plug.ui.dialog.AlertDialogFragmentView;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.data.OAuthLoginState;

public class LoginHelper {
    /**
     * Preferences file and key used only by saveLoungeNo and getLoungeNo, kept apart from the
     * UserPreferences file.
     */
    private static final String LOUNGE_PREFS = "glinkLogin";
    private static final String LOUNGE_NO_KEY = "lounge_no";

    /**
     * Posted on the EventBus by the Naver login handler and by both logouts; in the code shown,
     * loggedIn is false only for logouts.
     */
    public static class LoginStatusEvent {
        /** login or logout */
        public boolean loggedIn;

        public LoginStatusEvent(boolean loggedIn) {
            this.loggedIn = loggedIn;
        }
    }

    public enum LoginType implements LoginProvider {
        NAVER {
            @Override
            public void init(Context context) {
                // Initializes only while the SDK reports NEED_INIT, so the repeated calls from
                // isLogin, logout and the builder do nothing once setup is done; a null context
                // also returns early.
                if (context == null || !OAuthLoginState.NEED_INIT.equals(OAuthLogin.getInstance().getState(context))) {
                    return;
                }

                String clientId = com.naver.glink.android.sdk.GlinkSdkHolder.getSettings().naverLogin.clientId;
                String clientSecret = com.naver.glink.android.sdk.GlinkSdkHolder.getSettings().naverLogin.clientSecret;
                OAuthLogin.getInstance().init(context, clientId, clientSecret, "glink");
            }

            @Override
            public LoginBuilder builder(Context context, Glink.OnLoggedInListener onLoggedInListener) {
                // A null context yields the shared no-op builder, so chained calls still compile
                // and run, but login() does nothing and the listener is never called.
                return context == null ? noOpBuilder
                        : new NaverLoginBuilder(onLoggedInListener);
            }

            @Override
            public void login(Context context, final Glink.OnLoggedInListener onLoggedInListener) {
                builder(context, onLoggedInListener).login();
            }

            @Override
            public void logout(Context context) {
                // init runs first so the SDK is set up before logout, even when nothing else
                // initialized it; the stored game user id and uk are also cleared here.
                if (context != null) {
                    init(context);
                    OAuthLogin.getInstance().logout(context);
                    clearCookies(context);

                    AppPreferences.setSyncedGameUserId(context, null);
                    AppPreferences.setUk(context, null);

                    com.naver.plug.cafe.api.requests.CafeRequests.reset();
                    EventBus.post(new LoginStatusEvent(false));
                }
            }

            @Override
            public boolean isLogin(Context context) {
                // Init comes before reading the state, because an SDK that was never initialized
                // reports NEED_INIT rather than OK.
                init(context);
                return context != null
                        && OAuthLoginState.OK == OAuthLogin.getInstance().getState(context);
            }

            @Override
            public String getAccessToken() {
                Context context = GlinkSdkHolder.getContext();
                return context == null ? null : OAuthLogin.getInstance().getAccessToken(context);
            }

            @Override
            public boolean isNeedRefreshToken(Context context) {
                // True only in NEED_REFRESH_TOKEN; OK and NEED_LOGIN both give false, which sends
                // loginIfNeeded to its plain status report.
                init(context);
                return context != null
                        && OAuthLoginState.NEED_REFRESH_TOKEN == OAuthLogin.getInstance().getState(context);
            }
        },

        MOOT_ID {
            @Override
            public void init(Context context) {
                // Checks the manager's global token state rather than a per-context one, and
                // initializes only when it is NEED_INIT.
                if (context == null || MootLoginManager.MootTokenState.NEED_INIT != MootLoginManager.getTokenState()) {
                    return;
                }

                MootLoginManager.init(context);
            }

            @Override
            public LoginBuilder builder(Context context, Glink.OnLoggedInListener onLoggedInListener) {
                return context == null ? noOpBuilder
                        : new MootLoginBuilder(onLoggedInListener);
            }

            @Override
            public void login(Context context, final Glink.OnLoggedInListener onLoggedInListener) {
                builder(context, onLoggedInListener).login();
            }

            @Override
            public void logout(Context context) {
                if (context != null) {
                    init(context);
                    // Unlike the Naver logout, the stored game user id and uk are left as they
                    // are.
                    MootLoginManager.logout();
                    clearCookies(context);

                    com.naver.plug.cafe.api.requests.CafeRequests.reset();
                    EventBus.post(new LoginStatusEvent(false));
                }
            }

            @Override
            public boolean isLogin(Context context) {
                // Reads the token through the SDK-wide context; a missing context and a never-set
                // or cleared token both give an empty string, so the result is false.
                return !UserPreferences.getToken(com.naver.glink.android.sdk.GlinkSdkHolder.getContext()).equals("");
            }

            @Override
            public String getAccessToken() {
                return UserPreferences.getToken(com.naver.glink.android.sdk.GlinkSdkHolder.getContext());
            }

            @Override
            public boolean isNeedRefreshToken(Context context) {
                // Always false, so loginIfNeeded never starts a silent Moot refresh and only
                // reports isLogin.
                return false;
            }
        };
    }

    interface LoginProvider {
        /**
         * Login 정책을 정의하고 제어하는 Builder 객체를 반환한다.
         */
        LoginBuilder builder(Context context, Glink.OnLoggedInListener onLoggedInListener);

        /**
         * 설정 정보와 세션의 초기화 로직을 명시한다.
         * 기본설정과 세션정보중 한가지라도 문제가 있다면, NaverLoginSDK 를 통한 기본설정 정보를 셋팅한다.
         * Note1 : leak 주의, application context 전달
         *
         * @param context application context
         */
        void init(Context context);

        /**
         * 로그인을 실행한다.
         * 내부적으로 builder pattern 을 사용한다.
         */
        void login(Context context, Glink.OnLoggedInListener onLoggedInListener);

        /**
         * logout 한다.
         *
         * @param context context
         */
        void logout(Context context);

        /**
         * 현재 세션의 로그인 상태를 확인한다.
         *
         * @param context context
         * @return 현재 로그인 상태 boolean. 로그인상태면 true, 아니면 false
         */
        boolean isLogin(Context context);

        /**
         * accessToken 을 가져온다.
         *
         * @return accessToken
         */
        String getAccessToken();

        /**
         * 현재 세션의 accessToken 을 새로 발급 받아야하는 상태인지 확인한다.
         *
         * @return token 을 갱신해야하는 상태면 true, 아니면 false
         */
        boolean isNeedRefreshToken(Context context);
    }

    /**
     * Returned when no context is available; each method either returns the same object or does
     * nothing.
     */
    private static LoginBuilder noOpBuilder = new LoginBuilder() {

        @Override
        public void login() {
        }

        @Override
        public LoginBuilder withAlert(String message, AlertDialogFragmentView.ClickListener listener) {
            return this;
        }

        @Override
        public LoginBuilder setLoginRequired(boolean loginRequired) {
            return this;
        }
    };

    /**
     * Re-reads the SDK flag on each call, so every provider call follows whichever login the
     * settings choose at that moment.
     */
    public static LoginType currentLoginType() {
        return loginTypeFor(com.naver.glink.android.sdk.GlinkSdkHolder.useNaverLogin());
    }

    public static LoginType loginTypeFor(boolean useNaver) {
        return useNaver ? LoginType.NAVER : LoginType.MOOT_ID;
    }

    public static String getServiceId() {
        return com.naver.glink.android.sdk.GlinkSdkHolder.getSettings().plugNeoIdServiceId;
    }

    public static String getServiceKey() {
        return com.naver.glink.android.sdk.GlinkSdkHolder.getSettings().plugNeoIdServiceKey;
    }

    /** Remembers the chosen language lounge (-1: the Korean cafe) for the next start. */
    public static void saveLoungeNo(Context context, int loungeNo) {
        context.getSharedPreferences(LOUNGE_PREFS, Context.MODE_PRIVATE).edit().putInt(LOUNGE_NO_KEY, loungeNo).apply();
    }

    public static int getLoungeNo(Context context) {
        // Returns -1 when nothing was saved, the same value saveLoungeNo documents.
        return context.getSharedPreferences(LOUNGE_PREFS, Context.MODE_PRIVATE).getInt(LOUNGE_NO_KEY, -1);
    }

    /**
     * Removes all WebView cookies so the next web login starts without a session; both logouts
     * call it.
     */
    private static void clearCookies(Context context) {
        // From API 22 the cookies are removed and then flushed to storage; below that, a
        // CookieSyncManager is created before the CookieManager is used and synced explicitly
        // after removal.
        if (Build.VERSION.SDK_INT >= 22) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            //noinspection deprecation
            cookieManager.removeAllCookie();
            //noinspection deprecation
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    public static void loginIfNeeded(Context context, Glink.OnLoggedInListener listener) {
        // A due refresh runs with loginRequired false, so success reports true and failure reports
        // false instead of opening the login screen. Example: NEED_REFRESH_TOKEN whose refresh
        // returns an empty token goes to startLogin and then notifyResult(false). The listener may
        // be null here, and the Naver handler checks for that.
        if (currentLoginType().isNeedRefreshToken(context)) {
            currentLoginType()
                    .builder(context, listener)
                    .setLoginRequired(false)
                    .login();
        } else if (listener != null) {
            // Every other state reports whether a session exists, without opening a login.
            listener.onLoggedIn(currentLoginType().isLogin(context));
        }
    }
}

package com.naver.plug.moot.login;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.plug.cafe.login.LoginBuilders;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.ui.dialog.AlertDialogFragmentView;

/**
 * Login for the language lounges: reports the lounge session (a stored token). The lounge login
 * screen that makes one belongs to the login issue.
 */
public class MootLoginBuilder implements LoginBuilders.LoginBuilder {
    private final Glink.OnLoggedInListener listener;

    public MootLoginBuilder(Glink.OnLoggedInListener listener) {
        this.listener = listener;
    }

    @Override
    public LoginBuilders.LoginBuilder withAlert(String message, AlertDialogFragmentView.ClickListener clickListener) {
        return this;
    }

    @Override
    public LoginBuilders.LoginBuilder setLoginRequired(boolean loginRequired) {
        return this;
    }

    @Override
    public void login() {
        if (listener != null) {
            listener.onLoggedIn(LoginHelper.LoginType.MOOT_ID.isLogin(GlinkSdkHolder.getContext()));
        }
    }
}

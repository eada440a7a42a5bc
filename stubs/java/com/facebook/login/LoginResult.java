// Stand-in for the Facebook Android SDK (called members only).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken mToken;

    public LoginResult(AccessToken token) {
        mToken = token;
    }

    @Override
    public String toString() {
        return "LoginResult " + mToken;
    }
}

// Stand-in for the Naver OAuth login library: the callback of a login attempt.
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}

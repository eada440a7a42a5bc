// Stand-in for the Facebook Android SDK (called members only): this device has no Facebook account, so
// a login asked for is cancelled; a token a test set stays the current one until logOut.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager sInstance = new LoginManager();
    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        System.out.println("Facebook login " + permissions + ": no account on this device");
        if (mCallback != null) mCallback.onCancel();
    }

    public void logOut() {
        System.out.println("Facebook logOut");
        AccessToken.setCurrentAccessToken(null);
    }
}

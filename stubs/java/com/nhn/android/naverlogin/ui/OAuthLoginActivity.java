// Stand-in for the Naver OAuth login library's login screen: the account a test set signs in
// (else no one does); it reports the result to the login handler and closes.
package com.nhn.android.naverlogin.ui;

import android.app.Activity;
import android.os.Bundle;

import com.nhn.android.naverlogin.OAuthLogin;

public class OAuthLoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean success = OAuthLogin.getInstance().signIn();
        if (OAuthLogin.mOAuthLoginHandler != null) {
            OAuthLogin.mOAuthLoginHandler.run(success);
        }
        finish();
    }
}

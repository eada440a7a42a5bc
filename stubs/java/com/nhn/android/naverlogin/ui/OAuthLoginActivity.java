// Stand-in for the Naver OAuth login library's login screen: with no sign-in service it reports a
// login that did not happen and closes.
package com.nhn.android.naverlogin.ui;

import android.app.Activity;
import android.os.Bundle;

import com.nhn.android.naverlogin.OAuthLogin;

public class OAuthLoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (OAuthLogin.mOAuthLoginHandler != null) {
            OAuthLogin.mOAuthLoginHandler.run(false);
        }
        finish();
    }
}

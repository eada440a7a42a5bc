// Stand-in for the Naver OAuth login library's login screen: the account a test set signs in at
// once and the screen closes; else no one signs in, and the screen stays until the user leaves it
// (back). It reports the result to the login handler.
package com.nhn.android.naverlogin.ui;

import android.app.Activity;
import android.os.Bundle;

import com.nhn.android.naverlogin.OAuthLogin;

public class OAuthLoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (OAuthLogin.getInstance().signIn()) {
            report(true);
        }
    }

    @Override
    public void onBackPressed() {
        report(false);
    }

    private void report(boolean success) {
        if (OAuthLogin.mOAuthLoginHandler != null) {
            OAuthLogin.mOAuthLoginHandler.run(success);
        }
        finish();
    }
}

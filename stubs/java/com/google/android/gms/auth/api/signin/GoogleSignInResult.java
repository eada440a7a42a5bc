// Stand-in for Google Play services sign-in (called members only).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount mAccount;
    private final String mStatus;

    public GoogleSignInResult(GoogleSignInAccount account, String status) {
        mAccount = account;
        mStatus = status;
    }

    public String getStatus() {
        return mStatus;
    }

    /**
     * Judges by account presence; the real class checks its Status.
     */
    public boolean isSuccess() {
        return mAccount != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return mAccount;
    }
}

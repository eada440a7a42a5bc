// Stand-in for Google Play services sign-in (called members only).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);
    public final String idTokenClient;

    private GoogleSignInOptions(String idTokenClient) {
        this.idTokenClient = idTokenClient;
    }

    public static class Builder {
        private String mClient;

        public Builder(GoogleSignInOptions options) {
            mClient = options.idTokenClient;
        }

        /**
         * Records nothing here; the real builder adds the email scope.
         */
        public Builder requestEmail() {
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            mClient = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mClient);
        }
    }
}

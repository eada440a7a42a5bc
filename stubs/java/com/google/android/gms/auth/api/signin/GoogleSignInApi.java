// Stand-in for Google Play services sign-in (called members only): this device has no Google account, so every sign-in
// answers SIGN_IN_REQUIRED; the sign-in screen's intent starts nothing here.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

public class GoogleSignInApi {
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<>(new GoogleSignInResult(null, "SIGN_IN_REQUIRED"));
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(null, "SIGN_IN_REQUIRED");
    }

    public void signOut(GoogleApiClient client) {
        System.out.println("Google signOut");
    }
}

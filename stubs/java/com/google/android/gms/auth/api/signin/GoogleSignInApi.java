// Stand-in for Google Play services sign-in (called members only): this device has no Google account, so every sign-in
// answers SIGN_IN_REQUIRED, unless a test signs an account in; the sign-in screen's intent starts nothing here, and
// its result is the device's signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

public class GoogleSignInApi {
    /** The device's signed-in account: none, unless a test sets one. */
    public static GoogleSignInAccount signedIn;

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<>(new GoogleSignInResult(signedIn, signedIn == null ? "SIGN_IN_REQUIRED" : "SUCCESS"));
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return silentSignIn(null).get();
    }

    public void signOut(GoogleApiClient client) {
        System.out.println("Google signOut");
    }
}

package com.hy.mid;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.hy.sdk.GoogleLoginActivity;

/** Google sign-out through the client GoogleLoginActivity connected; true when one was signed out. */
public class GoogleLogin {
	public static boolean googleLogout() {
		GoogleApiClient client = GoogleLoginActivity.mGoogleApiClient;
		if (client == null || !client.isConnected()) {
			return false;
		}
		Auth.GoogleSignInApi.signOut(client);
		return true;
	}
}

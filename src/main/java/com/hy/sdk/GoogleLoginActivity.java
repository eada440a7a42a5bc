/*
 * Signs a user in with Google and sends the account id and ID token to HYHttp.googleLogin, then
 * closes. onCreate builds options that request email and an ID token for the HY_GPCLIENTID client,
 * connects the client, and opens the sign-in screen under request code 9001. onStart also tries a
 * silent sign-in. A cached result is handled at once, just like the screen's result in
 * onActivityResult.
 */
package com.hy.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.hy.mid.MidLog;
import com.hy.mid.MidStatistics;
import com.hy.mid.MidUtils;

public class GoogleLoginActivity extends Activity implements GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Static and public, so it outlives the activity; each onCreate replaces it.
	 */
	public static GoogleApiClient mGoogleApiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);

	  String clientId = MidUtils.getConfig(this, "HY_GPCLIENTID");

	  MidLog.dumpD("clientId: " + clientId);

	  GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
			  .requestEmail()
			  .requestIdToken(clientId)
			  .build();

	  mGoogleApiClient = new GoogleApiClient.Builder(this)
			  .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
			  .build();
	  mGoogleApiClient.connect();

    // Runs before onStart, so the silent attempt below happens while the sign-in screen is already
    // being launched.
    startSignIn();
  }
	
	@Override
  public void onStart() {
	  super.onStart();

	  OptionalPendingResult<GoogleSignInResult> pendingResult = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
	  // A result not ready at once gets an empty callback and is dropped, leaving onActivityResult
	  // to deliver the outcome.
	  if (pendingResult.isDone()) {
		  MidLog.dumpD("Got cached sign-in");
		  GoogleSignInResult result = pendingResult.get();
		  handleSignInResult(result);
	  } else {
		  pendingResult.setResultCallback(new ResultCallback<GoogleSignInResult>() {
			  @Override
			  public void onResult(GoogleSignInResult googleSignInResult) {}
		  });
	  }
  }
	
	@Override
    protected void onResume() {
        super.onResume();
    }
	
	@Override
  public void onActivityResult(int requestCode, int responseCode, Intent data) {
	  super.onActivityResult(requestCode, responseCode, data);
	  // Matches the code used in startSignIn; other request codes are ignored.
	  if (requestCode == 9001) {
		  GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
		  handleSignInResult(result);
		}
  }
	
	private void handleSignInResult(GoogleSignInResult result) {
    // the cached result at a restart and the sign-in screen's result both come here: one login
    if (isFinishing()) {
      return;
    }
    // A null or failed result skips the login call but still closes the activity.
    if(result != null) {
    	MidLog.dumpD("handleSignInResult: " + result.getStatus());
    	if(result.isSuccess()) {
    		GoogleSignInAccount account = result.getSignInAccount();
        MidLog.dumpD("google email:" + account.getEmail());
        // The email is recorded with a "gg_" prefix before the backend login is sent.
        MidStatistics.loginEnd(getApplicationContext(), "gg_" + account.getEmail());
        HYHttp.getInstance().googleLogin(account.getId(), account.getIdToken());
    	}
    }
    finish();
	}

  private void startSignIn() {
	  Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
	  startActivityForResult(signInIntent, 9001);
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    MidLog.dumpD("onConnectionFailed: " + connectionResult.getErrorMessage());
  }
  
  @Override
  protected void onStop() {
      super.onStop();
  }
}

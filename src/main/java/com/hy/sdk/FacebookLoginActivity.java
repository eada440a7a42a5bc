/*
 * Obtains a Facebook access token and passes it to HYHttp.facebookLogin, then closes. A current
 * token is used at once. Otherwise LoginManager asks for read permissions, and the result comes
 * back through onActivityResult and callbackManager to the registered callback. A Graph "me"
 * request runs alongside to fetch the email for MidStatistics.
 */
package com.hy.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.hy.mid.MidLog;
import com.hy.mid.MidStatistics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class FacebookLoginActivity extends Activity {
  private CallbackManager callbackManager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	  callbackManager = CallbackManager.Factory.create();
	  // Registered before the login is started, so the login result always has a callback to
	  // reach.
	  LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {
        MidLog.dumpD(loginResult.toString());
        if (loginResult != null) {
          // Takes the current token rather than the one inside loginResult; cancel, error or no
          // token all just close the activity.
          AccessToken token = AccessToken.getCurrentAccessToken();
          if (token != null) {
              loginWithToken(token);
          }
        }
        finish();
      }

      @Override
      public void onCancel() {
        finish();
      }

      @Override
      public void onError(FacebookException e) {
        finish();
      }
    });

    final AccessToken token = AccessToken.getCurrentAccessToken();
    if (token != null) {
    	loginWithToken(token);
    } else {
	    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Without this forwarding the registered FacebookCallback never fires.
    callbackManager.onActivityResult(requestCode, resultCode, data);
  }

  final void loginWithToken(AccessToken token) {
    MidLog.dumpD("token: " + token);

    GraphRequest graphRequest = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
      @Override
      public void onCompleted(JSONObject object, GraphResponse response) {
        // Email is present only if the user granted it; it is recorded with an "fb_" prefix.
        if(object != null && object.has("email")) {
          try {
            final String email = object.getString("email");
            MidLog.dumpD("facebook email: " + email);
            MidStatistics.loginEnd(getApplicationContext(), "fb_" + email);
          } catch(JSONException e) {
        	  e.printStackTrace();
          }
        }
      }
    });
    Bundle parameters = new Bundle();
    // Limits the Graph response to the email field.
    parameters.putString("fields", "email");
    graphRequest.setParameters(parameters);
    graphRequest.executeAsync();
    
    // Sent straight away, without waiting for the Graph request, so the login does not depend on
    // the email lookup.
    HYHttp.getInstance().facebookLogin(token.getToken());
    
    finish();
  }
}

/*
 * Runs the lounge login and reports its outcome to the listener handed to the constructor. login()
 * reads the stored token's state and takes one of three paths. An up-to-date token succeeds at
 * once. An out-of-date token is refreshed. Any other state goes to startLogin(), which may show
 * the configured alert and then a sign-in dialog. That dialog posts the ID and password as JSON,
 * keeps the returned session cookie for the lounge API and then requests the lounge token. Every
 * path ends in notifyResult(), which clears cached requests on success, calls the listener and
 * posts a login event.
 */
package com.naver.plug.moot.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Window;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.login.LoginBuilders;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.util.EventBus;
import com.naver.plug.cafe.util.json.GsonProvider;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootApiClient;
import com.naver.plug.ui.dialog.AlertDialogFragmentView;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The lounge login: a valid stored token is used as it is, an out-of-date one is refreshed;
 * otherwise (when login is required) the alert where one is asked for, then the sign-in form of the
 * lounge's account service, whose session gives the lounge token. The listener hears the result.
 */
public class MootLoginBuilder extends LoginBuilders.BaseLoginBuilder {

    public MootLoginBuilder(Glink.OnLoggedInListener listener) {
        super(listener);
    }

    @Override
    public void login() {
        // Runs before the token state is read, since getTokenState() returns NEED_INIT until the
        // login manager has been initialized and the context is set.
        LoginHelper.LoginType.MOOT_ID.init(GlinkSdkHolder.getContext());
        // OK reports success with no request; NEED_REFRESH_TOKEN asks for a new token; NEED_INIT
        // and NEED_LOGIN both fall to the default branch.
        switch (MootLoginManager.getTokenState()) {
            case OK:
                notifyResult(true);
                break;
            case NEED_REFRESH_TOKEN:
                // A null activity marks the refresh path, so a failed refresh falls back to a full
                // sign-in instead of ending the login.
                MootLoginManager.refresh(tokenListener(null));
                break;
            default:
                startLogin();
        }
    }

    private void startLogin() {
        Activity activity = GlinkSdkHolder.getCurrentActivity();
        // When login is not required, or no activity is showing, the result is a failure and no UI
        // appears.
        if (!loginRequired || activity == null) {
            notifyResult(false);
        } else if (alertMessage == null || alertMessage.isEmpty()) {
            showSignIn(activity);
        } else {
            AlertDialogFragmentView.builder(activity, alertMessage)
                    .setClickListener(new AlertDialogFragmentView.ClickListener(alertDialogListener) {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showSignIn(activity);
                        }
                    }).show();
        }
    }

    /** The sign-in form: a wrong ID or password shows the service's message and the form stays. */
    private void showSignIn(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(32, 32, 32, 32);
        TextView message = new TextView(activity);
        message.setText(R.string.need_login);
        final EditText id = new EditText(activity);
        id.setHint("ID");
        final EditText password = new EditText(activity);
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button login = new Button(activity);
        login.setText(R.string.profile_login);
        form.addView(message);
        form.addView(id);
        form.addView(password);
        form.addView(login);
        dialog.setContentView(form);
        // Dismissing the form with back or outside touch ends the login as a failure.
        dialog.setOnCancelListener(d -> notifyResult(false));
        // The fields are read at click time, and each click sends a new request while the dialog
        // stays open.
        login.setOnClickListener(v -> signIn(activity, dialog, id.getText().toString(), password.getText().toString()));
        dialog.show();
    }

    private void signIn(final Activity activity, final Dialog dialog, String id, String password) {
        Map<String, String> credentials = new HashMap<>();
        credentials.put("id", id);
        credentials.put("password", password);
        // The body is a JSON object with the keys id and password, encoded as UTF-8.
        final byte[] body = GsonProvider.getGson().toJson(credentials).getBytes(StandardCharsets.UTF_8);
        // Trailing slashes are stripped before the path is added, so both "base/" and "base//"
        // become "base/signin".
        final String url = GlinkSdkHolder.getSettings().mootLoginUrl.replaceAll("/+$", "") + "/signin";
        // The request is sent with caching turned off, so every sign-in reaches the service.
        MootApiClient.add(new StringRequest(Request.Method.POST, url, answer -> {
            // The dialog closes only on success; afterwards the token request reports through a
            // listener that holds the activity.
            dialog.dismiss();
            MootLoginManager.requestToken(tokenListener(activity));
        }, error -> {
            // With no network response the generic network error text is shown; otherwise the
            // response body is parsed as a PlugError and its message is shown.
            NetworkResponse response = error.networkResponse;
            PlugError plugError = response == null ? null
                    : GsonProvider.getGson().fromJson(new String(response.data, StandardCharsets.UTF_8), PlugError.class);
            Toast.makeText(activity, plugError != null ? plugError.errorMessage : activity.getString(R.string.network_error), Toast.LENGTH_LONG).show();
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The service's session travels to the lounge API as a cookie.
                String session = response.headers.get("Set-Cookie");
                if (session != null) {
                    CookieManager.getInstance().setCookie(GlinkSdkHolder.getSettings().mootApiUrl, session);
                }
                // The response is built with a null cache entry, which matches the request's
                // disabled caching.
                return Response.success(new String(response.data, StandardCharsets.UTF_8), null);
            }
        }.setShouldCache(false));
    }

    private MootLoginManager.TokenListener tokenListener(final Activity activity) {
        return new MootLoginManager.TokenListener() {
            @Override
            public void onToken() {
                notifyResult(true);
            }

            @Override
            public void onError(PlugError error) {
                // activity is non-null only after a sign-in, so a token error shows its message
                // and fails the login. Otherwise the refresh failed and a new sign-in is started.
                if (activity != null) {
                    Toast.makeText(activity, error.errorMessage, Toast.LENGTH_LONG).show();
                    notifyResult(false);
                } else {
                    startLogin();
                }
            }
        };
    }

    /** A login drops what was loaded for no one before the listener loads again. */
    private void notifyResult(boolean success) {
        // Cached requests are reset before the listener runs, so anything the listener loads goes
        // out under the new session.
        if (success) {
            CafeRequests.reset();
        }
        if (loginListener != null) {
            loginListener.onLoggedIn(success);
        }
        // The login event is posted only on success and only after the listener has run.
        if (success) {
            EventBus.post(new LoginHelper.LoginStatusEvent(true));
        }
    }
}

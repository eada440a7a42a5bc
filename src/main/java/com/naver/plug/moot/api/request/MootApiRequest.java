/*
 * Adapts one lounge call to Volley. getHeaders and getBody shape what goes out.
 * parseNetworkResponse turns the body into T through the SDK's Gson on a network thread, and
 * deliverResponse passes it to the success listener. Volley errors, including parse failures
 * raised here, reach the MootErrorListener converted by toPlugError. That conversion prefers the
 * server's JSON error and falls back to the status or a network code.
 */
package com.naver.plug.moot.api.request;

import android.webkit.CookieManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.plug.cafe.util.json.GsonProvider;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestHelper;
import com.naver.plug.moot.login.MootLoginInfo;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One lounge API call on Volley: a JSON body (or none), the session's token, and the answer read
 * into its type through the SDK's Gson. An HTTP error's body is the server's PlugError.
 */
public class MootApiRequest<T> extends Request<T> {
    private final String body;
    private final Class<T> type;
    private final Response.Listener<T> listener;

    MootApiRequest(int method, String url, String body, Class<T> type, Response.Listener<T> listener, final MootErrorListener errorListener) {
        // Volley's error listener is wrapped so callers only ever see a PlugError; a null
        // MootErrorListener drops failures.
        super(method, url, error -> {
            if (errorListener != null) {
                errorListener.onError(toPlugError(error));
            }
        });
        this.body = body;
        this.type = type;
        this.listener = listener;
        // Caching is off for this request too, matching the queue's NoCache.
        setShouldCache(false);
    }

    static PlugError toPlugError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        // Only a non-empty body is tried as the server's error JSON.
        if (response != null && response.data != null && response.data.length > 0) {
            try {
                PlugError plugError = GsonProvider.getGson().fromJson(new String(response.data, StandardCharsets.UTF_8), PlugError.class);
                // A parsed object counts only when it has a message: a body such as {"foo":1}
                // gives a PlugError with both fields null and falls through.
                if (plugError != null && plugError.errorMessage != null) {
                    return plugError;
                }
            } catch (RuntimeException ignored) {
                // not the server's error answer: reported by its status below
            }
        }
        // With a response, the code is the HTTP status and the message is the VolleyError's text.
        // Without one, as on a timeout, no connection, or a ParseError from parseNetworkResponse,
        // the code is PlugError.NETWORK.
        return response != null ? new PlugError(String.valueOf(response.statusCode), String.valueOf(error))
                : new PlugError(PlugError.NETWORK, String.valueOf(error));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", RequestHelper.getSystemLangCode());
        // The lounge account service's sign-in session, which /auth/token exchanges for a token.
        String session = CookieManager.getInstance().getCookie(getUrl());
        // The Cookie header is added only when the WebView cookie store holds cookies for this
        // URL.
        if (session != null) {
            headers.put("Cookie", session);
        }
        // Headers are built when Volley sends the request, so the token current at that moment is
        // used, not the one at queue time.
        if (MootLoginInfo.isLoggedIn()) {
            headers.put("Authorization", "Bearer " + MootLoginInfo.getAccessToken());
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // GET and DELETE are built with a null body, so nothing is written for them.
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // An empty body is read as {}, so a call with no answer content still yields a T with
            // default fields.
            String json = response.data == null || response.data.length == 0 ? "{}" : new String(response.data, StandardCharsets.UTF_8);
            // The cache entry is null, so nothing is stored.
            return Response.success(GsonProvider.getGson().fromJson(json, type), null);
        } catch (RuntimeException e) {
            // A Gson failure becomes a ParseError, which reaches the error listener above as
            // PlugError.NETWORK because it carries no response.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // A null success listener ignores the result.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}

/*
 * Builds lounge API URLs and wraps each call in a MootApiRequest queued on one lazily created
 * Volley queue. Each verb helper passes on its listeners, so results arrive through Volley's
 * delivery, and returns the queued request.
 */
package com.naver.plug.moot.api.request;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.naver.glink.android.sdk.GlinkSdkHolder;

import java.util.Map;

/**
 * Sends lounge API calls on one Volley queue. Paths are joined to the lounge API's base URL from
 * the SDK settings (MootApiUrl); GET and DELETE carry params in the query, POST and PUT a JSON body.
 */
public class MootApiClient {
    /**
     * Created on the first add() and kept afterwards; guarded by add()'s class lock.
     */
    private static RequestQueue queue;

    public static <T> MootApiRequest<T> get(String path, Map<String, String> params, Class<T> type, Response.Listener<T> listener, MootErrorListener errorListener) {
        return add(new MootApiRequest<>(Request.Method.GET, url(path, params), null, type, listener, errorListener));
    }

    public static <T> MootApiRequest<T> delete(String path, Map<String, String> params, Class<T> type, Response.Listener<T> listener, MootErrorListener errorListener) {
        return add(new MootApiRequest<>(Request.Method.DELETE, url(path, params), null, type, listener, errorListener));
    }

    public static <T> MootApiRequest<T> post(String path, String body, Class<T> type, Response.Listener<T> listener, MootErrorListener errorListener) {
        return add(new MootApiRequest<>(Request.Method.POST, url(path, null), body, type, listener, errorListener));
    }

    public static <T> MootApiRequest<T> put(String path, String body, Class<T> type, Response.Listener<T> listener, MootErrorListener errorListener) {
        return add(new MootApiRequest<>(Request.Method.PUT, url(path, null), body, type, listener, errorListener));
    }

    static String url(String path, Map<String, String> params) {
        String base = GlinkSdkHolder.getSettings().mootApiUrl;
        if (TextUtils.isEmpty(base)) {
            // This is thrown in the caller of get/post/put/delete before anything is queued, so it
            // never reaches the error listener.
            throw new IllegalStateException("MootApiUrl is not set");
        }
        // Trailing slashes are cut from the base and the path is appended as is, so the path
        // should start with '/': a base ending "api/" and the path "/lounges" give "…api/lounges".
        Uri.Builder uri = Uri.parse(base.replaceAll("/+$", "") + path).buildUpon();
        // A null map adds nothing; Uri.Builder encodes each key and value for the query.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                uri.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return uri.build().toString();
    }

    /** Sends a request on the lounge's queue. */
    public static synchronized <T, R extends Request<T>> R add(R request) {
        if (queue == null) {
            // NoCache keeps no answers, and HurlStack sends over HttpURLConnection. The queue's
            // dispatcher threads are started once and not stopped in this class.
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        // Volley runs the request on its network threads and posts listener calls to the main
        // thread.
        queue.add(request);
        return request;
    }
}

/*
 * Runs one community API call. execute() captures the current generation and can fail at once when
 * offline. It can also show a progress dialog keyed by a random id, then runs call() on a shared
 * daemon pool. call() sends params as a query for GET or as a Gson JSON body otherwise, with
 * language and bearer headers, and reads the answer into the response type. Every outcome becomes
 * either a response or a PlugError, posted to the main thread; there the dialog is hidden and
 * deliver() calls the listener only if cancel() has not bumped the generation meanwhile.
 */
package com.naver.plug.core.api.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.widget.progress.ProgressDialogs;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.json.GsonProvider;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One call of the community API: JSON over HTTP, run on a worker thread, answered on the main
 * thread. A request may run again; cancel() drops the callbacks of every run started before it.
 */
public class Request<T extends Response> {
    private static final Logger LOG = Logger.getLogger("Request");
    /**
     * The cached pool makes threads on demand and reuses idle ones, so concurrent requests each
     * get a thread; daemon threads do not keep the process alive.
     */
    private static final ExecutorService WORKER = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "PlugRequest");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Results and progress-dialog hiding are posted through this main-looper handler.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String method;
    private final String path;
    private final Class<T> type;
    /**
     * LinkedHashMap keeps insertion order, so query parameters and JSON fields appear in the order
     * given to the constructor.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    private boolean showProgress;
    private boolean checkNetworkConnected;
    /**
     * Compared in deliver() against the value a run captured; volatile so that an increment from
     * another thread is seen by that check.
     */
    private volatile int generation;

    /** keyValues: name, value, name, value ... (GET: query, else a JSON body). */
    public Request(String method, String path, Class<T> type, Object... keyValues) {
        this.method = method;
        this.path = path;
        this.type = type;
        // Pairs are read two at a time: a trailing key without a value is dropped, and a
        // non-String key throws ClassCastException. E.g. ("page", 2, "size") gives only page=2.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
    }

    public Request<T> showProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    /** When set, an offline device fails at once with the "not connected" message. */
    public Request<T> checkNetworkConnected(boolean check) {
        this.checkNetworkConnected = check;
        return this;
    }

    public void cancel() {
        // Each run that captured an older value drops its result in deliver(); the HTTP call
        // itself still runs to its end.
        generation++;
    }

    public void execute(final Context context, final RequestListener<? super T> listener) {
        // Captured before any work, so a cancel() made after this point is detected when the
        // result arrives.
        final int run = generation;
        if (checkNetworkConnected && !isConnected(context)) {
            // This failure is delivered synchronously on the caller's thread before execute()
            // returns, not posted to the main handler.
            deliver(run, listener, null, new PlugError(PlugError.NETWORK, context.getString(R.string.internet_not_connected_error)));
            return;
        }
        // The random id pairs this show() with the hide() made after the call.
        final String progressId = showProgress ? UUID.randomUUID().toString() : null;
        if (progressId != null) {
            ProgressDialogs.show(progressId);
        }
        WORKER.execute(() -> {
            T response = null;
            PlugError error;
            try {
                response = call();
                // A body Gson reads as null, such as empty text, counts as a network error;
                // otherwise an error object inside a 200 answer makes the run fail.
                error = response == null ? new PlugError(PlugError.NETWORK, "empty answer") : response.getError();
            } catch (HttpError e) {
                // This covers an HTTP status of 400 or more, carrying the server's PlugError or
                // one built from the status.
                error = e.error;
            } catch (Exception e) {
                LOG.debug("%s %s failed: %s", method, path, e);
                // Any other failure, I/O or parse, is logged and reported with the generic network
                // message.
                error = new PlugError(PlugError.NETWORK, context.getString(R.string.network_error));
            }
            // A response is passed on only when there is no error, so onSuccess never sees a
            // response whose error field is set.
            final T result = error == null ? response : null;
            final PlugError failure = error;
            // The dialog is hidden even for a cancelled run, since deliver() suppresses only the
            // listener.
            MAIN.post(() -> {
                if (progressId != null) {
                    ProgressDialogs.hide(progressId);
                }
                deliver(run, listener, result, failure);
            });
        });
    }

    private void deliver(int run, RequestListener<? super T> listener, T response, PlugError error) {
        // A stale run, or one with a null listener, is dropped silently, onFinally included.
        if (run != generation || listener == null) {
            return;
        }
        if (error == null) {
            listener.onSuccess(response);
        } else {
            listener.onFailure(error);
        }
        // onFinally always follows the first callback, with the response null on failure and the
        // error null on success.
        listener.onFinally(response, error);
    }

    private T call() throws IOException {
        // RequestHelper.url throws IllegalStateException when the base URL is unset; execute()
        // catches it as a network error.
        Uri.Builder uri = Uri.parse(RequestHelper.url(path)).buildUpon();
        boolean get = "GET".equals(method);
        if (get) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // Every value becomes text through String.valueOf, so a null value is sent as the
                // string "null".
                uri.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
        try {
            connection.setRequestMethod(method);
            // Allows 10 s to connect and 10 s per read; a timeout throws an IOException, which is
            // reported as a network error.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Accept-Language", RequestHelper.getSystemLangCode());
            String token = LoginHelper.currentLoginType().getAccessToken();
            // The bearer header is added only when the current login type holds a non-empty token.
            if (!TextUtils.isEmpty(token)) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (!get) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    // Params are written as one JSON object, e.g. ("title", "hi", "n", 1) gives
                    // {"title":"hi","n":1}; Gson leaves out null values by default.
                    out.write(GsonProvider.getGson().toJson(params).getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // A status below 400 reads the normal stream, anything else the error stream, which
            // may be null and then reads as empty.
            String body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (code >= 400) {
                // An empty error body falls back to the status and reason phrase, e.g. "404: Not
                // Found". A body that is not JSON throws from Gson and ends as the generic network
                // error instead.
                PlugError error = body.isEmpty() ? null : GsonProvider.getGson().fromJson(body, PlugError.class);
                throw new HttpError(error != null ? error : new PlugError(String.valueOf(code), connection.getResponseMessage()));
            }
            return GsonProvider.getGson().fromJson(body, type);
        } finally {
            // Releases the connection on every path, HttpError included.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // A missing stream, e.g. an error answer with no body, reads as an empty string.
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks and decodes the whole body as UTF-8 only at the end, so
            // multi-byte characters split across chunks stay intact.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing connectivity service or no active network counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * Extends IOException so it passes call()'s throws clause, and execute() catches it apart from
     * other I/O failures; its message is the server's error text.
     */
    private static class HttpError extends IOException {
        final PlugError error;

        HttpError(PlugError error) {
            super(error.errorMessage);
            this.error = error;
        }
    }
}

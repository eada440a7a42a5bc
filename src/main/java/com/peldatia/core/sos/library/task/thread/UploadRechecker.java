/*
 * Re-sends a single request on its own thread, marked as a retry. It repeats until a call
 * succeeds, three calls have been made, or a call throws. The outcome is kept in requestResult:
 * the successful result, the last failed result, or null after an exception.
 */
package com.peldatia.core.sos.library.task.thread;

import android.util.Log;

import com.peldatia.core.sos.library.helper.CommonHelper;
import com.peldatia.core.sos.library.model.request.Request;
import com.peldatia.core.sos.library.model.request.RequestResult;

public class UploadRechecker extends Thread {
    private final static String TAG = UploadRechecker.class.getSimpleName();

    private static final int MAX_RETRY_COUNT = 3;

    private Request request;
    private RequestResult requestResult;

    public RequestResult getRequestResult() {
        return requestResult;
    }

    public UploadRechecker(Request request) {
        this.request = request;
        // Until run finishes, getRequestResult returns null or an intermediate result.
        requestResult = null;
    }

    @Override
    public void run() {
        int retryCount = 0;

        try {
            while (retryCount < MAX_RETRY_COUNT) {
                Log.w(TAG, getSimpleInfo() + "{RetryCount:" + retryCount + "}|STARTED| Request = " + (request == null ? request : request.toString()));
                try {
                    // A null request makes this line throw, and the catch below turns that into a
                    // null result.
                    request.setRetryRequest(true);
                    requestResult = request.call();

                    if (requestResult.isSucceed()) {
                        break;
                    } else {
                        // Retry After
                        long retryAfter = CommonHelper.getRetryIntervalTimeMillis(retryCount);
                        Log.w(TAG, getSimpleInfo() + " Attempt Retry After " + retryAfter + "(ms)" + " : RetryCount/MaxRetryCount(" + retryCount + "/" + MAX_RETRY_COUNT + ")");
                        // The pause also follows the third failed call. If every call fails, the
                        // thread sleeps three times, for retryCount 0, 1 and 2, before it ends.
                        Thread.sleep(retryAfter);
                    }
                    // Only a failed call reaches this increment, because a success breaks out
                    // first.
                    retryCount++;

                } catch (Exception e) {
                    Log.e(TAG, getSimpleInfo() + "|ERROR| Exception = " + CommonHelper.getStackTrace(e));
                    requestResult = null;
                    // An exception ends the rechecking without further retries
                    break;
                }
            }
        } finally {
            Log.w(TAG, getSimpleInfo() + "|COMPLETED| RequestResult = " + (requestResult == null ? requestResult : requestResult.toString()));
        }
    }

    private String getSimpleInfo() {
        return "[--- " + UploadRechecker.class.getSimpleName() + " ---]";
    }
}

// Stand-in for Google Play services sign-in (called members only): a result that is already there.
package com.google.android.gms.common.api;

public class OptionalPendingResult<R> {
    private final R mResult;

    public OptionalPendingResult(R result) {
        mResult = result;
    }

    public boolean isDone() {
        return true;
    }

    public R get() {
        return mResult;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(mResult);
    }
}

/*
 * Accepts a session answer only when it carries a non-empty key, and checkCode throws otherwise.
 * It gives no Result, because a session only names the chunks and status queries.
 */
package com.peldatia.core.sos.library.model.response;

import android.text.TextUtils;

import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.model.Result;

/**
 * The answer that opens a video session.
 */
public class VideoSessionResponse extends ResponseBody<Session> {
    @Override
    public VideoSessionResponse checkCode(RequestType requestType) throws Exception {
        if (!isSucceed()) {
            throw new IllegalStateException("No Video Session Key : " + this);
        }
        return this;
    }

    @Override
    public boolean isSucceed() {
        // A null object, a null key and an empty key all count as failure.
        return object != null && !TextUtils.isEmpty(object.getKey());
    }

    @Override
    public Result convertToResult() {
        return null;
    }
}

/*
 * Checks a status query answer: only FAIL makes checkCode throw. WAITING, UPLOADING and PROCESSING
 * pass checkCode while isSucceed stays false until DONE.
 */
package com.peldatia.core.sos.library.model.response;

import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.model.Result;

/**
 * The answer to a video status query. A failed video is an error.
 */
public class VideoValidateResponse extends ResponseBody<VideoStatus> {
    @Override
    public VideoValidateResponse checkCode(RequestType requestType) throws Exception {
        // Expects a non-null object; both checks read its status directly.
        if (object.status == VideoStatus.STATUS.FAIL) {
            throw new IllegalStateException("Video Failed : " + object.error);
        }
        return this;
    }

    @Override
    public boolean isSucceed() {
        return object.status == VideoStatus.STATUS.DONE;
    }

    @Override
    public Result convertToResult() {
        // A status answer carries no length, so it is -1; complete follows isSucceed, so any
        // status but DONE gives an incomplete Result.
        return new Result(object.videoId, object.path, -1, isSucceed());
    }
}

package com.peldatia.core.sos.library.model.response;

import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.model.Result;

/**
 * The answer to one video chunk; isSucceed tells whether the server stored it.
 */
public class VideoChunkResponse extends ResponseBody<ChunkResponse> {
    @Override
    public VideoChunkResponse checkCode(RequestType requestType) {
        return this;
    }

    @Override
    public boolean isSucceed() {
        return object != null && object.success;
    }

    @Override
    public Result convertToResult() {
        return null;
    }
}

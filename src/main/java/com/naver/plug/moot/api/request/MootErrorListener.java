package com.naver.plug.moot.api.request;

import com.naver.plug.core.api.PlugError;

/** Failure of a lounge API call: the server's error (code and message) or a local one. */
public interface MootErrorListener {
    void onError(PlugError error);
}

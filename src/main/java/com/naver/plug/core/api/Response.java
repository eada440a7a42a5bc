package com.naver.plug.core.api;

import com.naver.plug.core.model.PlugBase;

/** Base of every JSON answer of the community API. An error inside a 200 answer is kept in error. */
public class Response extends PlugBase {
    PlugError error;

    public PlugError getError() {
        return error;
    }
}

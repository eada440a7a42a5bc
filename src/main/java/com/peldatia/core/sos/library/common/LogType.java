package com.peldatia.core.sos.library.common;

/**
 * Kinds of logs sent to the server, each with the request that carries it.
 */
public enum LogType {
    ERROR("error", RequestType.ERROR_LOG_DISPATCH);

    private final String name;
    private final RequestType requestType;

    LogType(String name, RequestType requestType) {
        this.name = name;
        this.requestType = requestType;
    }

    public String getName() {
        return name;
    }

    public RequestType getRequestType() {
        return requestType;
    }
}

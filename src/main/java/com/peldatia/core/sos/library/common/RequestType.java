package com.peldatia.core.sos.library.common;

import com.peldatia.core.sos.library.helper.HttpRequester;

/**
 * The requests the library makes: HTTP method, protocol and URI pattern (filled with the file
 * type, log type or video API version). The port is a setting: the system property
 * "sos.server.port"; unset, the protocol's default port is used.
 */
public enum RequestType {
    GEOIPLOCATION_UPDATE("GET", "/sos/geoip"),
    CHUNK_UPLOAD_PREPARATION("POST", "/sos/%s/prepare"),
    NORMAL_UPLOAD("POST", "/sos/%s/upload"),
    CHUNK_UPLOAD("POST", "/sos/%s/chunk"),
    ERROR_LOG_DISPATCH("POST", "/sos/log/%s"),
    VIDEO_SESSION("POST", "/sos/video/%s/session"),
    VIDEO_UPLOAD("POST", "/sos/video/%s/chunk"),
    VIDEO_VALIDATE("POST", "/sos/video/graphql");

    public static final String PORT_PROPERTY = "sos.server.port";

    private final String httpMethod;
    private final String uri;

    RequestType(String httpMethod, String uri) {
        this.httpMethod = httpMethod;
        this.uri = uri;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public String getUri() {
        return uri;
    }

    public String getProtocol() {
        return HttpRequester.PROTOCOL;
    }

    /** The configured port, or -1 for the protocol's default. */
    public int getPort() {
        return Integer.getInteger(PORT_PROPERTY, -1);
    }
}

/*
 * Maps each body kind to its MIME string. Some constants share a value (two give
 * multipart/form-data and two give application/json), so compare constants, not getValue strings,
 * when the kind matters.
 */
package com.peldatia.core.sos.library.common;

/**
 * Content types of request bodies and multipart parts.
 */
public enum HttpContentType {
    APPLICATION_X_WWW_FORM_URLENCODED("application/x-www-form-urlencoded"),
    MULTIPART_FORM_DATA("multipart/form-data"),
    APPLICATION_JSON_TYPE("application/json"),
    VIDEO_MULTIPART_FORM_DATA("multipart/form-data"),
    GRAPH_QL_QUERY("application/json"),
    TEXT_PLAIN_TYPE("text/plain"),
    APPLICATION_OCTET_STREAM_TYPE("application/octet-stream");

    private final String value;

    HttpContentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

/*
 * Header names written by the library; getValue returns the exact spelling placed on the wire.
 */
package com.peldatia.core.sos.library.common;

/**
 * HTTP header names the library writes.
 */
public enum HttpField {
    CONNECTION("Connection"),
    CONTENT_TYPE("Content-Type"),
    CONTENT_LENGTH("Content-Length"),
    CONTENT_DISPOSITION("Content-Disposition"),
    CONTENT_TRANSFER_ENCODING("Content-Transfer-Encoding");

    private final String value;

    HttpField(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

package com.peldatia.core.sos.library.common;

/**
 * The server has suspended the service or the upload: the request is not retried.
 */
public class SuspendedException extends Exception {
    public SuspendedException(String message) {
        super(message);
    }
}

package com.peldatia.core.sos.library.common;

/**
 * NORMAL sends a file in one request, CHUNK in ranges under a prepared id; AUTO chooses by size.
 */
public enum UploadType {
    AUTO,
    NORMAL,
    CHUNK
}

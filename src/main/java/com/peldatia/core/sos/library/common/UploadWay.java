package com.peldatia.core.sos.library.common;

/**
 * Whether the units of an upload go one after another or at once; AUTO chooses by upload type.
 */
public enum UploadWay {
    AUTO,
    SEQUENTIAL,
    PARALLEL
}

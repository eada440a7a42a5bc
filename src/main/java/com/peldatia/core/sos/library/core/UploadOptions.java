/*
 * Holds five settings that are fixed in the constructor and only read afterwards. The constructor
 * stores them as given with no range check, so a zero or negative value reaches whatever code
 * reads it.
 */
package com.peldatia.core.sos.library.core;

/**
 * Settings for one list upload in place of the library-wide ones.
 */
public class UploadOptions {
    private final int uploadTypeBaseSize;
    /**
     * The only long field, so the chunk size can exceed the int range that the buffer size is
     * limited to.
     */
    private final long chunkSize;
    private final int maxRetryCount;
    private final int bufferSize;
    private final int maxEncodeTime;

    public UploadOptions(int uploadTypeBaseSize, long chunkSize, int maxRetryCount, int bufferSize, int maxEncodeTime) {
        this.uploadTypeBaseSize = uploadTypeBaseSize;
        this.chunkSize = chunkSize;
        this.maxRetryCount = maxRetryCount;
        this.bufferSize = bufferSize;
        this.maxEncodeTime = maxEncodeTime;
    }

    public int getUploadTypeBaseSize() {
        return uploadTypeBaseSize;
    }

    public long getChunkSize() {
        return chunkSize;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int getMaxEncodeTime() {
        return maxEncodeTime;
    }
}

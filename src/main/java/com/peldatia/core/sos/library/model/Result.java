package com.peldatia.core.sos.library.model;

/**
 * What the server holds after an upload: its id, the path it is served at, the bytes it has
 * received and whether the file is complete.
 */
public class Result {
    private String id;
    private String url;
    private long length;
    private boolean complete;

    public Result(String id, String url, long length, boolean complete) {
        this.id = id;
        this.url = url;
        this.length = length;
        this.complete = complete;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public long getLength() {
        return length;
    }

    public boolean isComplete() {
        return complete;
    }

    @Override
    public String toString() {
        return Result.class.getSimpleName() + "{id=" + id + ", url=" + url + ", length=" + length + ", complete=" + complete + "}";
    }
}

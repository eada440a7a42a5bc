package com.peldatia.core.sos.library.model.response;

/**
 * A video upload session: its key names the chunks and the status queries.
 */
public class Session {
    private final String key;

    public Session(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "Session{key=" + key + "}";
    }
}

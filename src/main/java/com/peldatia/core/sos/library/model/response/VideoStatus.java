package com.peldatia.core.sos.library.model.response;

/**
 * A video's state on the server; when DONE, its id and the path it is served at.
 */
public class VideoStatus {
    public enum STATUS {
        WAITING, UPLOADING, PROCESSING, DONE, FAIL
    }

    final STATUS status;
    final String videoId;
    final String path;
    final String error;

    public VideoStatus(STATUS status, String videoId, String path, String error) {
        this.status = status;
        this.videoId = videoId;
        this.path = path;
        this.error = error;
    }

    public STATUS getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "VideoStatus{status=" + status + ", videoId=" + videoId + ", path=" + path + ", error=" + error + "}";
    }
}

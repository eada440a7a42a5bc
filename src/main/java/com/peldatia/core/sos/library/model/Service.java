package com.peldatia.core.sos.library.model;

/**
 * The service that uses the library: its code and version, and the user who uploads.
 */
public class Service {
    private String code;
    private String version;
    private String userId;

    public Service(String code, String version) {
        this.code = code;
        this.version = version;
    }

    public String getCode() {
        return code;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** The X-SOS-Service header value, for example "GAME/1.0". */
    public String getInfo() {
        return code + "/" + version;
    }

    @Override
    public String toString() {
        return Service.class.getSimpleName() + "{code=" + code + ", version=" + version + ", userId=" + userId + "}";
    }
}

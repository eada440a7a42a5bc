package com.peldatia.core.sos.library.common;

/**
 * Library versions, oldest first, so that compareTo orders them.
 */
public enum Version {
    V_1_1_0(110, "1.1.0");

    private final int code;
    private final String name;

    Version(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String convertToString() {
        return name;
    }

    /** The version written as by convertToString, or null when there is none. */
    public static Version fromString(String name) {
        for (Version version : values()) {
            if (version.name.equals(name)) {
                return version;
            }
        }
        return null;
    }
}

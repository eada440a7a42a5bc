package com.peldatia.core.sos.library.common;

/**
 * Kind of an uploaded file; its name is part of the upload URIs.
 */
public enum FileType {
    FILE("file"),
    IMAGE("image"),
    VIDEO("video");

    private final String name;

    FileType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

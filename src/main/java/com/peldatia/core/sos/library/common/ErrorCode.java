/*
 * A fixed catalogue of library errors, each pairing a numeric code with readable text. The codes
 * fall into groups: 1xxx for bad initialization arguments, 2xxx for unmet preconditions of a call,
 * and 3xxx for failures while building an upload.
 */
package com.peldatia.core.sos.library.common;

/**
 * Errors the library reports to its caller: a code and a description each. The message handed to
 * callers in exceptions joins both.
 */
public enum ErrorCode {
    INCORRECT_CONTEXT(1001, "Incorrect Context. Context Must Not Be Null."),
    INCORRECT_ENVIRONMENT(1002, "Incorrect Environment. Environment Must Not Be Null."),
    INCORRECT_CACHE_ROOT_DIRECTORY(1003, "Incorrect Cache Root Directory. Directory Must Not Be Null."),
    INCORRECT_SERVICE_CODE(1004, "Incorrect Service Code. Service Code Must Not Be Empty."),
    INCORRECT_SERVICE_VERSION(1005, "Incorrect Service Version. Service Version Must Not Be Empty."),
    INIT_REQUIRED(2001, "SOS Is Not Initialized. Call SOS.initialize() First."),
    NETWORK_CONNECTION_REQUIRED(2002, "Network Connection Is Required."),
    SERVICE_USER_ID_REQUIRED(2003, "Service User Id Is Required. Call SOS.setServiceUserId() First."),
    INCORRECT_CHUNK_SIZE(2004, "Incorrect Chunk Size. Chunk Size Must Be Greater Than 0."),
    FILE_NOT_EXIST(2005, "File Does Not Exist."),
    INCORRECT_LIST(2006, "Incorrect List. List Must Not Be Null Or Empty."),
    INVALID_META_DATA(2007, "Invalid Meta Data. It Belongs To Another Service Or User, Or It Is Uploaded Already."),
    PREPARATION_FAILURE(3001, "Upload Preparation Failed."),
    REQUEST_CREATION_FAILURE(3002, "Upload Request Creation Failed.");

    /**
     * Every constant has a different code, so a code alone identifies the error without comparing
     * text.
     */
    private final int code;
    private final String description;

    ErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Joins both parts, so for example INIT_REQUIRED gives "[SOS-2001] SOS Is Not Initialized.
     * Call SOS.initialize() First.".
     */
    public String getErrorCodeMessage() {
        return "[SOS-" + code + "] " + description;
    }
}

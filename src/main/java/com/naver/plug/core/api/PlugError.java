package com.naver.plug.core.api;

/** A failed request: the server's error (code and message) or a local one (network, parse). */
public class PlugError {
    public static final String NETWORK = "network";
    public static final String AGREE_TERMS = "agree_terms";

    public String errorCode;
    public String errorMessage;

    public PlugError() {
    }

    public PlugError(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public boolean isAgreeTermsError() {
        return AGREE_TERMS.equals(errorCode);
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }
}

/*
 * Keeps what one HTTP exchange returned: the status, the raw body text and the request body's
 * transfer info. Callers check the status here and parse the body text themselves.
 */
package com.peldatia.core.sos.library.model.response;

import com.peldatia.core.sos.library.model.FileDataTransferInfo;

import java.io.IOException;

/**
 * An HTTP answer: its status code, its body and what the request body transferred.
 */
public class Response {
    private final int responseCode;
    private final String rawResponseBody;
    private final FileDataTransferInfo fileDataTransferInfo;

    public Response(int responseCode, String rawResponseBody, FileDataTransferInfo fileDataTransferInfo) {
        this.responseCode = responseCode;
        this.rawResponseBody = rawResponseBody;
        this.fileDataTransferInfo = fileDataTransferInfo;
    }

    /** Throws unless the status is 2xx. */
    public void checkStatusCode() throws IOException {
        // For example, 200 and 204 pass, while 302 and 404 throw; the body text goes into the
        // message so the server's reason is kept.
        if (responseCode < 200 || responseCode > 299) {
            throw new IOException("HTTP Status " + responseCode + " : " + rawResponseBody);
        }
    }

    public String getRawResponseBody() {
        return rawResponseBody;
    }

    public FileDataTransferInfo getFileDataTransferInfo() {
        // Can be null; HttpJsonData and HttpGraphQlData report no transfer info.
        return fileDataTransferInfo;
    }

    @Override
    public String toString() {
        return Response.class.getSimpleName() + "{responseCode=" + responseCode + ", rawResponseBody=" + rawResponseBody
                + ", fileDataTransferInfo=" + fileDataTransferInfo + "}";
    }
}

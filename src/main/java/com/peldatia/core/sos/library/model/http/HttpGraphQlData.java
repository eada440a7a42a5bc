/*
 * Holds one GraphQL request's JSON text and writes it through HttpJsonData.writeBody, so it goes
 * out with the same content type header, charset and fixed length as a JSON map body.
 */
package com.peldatia.core.sos.library.model.http;

import com.peldatia.core.sos.library.common.HttpContentType;
import com.peldatia.core.sos.library.export.FileUploadListener;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;

import java.net.HttpURLConnection;

/**
 * Sends a GraphQL request, already written as its JSON text, as the body.
 */
public class HttpGraphQlData extends HttpData {
    /**
     * Starts empty, so a write before addParam sends a zero-length body.
     */
    private String query = "";

    public HttpGraphQlData(HttpContentType httpContentType) {
        super(httpContentType);
    }

    /**
     * Replaces any earlier text rather than appending to it, and returns this so calls can be
     * chained.
     */
    public HttpGraphQlData addParam(String query) {
        this.query = query;
        return this;
    }

    @Override
    public void write(HttpURLConnection httpURLConnection, boolean retry, FileUploadListener fileUploadListener) throws Exception {
        // The retry flag and listener are not used; the whole text is written again on each call.
        HttpJsonData.writeBody(httpURLConnection, httpContentType, query);
    }

    @Override
    public FileDataTransferInfo getFileDataTransferInfo() {
        return null;
    }
}

/*
 * Builds a request body from a parameter map and writes it when the connection is ready. The
 * static writeBody is shared with HttpGraphQlData, so both body kinds set the same headers the
 * same way.
 */
package com.peldatia.core.sos.library.model.http;

import com.peldatia.core.sos.library.common.HttpContentType;
import com.peldatia.core.sos.library.common.HttpField;
import com.peldatia.core.sos.library.export.FileUploadListener;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a map as one UTF-8 JSON object with a fixed length.
 */
public class HttpJsonData extends HttpData {
    /**
     * Defaults to an empty JSON object, so a write without addParam still sends valid JSON.
     */
    private String body = "{}";

    public HttpJsonData(HttpContentType httpContentType) {
        super(httpContentType);
    }

    public HttpJsonData addParam(Map<String, Object> paramMap) {
        // Serializes at once, not at write time, so later changes to the map are not sent; a
        // second call replaces the body.
        body = new JSONObject(paramMap).toString();
        return this;
    }

    @Override
    public void write(HttpURLConnection httpURLConnection, boolean retry, FileUploadListener fileUploadListener) throws Exception {
        writeBody(httpURLConnection, httpContentType, body);
    }

    /** Writes the text as the whole UTF-8 body with its content type and length. */
    static void writeBody(HttpURLConnection httpURLConnection, HttpContentType contentType, String body) throws Exception {
        // The length comes from the encoded bytes, not the string, because a non-ASCII character
        // takes more than one byte.
        byte[] bytes = body.getBytes(UTF_8);
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setRequestProperty(HttpField.CONTENT_TYPE.getValue(), contentType.getValue() + SEMICOLON_SPACE + CHARSET + "=" + UTF_8);
        // Must be set before getOutputStream; the body then streams without being buffered, and
        // writing a different number of bytes than declared makes the connection throw.
        httpURLConnection.setFixedLengthStreamingMode(bytes.length);
        // Closing the stream through try-with-resources finishes the body even when the write
        // throws.
        try (OutputStream os = httpURLConnection.getOutputStream()) {
            os.write(bytes);
        }
    }

    @Override
    public FileDataTransferInfo getFileDataTransferInfo() {
        return null;
    }
}

/*
 * Sends string parameters as a URL-encoded form body. write joins them with buildQueryString using
 * UTF-8, sets Content-Type with that charset and an exact Content-Length, and streams the text in
 * fixed-length mode. The body carries no file data, so getFileDataTransferInfo returns null and
 * the retry flag and listener go unused.
 */
package com.peldatia.core.sos.library.model.http;

import com.peldatia.core.sos.library.common.HttpContentType;
import com.peldatia.core.sos.library.common.HttpField;
import com.peldatia.core.sos.library.export.FileUploadListener;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpUrlEncodedFormData extends HttpData {

    private static final String CHARSET_NAME = "UTF-8";

    /**
     * Parameters in the order added; each becomes name=encodedValue in the body.
     */
    private List<NameValuePair> stringParams = new ArrayList<>();

    public HttpUrlEncodedFormData(HttpContentType httpContentType) {
        super(httpContentType);
    }

    public HttpUrlEncodedFormData addStringParam(NameValuePair stringNameValuePair) {
        stringParams.add(stringNameValuePair);
        return this;
    }

    @Override public FileDataTransferInfo getFileDataTransferInfo() {
        return null;
    }

    @Override public void write(HttpURLConnection httpURLConnection, boolean retry, FileUploadListener fileUploadListener) throws Exception {
        // UrlEncoded Form Data 생성
        String urlEncodedFormData = HttpData.buildQueryString(stringParams, CHARSET_NAME);

        // UrlEncoded Form Data 전송 길이 구하기
        long postContentLength = urlEncodedFormData.length();

        // 생성한 UrlEncoded Form Data 의 전송 설정
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setRequestProperty(HttpField.CONTENT_TYPE.getValue(), httpContentType.getValue() + HttpData.SEMICOLON_SPACE + CHARSET + "=" + CHARSET_NAME);
        // The string's char count is used as its byte count, which matches because writeBytes
        // sends one byte per char.
        httpURLConnection.setRequestProperty(HttpField.CONTENT_LENGTH.getValue(), String.valueOf(postContentLength));
        httpURLConnection.setFixedLengthStreamingMode((int)postContentLength);

        // UrlEncoded Form Data 전송
        DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());
        dos.writeBytes(urlEncodedFormData);
        dos.flush();
        // A failure while closing is ignored after the body has been flushed.
        if (dos != null) {
            try {
                dos.close();
            } catch (IOException ignored) {}
        }
    }

}

/*
 * Base type for request bodies that write themselves onto an HttpURLConnection. Each subclass
 * keeps the Content-Type chosen at construction and implements write, which sets headers and
 * streams the body. Each also implements getFileDataTransferInfo for any file bytes it sent.
 * Shared constants frame query strings and multipart bodies, and the static buildQueryString
 * helpers turn parameters into encoded query text.
 */
package com.peldatia.core.sos.library.model.http;

import com.peldatia.core.sos.library.common.HttpContentType;
import com.peldatia.core.sos.library.export.FileUploadListener;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Http 프로토콜로 서버에 요청할 요청 데이터를 가지고 있는 abstract class
 */
public abstract class HttpData {

    // Query String 관련 구분자
    public static final String QUESTION_MARK = "?";
    public static final String AMPERSAND     = "&";
    public static final String EQUALS        = "=";

    // 문자셋 이름
    public static final String UTF_8                = "UTF-8";
    public static final String ISO_8859_1           = "ISO-8859-1";

    // Multi Part 요청 형식의 field 값들
    public static final String CRLF                 = "\r\n";
    public static final String DELIMITER            = "--";
    public static final String MULTIPART_BOUNDARY   = "***SOS-HTTP-REQUEST***";
    public static final String COLON_SPACE          = ": ";
    public static final String SEMICOLON_SPACE      = "; ";
    public static final String CHARSET              = "charset";
    public static final String BOUNDARY             = "boundary";
    public static final String FORM_DATA            = "form-data";
    public static final String NAME                 = "name";
    public static final String FILENAME             = "filename";
    public static final String BINARY               = "binary";
    /**
     * Closing delimiter written after the last part: CRLF, two dashes, the boundary, two dashes
     * and CRLF, 30 chars in all, which the multipart body adds to its Content-Length.
     */
    public static final String TAIL                 = CRLF + DELIMITER + MULTIPART_BOUNDARY + DELIMITER + CRLF;

    protected HttpContentType httpContentType;

    protected HttpData(HttpContentType httpContentType) {
        this.httpContentType = httpContentType;
    }

    public HttpContentType getHttpContentType() {
        return httpContentType;
    }

    /**
     * A subclass may use the retry flag and listener to report upload progress; the multipart body
     * reports only when the flag is false.
     */
    public abstract void write(HttpURLConnection connection, boolean isRetry, FileUploadListener fileUploadListener) throws Exception;

    public abstract FileDataTransferInfo getFileDataTransferInfo();

    protected static String convertToDoubleQuotedValue(String value) {
        return "\"" + value + "\"";
    }

    /**
     * Only entries whose value is a String are written; other values are skipped. Values are
     * URL-encoded in the given charset, keys are written as given, and '&' goes only between
     * written pairs, e.g. {a="1 2", b=5} gives a=1+2. A null or empty map gives an empty string.
     */
    public static String buildQueryString(Map<String, Object> paramsMap, String charset) throws Exception {
        StringBuffer queryString = new StringBuffer();
        if (paramsMap != null && !paramsMap.isEmpty()) {
            Iterator<Map.Entry<String, Object>> mapIterator = paramsMap.entrySet().iterator();

            String token = "";
            while (mapIterator.hasNext()) {
                Map.Entry<String, Object> entry = mapIterator.next();
                if (entry.getValue() instanceof String) {
                    queryString.append(token);
                    queryString.append(entry.getKey()).append(EQUALS).append(URLEncoder.encode((String)entry.getValue(), charset));
                    token = AMPERSAND;
                }
            }
        }
        return queryString.toString();
    }

    /**
     * Writes every pair in list order, joining them with '&' and encoding only the values; a null
     * or empty list gives an empty string.
     */
    public static String buildQueryString(List<NameValuePair> stringParams, String charset) throws Exception {
        StringBuffer queryString = new StringBuffer();
        if (stringParams != null && !stringParams.isEmpty()) {
            String token = "";
            for (NameValuePair nameValuePair : stringParams) {
                queryString.append(token);
                queryString.append(nameValuePair.getName()).append(EQUALS).append(URLEncoder.encode(nameValuePair.getValue(), charset));
                token = AMPERSAND;
            }
        }
        return queryString.toString();
    }

}

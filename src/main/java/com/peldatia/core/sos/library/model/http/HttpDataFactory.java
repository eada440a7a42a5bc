/*
 * Maps each supported HttpContentType to a new HttpData body bound to that type; a null type or
 * any constant without a case is rejected with IllegalArgumentException.
 */
package com.peldatia.core.sos.library.model.http;

import com.peldatia.core.sos.library.common.HttpContentType;

/**
 * Http 요청에 사용될 HttpData 객체를 생성하는 Factory class
 */
public class HttpDataFactory {

    private HttpDataFactory() {}

    /**
     * Http 요청에 사용될 HttpData 객체를 생성하여 return
     *
     * @param httpContentType 요청 데이터의 Content-Type
     * @return HttpData Content-Type 에 맞는 HttpData 구현 객체
     */
    public static HttpData create(HttpContentType httpContentType) {
        // Checked before the switch, since switching on a null enum throws NullPointerException.
        if (httpContentType == null) {
            throw new IllegalArgumentException("Http Content Type is null.");
        }

        HttpData httpData;
        switch (httpContentType) {
            case APPLICATION_X_WWW_FORM_URLENCODED:
                httpData = new HttpUrlEncodedFormData(httpContentType);
                break;
            case MULTIPART_FORM_DATA:
                httpData = new HttpMultiPartFormData(httpContentType);
                break;
            case APPLICATION_JSON_TYPE:
                httpData = new HttpJsonData(httpContentType);
                break;
            // Same multipart body as above, but its text parts are labelled with the JSON content
            // type and encoded in UTF-8 instead of the TEXT_PLAIN_TYPE and ISO-8859-1 defaults.
            case VIDEO_MULTIPART_FORM_DATA:
                httpData = new HttpMultiPartFormData(httpContentType, HttpContentType.APPLICATION_JSON_TYPE, "UTF-8");
                break;
            case GRAPH_QL_QUERY:
                httpData = new HttpGraphQlData(httpContentType);
                break;
            default:
                throw new IllegalArgumentException(String.format("HttpContentType [%s] is not valid.", httpContentType.name()));
        }

        return httpData;
    }

}

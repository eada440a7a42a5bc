package com.peldatia.core.sos.library.export;

import java.util.Map;

/**
 * An interceptor that also adds headers of its own to each request.
 */
public interface ExtendedHttpRequestInterceopter extends HttpRequestInterceptor {
    void handleCustomHeader(Map<String, String> customHeader) throws Exception;
}

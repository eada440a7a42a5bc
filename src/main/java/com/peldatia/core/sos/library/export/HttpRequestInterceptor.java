package com.peldatia.core.sos.library.export;

import java.util.Map;

/**
 * Lets the caller rewrite the URL and the parameters of each request before it is sent.
 */
public interface HttpRequestInterceptor {
    String handleUrl(String url) throws Exception;

    Map<String, Object> handleParameterMap(Map<String, Object> parameterMap) throws Exception;
}

/*
 * Builds one error report as an ordered map. Request fields come first when there is a request,
 * then the exception, stack trace, OS and device; LinkedHashMap keeps that insertion order.
 */
package com.peldatia.core.sos.library.helper;

import com.peldatia.core.sos.library.model.request.Request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the error logs the library sends to the server.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /** The failed request (when there is one), the exception and the device. */
    public static Map<String, Object> getRequestErrorLogData(Request<?, ?> request, Exception e) {
        Map<String, Object> logData = new LinkedHashMap<String, Object>();
        if (request != null) {
            logData.put("requestId", request.getRequestId());
            logData.put("requestType", String.valueOf(request.getRequestType()));
            logData.put("udServer", request.getUdServer());
            logData.put("retryCount", String.valueOf(request.getRetryCount()));
            // Parameters are logged through getValuesInfo; a request without parameters logs null.
            logData.put("parameter", request.getParameter() == null ? null : request.getParameter().getValuesInfo());
        }
        logData.put("exception", String.valueOf(e));
        logData.put("stackTrace", CommonHelper.getStackTrace(e));
        logData.put("os", CommonHelper.getAndroidVersionInfo());
        logData.put("device", CommonHelper.getDeviceName());
        return logData;
    }
}

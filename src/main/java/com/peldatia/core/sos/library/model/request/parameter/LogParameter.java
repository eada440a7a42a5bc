/*
 * Carries log data for a log request. It has no file and no URI arguments, and its content type is
 * taken from the log type's name. getParameterMap copies the caller's entries into a new map, so
 * later changes to the returned map do not touch the source.
 */
package com.peldatia.core.sos.library.model.request.parameter;

import com.peldatia.core.sos.library.common.LogType;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class LogParameter extends Parameter {
    private LogType logType;
    private Map<String, Object> logDataMap;

    public LogParameter(LogType logType, Map<String, Object> logDataMap) {
        this.logType = logType;
        this.logDataMap = logDataMap;
    }

    @Override
    public Map<String, Object> getParameterMap() throws Exception {
        checkValues();

        // LinkedHashMap keeps the source map's iteration order for the sent fields.
        Map<String, Object> parameterMap = new LinkedHashMap<String, Object>();
        // A null data map yields an empty field map instead of an error.
        if (logDataMap != null) {
            parameterMap.putAll(logDataMap);
        }

        return parameterMap;
    }

    @Override
    public void checkValues() throws Exception {
    }

    @Override
    public String getContentType() {
        return logType.getName();
    }

    @Override
    public File getFile() {
        return null;
    }

    @Override
    public String getValuesInfo() {
        return LogParameter.class.getSimpleName() + "{" +
                "logType=" + logType +
                ", logDataMap=" + logDataMap +
                "}";
    }

    @Override
    public String[] getArguments() {
        return new String[0];
    }
}

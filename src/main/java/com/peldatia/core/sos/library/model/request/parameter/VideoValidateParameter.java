/*
 * Builds a GraphQL query, packed in a JSON body string, that asks about a video by its key.
 * getParameterMap sends that whole JSON text under the "key" field, and no file or URI arguments
 * are used. makeGraphQl puts the key into the query's %s placeholder.
 */
package com.peldatia.core.sos.library.model.request.parameter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VideoValidateParameter extends Parameter{

    /**
     * In the Java source, \\\" becomes \" in the string, which is an escaped quote inside the JSON
     * "query" value. That way the GraphQL text receives the id in plain double quotes.
     */
    String GRAPH_QL = "{\"query\":\"{video(id : \\\"%s\\\", type:[\\\"Ingest\\\", ]) { type, status, data {...ingest } errors {code message} } } " +
                            "fragment ingest on Ingest { videoId encodeType }\"}";

    String GRAPH_THUMBNAIL_QL = "{\"query\":\"{video(id : \\\"%s\\\", type:[\\\"Thumbnails\\\"]) { type, status, data {...thumbnails } errors {code message} } } " +
                                "fragment thumbnails on Thumbnails {videoId type path timeMark}\"}"; // Thumbnails

    String key;

   public VideoValidateParameter(String key) {
        this.key = key;
    }

    /**
     * For example, the key abc yields a query containing video(id : \"abc\",
     * type:[\"Thumbnails\"]).
     */
    public String makeGraphQl(){
        return String.format(GRAPH_THUMBNAIL_QL, this.key);
    }

    @Override
    public Map<String, Object> getParameterMap() throws Exception {

        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put(Parameter.SESSION_KEY, makeGraphQl());

        return parameterMap;
    }

    @Override
    public void checkValues() throws Exception {

    }

    @Override
    public String getContentType() {
        return "";
    }

    @Override
    public File getFile() {
        return null;
    }

    @Override
    public String getValuesInfo() {
        return null;
    }

    @Override
    public String[] getArguments() {
        return new String[0];
    }
}

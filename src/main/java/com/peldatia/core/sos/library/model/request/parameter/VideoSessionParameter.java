package com.peldatia.core.sos.library.model.request.parameter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the values that open a chunked video upload session: a token, the file's name and size,
 * and the chunk size. Only the name and size are kept, read from the file at construction. No file
 * is carried, so getFile returns null and the request has no file body. The version fills the URI
 * template through getArguments.
 */
public class VideoSessionParameter extends Parameter {

    String token;
    String fileName;
    long fileSize;
    long chunkSize;
    String version;

   public VideoSessionParameter(String version, String token, File file, long chunkSize) {
        this.token = token;
        // The file must be non-null. Its length is read once here, so later growth of the file is
        // not reflected.
        this.fileName = file.getName();
        this.fileSize = file.length();
        this.chunkSize = chunkSize;
        this.version = version;
    }

    @Override
    public Map<String, Object> getParameterMap() throws Exception {

        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put(TOKEN, token);
        parameterMap.put(FILE_NAME, fileName);
        parameterMap.put(FILE_SIZE, fileSize);
        parameterMap.put(CHUNK_SIZE, chunkSize);
        parameterMap.put(CHUNK_UPLOAD, true);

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
        return new String[]{version};
    }
}

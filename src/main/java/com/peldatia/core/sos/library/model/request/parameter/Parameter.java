/*
 * Sets the contract that each request parameter fulfils, plus the shared form field names.
 * Requests call getParameterMap for the fields and getArguments to fill the URI template through
 * String.format. getFile supplies the body file, or null when there is none. checkValues is where
 * subclasses reject bad input, and the upload and preparation classes call it before building
 * their maps.
 */
package com.peldatia.core.sos.library.model.request.parameter;

import java.io.File;
import java.util.Map;

public abstract class Parameter {

    /**
     * Field names for the unit-based upload in UploadParameter.
     */
    public static final String UNIT_INDEX = "unitIndex";
    public static final String UNIT_COUNT = "unitCount";
    public static final String START_BYTE_OFFSET = "startByteOffset";
    public static final String END_BYTE_OFFSET = "endByteOffset";
    public static final String BUFFER_SIZE = "bufferSize";
    public static final String MAX_ENCODE_TIME = "maxEncodeTime";

    /**
     * FILE_NAME and FILENAME differ only in letter case. The preparation step sends "filename",
     * while the video session and chunk steps send "fileName".
     */
    public static final String USER_ID = "userId";
    public static final String FILE_SIZE = "fileSize";
    public static final String FILE_NAME = "fileName";
    public static final String TOKEN = "token";
    public static final String SESSION_KEY = "key";
    public static final String ID = "id";
    public static final String LENGTH = "length";
    public static final String FILENAME = "filename";
    public static final String FILE = "file";
    public static final String RANGE = "range";
    public static final String SERVICE_CODE = "serviceCode";

    /**
     * Field names for the chunked video upload and session steps.
     */
    public static final String CHUNK_SIZE = "chunkSize";
    public static final String CHUNK_INDEX = "chunkIndex";
    public static final String CHUNK_UPLOAD = "chunkUpload";
    public static final String CHUNK_COUNT = "chunkCount";
    public static final String CURRENT_CHUNK_SIZE = "currentChunkSize";



    protected String getFileInfo(File file) {
        // Takes a null file and describes it as NULL, so value dumps built with it do not throw
        // before a validation error is reported.
        return (file == null) ? "NULL" : "[Path : " + file.getAbsolutePath() +", Exists : " + file.exists() + ", Length : " + file.length() + "]";
    }

    abstract public Map<String, Object> getParameterMap() throws Exception;
    abstract public void checkValues() throws Exception;
    abstract public String getContentType();
    abstract public File getFile();
    abstract public String getValuesInfo();
    abstract public String[] getArguments();
}

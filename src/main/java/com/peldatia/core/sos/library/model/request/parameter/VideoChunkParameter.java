package com.peldatia.core.sos.library.model.request.parameter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes one chunk of a chunked video upload tied to a session key. The constructor takes a
 * 0-based chunk index. It stores the index 1-based for sending and derives the chunk's inclusive
 * byte range from the 0-based value, clipped at the file's last byte. The file's name and size are
 * captured once at construction. getArguments supplies the version for the request's URI template.
 */
public class VideoChunkParameter extends Parameter {

    String key;
    File file;
    String fileName;
    long fileSize;
    int chunkIndex;
    int chunkCount;
    int chunkSize;
    long currentChunkSize;
    long startByteOffset;
    long endByteOffset;
    String version;

    public VideoChunkParameter(String key, File file, String version, int chunkIndex, int chunkCount, int chunkSize, long currentChunkSize) {
        this.key = key;
        this.file = file;
        // The file must be non-null, and its name and length are fixed from this point on.
        this.fileName = file.getName();
        this.fileSize = file.length();
        this.version = version;
        // the server expects a 1-based chunk index
        this.chunkIndex = chunkIndex + 1;
        this.chunkCount = chunkCount;
        this.chunkSize = chunkSize;
        this.currentChunkSize = currentChunkSize;
        // The multiplication uses the 0-based argument, not the field set above, and is done in
        // long to avoid int overflow. For example, with a chunk size of 1048576 and index 2, the
        // chunk starts at 2097152.
        this.startByteOffset = (long) chunkIndex * chunkSize;
        long lastByteOffset = fileSize - 1;
        this.endByteOffset = startByteOffset + chunkSize - 1;
        // With a 2500000-byte file, the end of 3145727 is clipped to 2499999.
        if (this.endByteOffset > lastByteOffset) {
            this.endByteOffset = lastByteOffset;
        }

    }

    @Override
    public Map<String, Object> getParameterMap() throws Exception {

        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put(SESSION_KEY, key);
        parameterMap.put(FILE, file);
        parameterMap.put(FILE_NAME, fileName);
        parameterMap.put(FILE_SIZE, fileSize);

        parameterMap.put(CHUNK_INDEX, chunkIndex);
        parameterMap.put(CHUNK_COUNT, chunkCount);
        parameterMap.put(CHUNK_SIZE, chunkSize);
        parameterMap.put(CURRENT_CHUNK_SIZE, currentChunkSize);
        parameterMap.put(CHUNK_UPLOAD, true);
        parameterMap.put(START_BYTE_OFFSET, startByteOffset);
        parameterMap.put(END_BYTE_OFFSET, endByteOffset);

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
        return file;
    }

    @Override
    public String getValuesInfo() {
        return null;
    }

    @Override
    public String[] getArguments() {
        // This one string fills the URI template's placeholder.
        return new String[]{version};
    }
}

/*
 * Describes one unit of a unit-based file upload. Construction computes the unit's inclusive byte
 * range from its index and the unit size, and clips the range at the file's last byte.
 * getParameterMap first runs checkValues, then emits the file, unit counters, offsets and buffer
 * size. In NORMAL mode it also emits the user id, and in any other mode the id and a text range.
 */
package com.peldatia.core.sos.library.model.request.parameter;

import android.text.TextUtils;

import com.peldatia.core.sos.library.common.FileType;
import com.peldatia.core.sos.library.common.UploadType;
import com.peldatia.core.sos.library.model.request.MetaData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadParameter extends Parameter {
    /**
     * Zero means no limit is sent, because getParameterMap includes maxEncodeTime only when it is
     * positive.
     */
    public static final int DEFAULT_MAX_ENCODE_TIME_IN_SEC = 0;

    private String serviceCode;
    private String serviceUserId;
    private UploadType uploadType;
    private File file;
    private FileType fileType;

    private String id;
    private int unitCount;
    private int unitIndex;
    private long startByteOffset;
    private long endByteOffset;
    private int bufferSize;
    private int maxEncodeTime;

    public UploadParameter(MetaData metaData, int unitIndex, int bufferSize, int maxEncodeTime) {
        serviceCode = metaData.getService().getCode();
        serviceUserId = metaData.getService().getUserId();
        uploadType = metaData.getUploadType();
        file = metaData.getFile();
        fileType = metaData.getFileType();
        id = metaData.getId();
        unitCount = metaData.getUnitCount();
        this.unitIndex = unitIndex;
        // Units are fixed-size slices of the file. For example, with a unit size of 1000 and a
        // 2500-byte file, unit 0 covers bytes 0-999 and unit 2 starts at 2000.
        this.startByteOffset = unitIndex * metaData.getUnitSize();
        long lastByteOffset = metaData.getFile().length() - 1;
        this.endByteOffset = startByteOffset + metaData.getUnitSize()  - 1;
        // The last unit is clipped to the final byte: unit 2 would end at 2999 but stops at 2499.
        // For an empty file the end becomes -1, which checkValues then rejects.
        if (this.endByteOffset > lastByteOffset) {
            this.endByteOffset = lastByteOffset;
        }
        this.bufferSize = bufferSize;
        this.maxEncodeTime = maxEncodeTime;
    }

    @Override
    public Map<String, Object> getParameterMap() throws Exception {
        // Validation runs first, so invalid values throw IllegalArgumentException before any field
        // is built.
        checkValues();

        Map<String, Object> parameterMap = new HashMap<String, Object>();

        parameterMap.put(FILE, file);
        parameterMap.put(UNIT_COUNT, unitCount);
        parameterMap.put(UNIT_INDEX, unitIndex);
        parameterMap.put(START_BYTE_OFFSET, startByteOffset);
        parameterMap.put(END_BYTE_OFFSET, endByteOffset);
        parameterMap.put(BUFFER_SIZE, bufferSize);
        if (maxEncodeTime > 0) {
            parameterMap.put(MAX_ENCODE_TIME, maxEncodeTime);
        }
        parameterMap.put(SERVICE_CODE, serviceCode);
        if (uploadType == UploadType.NORMAL) {
            parameterMap.put(USER_ID, serviceUserId);
        } else {
            parameterMap.put(ID, id);
            // The range is inclusive on both ends. For example, the last unit above is sent as
            // "2000-2499".
            parameterMap.put(RANGE, String.format("%d-%d", startByteOffset, endByteOffset));
        }

        return parameterMap;
    }

    @Override
    public void checkValues() throws Exception {
        // The file length is read again here, so a file that shrank after construction fails when
        // its offsets no longer fit. Each unit index must satisfy 0 <= unitIndex < unitCount, and
        // the buffer size must be positive.
        if (file == null || !file.exists() || file.length() <= 0 || fileType == null
                || unitIndex < 0 || unitIndex >= unitCount
                || startByteOffset < 0 || startByteOffset >= file.length()
                || endByteOffset < 0 || endByteOffset >= file.length()
                || bufferSize <= 0 || bufferSize < 0) {

            throw new IllegalArgumentException("Incorrect Upload Parameter Values. : " + getValuesInfo());
        }

        // Each mode needs its own identifier: NORMAL needs the user id, and every other upload
        // type needs the id from MetaData.
        if (uploadType == UploadType.NORMAL) {
            if (TextUtils.isEmpty(serviceUserId)) {
                throw new IllegalArgumentException("Incorrect [" + uploadType + "] Upload Parameter Values. : " + getValuesInfo());
            }
        } else {
            if (TextUtils.isEmpty(id)) {
                throw new IllegalArgumentException("Incorrect [" + uploadType + "] Upload Parameter Values. : " + getValuesInfo());
            }
        }
    }

    @Override
    public String getContentType() {
        return fileType.getName();
    }

    @Override
    public File getFile() {
        return file;
    }

    public String getServiceUserId() {
        return serviceUserId;
    }

    public String getId() {
        return id;
    }

    public int getUnitIndex() {
        return unitIndex;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    @Override
    public String getValuesInfo() {
        return UploadParameter.class.getSimpleName() + "{" +
                "serviceUserId=" + serviceUserId +
                ", uploadType=" + uploadType +
                ", file=" + getFileInfo(file) +
                ", fileType=" + fileType +
                ", id=" + id +
                ", unitCount=" + unitCount +
                ", unitIndex=" + unitIndex +
                ", startByteOffset=" + startByteOffset +
                ", endByteOffset=" + endByteOffset +
                ", bufferSize=" + bufferSize +
                ", maxEncodeTime=" + maxEncodeTime + "}";
    }

    @Override
    public String[] getArguments() {
        return new String[0];
    }
}

/*
 * Captures the user id, service code, file and file type from MetaData at construction.
 * getParameterMap validates these values and then turns them into the preparation step's form
 * fields. The file's length and name are read from disk each time the map is built, not stored.
 */
package com.peldatia.core.sos.library.model.request.parameter;

import android.text.TextUtils;

import com.peldatia.core.sos.library.common.FileType;
import com.peldatia.core.sos.library.model.request.MetaData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Parameter for the preparation step, which sends the user id, the file length, the service code
 * and the file name.
 */
public class PreparationParameter extends Parameter {
    private String serviceUserId;
    private String serviceCode;
    private File file;
    private FileType fileType;

    public PreparationParameter(MetaData metaData) {
        // MetaData must have a service and a non-null file holder, or construction throws.
        serviceUserId = metaData.getService().getUserId();
        serviceCode = metaData.getService().getCode();
        file = metaData.getFile();
        fileType = metaData.getFileType();
    }

    @Override
    public Map<String, Object> getParameterMap() throws Exception {
        checkValues();

        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put(Parameter.USER_ID, serviceUserId);
        // The length is sent as a decimal string, unlike the numeric values in the upload maps.
        // For example, a 2500-byte file gives "2500".
        parameterMap.put(Parameter.LENGTH, String.valueOf(file.length()));
        parameterMap.put(Parameter.SERVICE_CODE, serviceCode);
        parameterMap.put(Parameter.FILENAME, file.getName());

        return parameterMap;
    }

    @Override
    public void checkValues() throws Exception {
        // Rejects an empty user id and a missing or zero-length file. The service code is not
        // checked, so it may be sent as null.
        if (TextUtils.isEmpty(serviceUserId) || file == null || !file.exists() || file.length() <= 0) {
            throw new IllegalArgumentException("Incorrect Preparation Parameter Values. : " + getValuesInfo());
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

    @Override
    public String getValuesInfo() {
        return PreparationParameter.class.getSimpleName() + "{" +
                "serviceUserId=" + serviceUserId +
                ", file=" + getFileInfo(file) + '}';
    }

    @Override
    public String[] getArguments() {
        return new String[0];
    }
}

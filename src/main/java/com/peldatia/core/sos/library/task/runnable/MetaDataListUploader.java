/*
 * Resumes cached uploads from a Runnable: it passes the metadata list and the retry, buffer and
 * encode settings straight to SOS.fileListUpload. Unlike FilePathListUploader it does no GeoIP
 * update and passes no server name.
 */
package com.peldatia.core.sos.library.task.runnable;

import android.util.Log;

import com.peldatia.core.sos.library.core.SOS;
import com.peldatia.core.sos.library.export.FileListUploadListener;
import com.peldatia.core.sos.library.export.HttpRequestInterceptor;
import com.peldatia.core.sos.library.helper.CommonHelper;
import com.peldatia.core.sos.library.model.Service;
import com.peldatia.core.sos.library.model.request.MetaData;

import java.io.File;
import java.util.List;

/**
 * Resumes a list of cached uploads: sends the units their metadata do not mark uploaded, to the
 * servers they name. Failures have reached the listener already.
 */
public class MetaDataListUploader implements Runnable {
    private static final String TAG = MetaDataListUploader.class.getSimpleName();

    private final File cacheRootDir;
    private final Service service;
    /**
     * Each entry describes one cached upload; the list goes to SOS as it is.
     */
    private final List<MetaData> metaDataList;
    private final int maxRetryCount;
    private final int bufferSize;
    private final int maxEncodeTime;
    private final HttpRequestInterceptor httpRequestInterceptor;
    private final FileListUploadListener listener;

    public MetaDataListUploader(File cacheRootDir, Service service, List<MetaData> metaDataList, int maxRetryCount, int bufferSize,
                                int maxEncodeTime, HttpRequestInterceptor httpRequestInterceptor, FileListUploadListener listener) {
        this.cacheRootDir = cacheRootDir;
        this.service = service;
        this.metaDataList = metaDataList;
        this.maxRetryCount = maxRetryCount;
        this.bufferSize = bufferSize;
        this.maxEncodeTime = maxEncodeTime;
        this.httpRequestInterceptor = httpRequestInterceptor;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // Uses the SOS.fileListUpload overload that takes metadata instead of paths, a version
            // and a server.
            SOS.fileListUpload(cacheRootDir, service, metaDataList, maxRetryCount, bufferSize, maxEncodeTime, httpRequestInterceptor, listener);
        } catch (Exception e) {
            // Exceptions while starting are logged, not rethrown, and the listener is not called
            // from here.
            Log.w(TAG, "Meta Data List Upload Not Started. Exception = " + CommonHelper.getStackTrace(e));
        }
    }
}

/*
 * Wraps one call to SOS.fileUpload in a Runnable so that it can run on another thread or executor.
 * The constructor only stores its eight arguments, and run passes them on unchanged. An exception
 * thrown from that call is caught and logged, so it never escapes run.
 */
package com.peldatia.core.sos.library.task.runnable;

import android.util.Log;

import com.peldatia.core.sos.library.core.SOS;
import com.peldatia.core.sos.library.export.FileUploadListener;
import com.peldatia.core.sos.library.export.HttpRequestInterceptor;
import com.peldatia.core.sos.library.helper.CommonHelper;
import com.peldatia.core.sos.library.model.Service;
import com.peldatia.core.sos.library.model.request.MetaData;

import java.io.File;

/**
 * Resumes a cached upload: sends the units its metadata does not mark uploaded, to the server the
 * metadata names. Failures have reached the listener already.
 */
public class MetaDataUploader implements Runnable {
    private static final String TAG = MetaDataUploader.class.getSimpleName();

    /**
     * All fields are final and set once by the constructor, so an instance always repeats the same
     * upload with the same settings, listener and interceptor.
     */
    private final File cacheRootDir;
    private final Service service;
    private final MetaData metaData;
    private final int maxRetryCount;
    private final int bufferSize;
    private final int maxEncodeTime;
    private final HttpRequestInterceptor httpRequestInterceptor;
    private final FileUploadListener listener;

    public MetaDataUploader(File cacheRootDir, Service service, MetaData metaData, int maxRetryCount, int bufferSize,
                            int maxEncodeTime, HttpRequestInterceptor httpRequestInterceptor, FileUploadListener listener) {
        this.cacheRootDir = cacheRootDir;
        this.service = service;
        this.metaData = metaData;
        this.maxRetryCount = maxRetryCount;
        this.bufferSize = bufferSize;
        this.maxEncodeTime = maxEncodeTime;
        this.httpRequestInterceptor = httpRequestInterceptor;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Catching Exception keeps a failure from ending the thread or executor task that runs
        // this. Only a warning with the full stack trace is left in the log, and run returns
        // normally either way.
        try {
            SOS.fileUpload(cacheRootDir, service, metaData, maxRetryCount, bufferSize, maxEncodeTime, httpRequestInterceptor, listener);
        } catch (Exception e) {
            Log.w(TAG, "Meta Data Upload Not Started. Exception = " + CommonHelper.getStackTrace(e));
        }
    }
}

/*
 * Starts a list upload from a Runnable, so the work runs on whichever thread runs it. It first
 * asks SOS to update the GeoIP location for the environment. It then reads the server name from
 * the location SOS now holds and passes it, with the paths and upload settings, to
 * SOS.fileListUpload. Both steps are static SOS calls, and the order matters because the server
 * name is read only after the update.
 */
package com.peldatia.core.sos.library.task.runnable;

import android.util.Log;

import com.peldatia.core.sos.library.common.FileType;
import com.peldatia.core.sos.library.common.UploadType;
import com.peldatia.core.sos.library.common.UploadWay;
import com.peldatia.core.sos.library.common.Version;
import com.peldatia.core.sos.library.core.SOS;
import com.peldatia.core.sos.library.export.FileListUploadListener;
import com.peldatia.core.sos.library.export.HttpRequestInterceptor;
import com.peldatia.core.sos.library.helper.CommonHelper;
import com.peldatia.core.sos.library.model.Environment;
import com.peldatia.core.sos.library.model.GeoIpLocation;
import com.peldatia.core.sos.library.model.Service;

import java.io.File;
import java.util.List;

/**
 * Uploads a list of files by their paths: brings the upload server up to date, then creates and
 * submits the unit requests. Failures have reached the listener already.
 */
public class FilePathListUploader implements Runnable {
    private static final String TAG = FilePathListUploader.class.getSimpleName();

    private final File cacheRootDir;
    private final Environment environment;
    private final Version version;
    private final Service service;
    /**
     * The location known when this task was made; it goes only to the update, while the upload
     * takes the location SOS holds afterward.
     */
    private final GeoIpLocation geoIpLocation;
    private final List<String> filePathList;
    private final FileType fileType;
    private final UploadType uploadType;
    private final UploadWay uploadWay;
    /**
     * This size, the chunk size and the settings below pass unchanged to SOS.fileListUpload.
     */
    private final int uploadTypeBaseSize;
    private final long chunkSize;
    private final int maxRetryCount;
    private final int bufferSize;
    private final int maxEncodeTime;
    private final HttpRequestInterceptor httpRequestInterceptor;
    /**
     * Handed to SOS.fileListUpload; this class never calls it itself.
     */
    private final FileListUploadListener listListener;

    public FilePathListUploader(File cacheRootDir, Environment environment, Version version, Service service,
                                GeoIpLocation geoIpLocation, List<String> filePathList, FileType fileType,
                                UploadType uploadType, UploadWay uploadWay, int uploadTypeBaseSize, long chunkSize,
                                int maxRetryCount, int bufferSize, int maxEncodeTime,
                                HttpRequestInterceptor httpRequestInterceptor, FileListUploadListener listListener) {
        this.cacheRootDir = cacheRootDir;
        this.environment = environment;
        this.version = version;
        this.service = service;
        this.geoIpLocation = geoIpLocation;
        this.filePathList = filePathList;
        this.fileType = fileType;
        this.uploadType = uploadType;
        this.uploadWay = uploadWay;
        this.uploadTypeBaseSize = uploadTypeBaseSize;
        this.chunkSize = chunkSize;
        this.maxRetryCount = maxRetryCount;
        this.bufferSize = bufferSize;
        this.maxEncodeTime = maxEncodeTime;
        this.httpRequestInterceptor = httpRequestInterceptor;
        this.listListener = listListener;
    }

    @Override
    public void run() {
        try {
            // Must come first: the next line reads the server from SOS.getGeoIpLocation after this
            // returns, so the location this call leaves in SOS is the one the upload uses.
            SOS.updateGeoIpLocation(environment, cacheRootDir, service, geoIpLocation, maxRetryCount, bufferSize, httpRequestInterceptor);
            // The server name is read here, from SOS, rather than from the geoIpLocation field.
            SOS.fileListUpload(cacheRootDir, version, service, SOS.getGeoIpLocation().getUdServer(), filePathList, fileType,
                    uploadType, uploadWay, uploadTypeBaseSize, chunkSize, maxRetryCount, bufferSize, maxEncodeTime,
                    httpRequestInterceptor, listListener);
        } catch (Exception e) {
            // The exception is logged and not rethrown, so the executor sees a normal end, and the
            // list listener is not called from here.
            Log.w(TAG, "File List Upload Not Started. Exception = " + CommonHelper.getStackTrace(e));
        }
    }
}

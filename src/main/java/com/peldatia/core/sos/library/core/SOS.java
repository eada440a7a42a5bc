/*
 * A static entry point for an Android file-upload library: it keeps process-wide settings, a
 * disk-cached GeoIpLocation and a set of executor pools, and turns file paths or cached MetaData
 * into upload requests. initialize must succeed first; it validates and stores the context,
 * environment, cache root, Service and tuning values, builds the pools, loads or creates the
 * GeoIpLocation, and starts an upgrader when the cached library version is older. The doAsync*
 * methods run pre-checks, report failures through onPreCheckError, and hand a snapshot of the
 * current settings to an uploader runnable on a new thread or the common pool. The synchronous
 * fileUpload and fileListUpload methods resolve AUTO type and way, prepare MetaData (a server
 * round trip for CHUNK), build one request per pending unit, wrap them in tasks sharing a handler,
 * and submit them to the pool chosen by type and way. destory shuts the pools down and clears the
 * initialized flag.
 */
package com.peldatia.core.sos.library.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.peldatia.core.sos.library.common.Environments;
import com.peldatia.core.sos.library.common.ErrorCode;
import com.peldatia.core.sos.library.common.FileType;
import com.peldatia.core.sos.library.common.LogType;
import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.common.UploadType;
import com.peldatia.core.sos.library.common.UploadWay;
import com.peldatia.core.sos.library.common.Version;
import com.peldatia.core.sos.library.export.FileListUploadListener;
import com.peldatia.core.sos.library.export.FileUploadListener;
import com.peldatia.core.sos.library.export.HttpRequestInterceptor;
import com.peldatia.core.sos.library.helper.CacheDataHelper;
import com.peldatia.core.sos.library.helper.CacheFileHelper;
import com.peldatia.core.sos.library.helper.CommonHelper;
import com.peldatia.core.sos.library.helper.FileHelper;
import com.peldatia.core.sos.library.helper.LogHelper;
import com.peldatia.core.sos.library.helper.NetworkHelper;
import com.peldatia.core.sos.library.model.Environment;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.GeoIpLocation;
import com.peldatia.core.sos.library.model.Result;
import com.peldatia.core.sos.library.model.Service;
import com.peldatia.core.sos.library.model.request.MetaData;
import com.peldatia.core.sos.library.model.request.Request;
import com.peldatia.core.sos.library.model.request.RequestResult;
import com.peldatia.core.sos.library.model.request.SosRequest;
import com.peldatia.core.sos.library.model.request.parameter.LogParameter;
import com.peldatia.core.sos.library.model.request.parameter.PreparationParameter;
import com.peldatia.core.sos.library.model.request.parameter.UploadParameter;
import com.peldatia.core.sos.library.model.response.SosResponseBody;
import com.peldatia.core.sos.library.task.PerceivableFutureTask;
import com.peldatia.core.sos.library.task.handler.UploadFutureTaskHandler;
import com.peldatia.core.sos.library.task.listener.CommonFileUploadListener;
import com.peldatia.core.sos.library.task.listener.UploadCancelListener;
import com.peldatia.core.sos.library.task.runnable.FilePathListUploader;
import com.peldatia.core.sos.library.task.runnable.FilePathUploader;
import com.peldatia.core.sos.library.task.runnable.MetaDataListUploader;
import com.peldatia.core.sos.library.task.runnable.MetaDataUploader;
import com.peldatia.core.sos.library.task.runnable.VideoUploader;
import com.peldatia.core.sos.library.task.thread.UpgradeRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class SOS {
    private static final String TAG = SOS.class.getSimpleName();
    /**
     * Compared with the version cached on disk in runUpgrader and written back afterwards; the
     * doAsync path methods also pass it into each new MetaData.
     */
    public static final Version VERSION = Version.V_1_1_0;

    /**
     * Expiry given to the default GeoIpLocation that initialize builds when the cache holds none.
     */
    private static final long DEFAULT_EXPIRY_TIME_IN_MSEC = 60 * 60 * 1000L; /* 60 Minutes */

    /**
     * Much shorter expiry than the 60-minute default, used when setEnvironment replaces the
     * GeoIpLocation.
     */
    private static final long EXPIRY_TIME_BY_ENVIRONMENT_CHANGE_IN_MSEC = 3 * 1000L; /* 3 Seconds */
    private static final long EXPIRY_TIME_BY_GEOIPLOCATION_UPDATE_IN_MSEC = 3 * 1000L; /* 3 Seconds */
    /**
     * Expiry for the default GeoIpLocation written by setGeoIpLocationBySOS and by the fallback in
     * updateGeoIpLocation.
     */
    private static final long EXPIRY_TIME_BY_SOS_IN_MSEC = 3 * 1000L; /* 3 Seconds */

    /**
     * Read only by getContext and by the network-connection pre-check in the doAsync upload
     * methods.
     */
    private static Context context = null;

    private static boolean initialized = false;

    /**
     * environment, service and geoIpLocation are volatile because uploader threads and the common
     * pool read them while other threads may replace them.
     */
    private static volatile Environment environment = null;
    private static File cacheRootDir = null;
    private static volatile Service service = null;
    private static volatile GeoIpLocation geoIpLocation = null;

    /**
     * Passed to every cache-data read and to each UploadParameter; initialize keeps this 1 KB
     * default unless given a positive value.
     */
    private static int bufferSize = 1024; /* 1 KB */
    /**
     * Volatile because setChunkSize can change it at any time; the doAsync pre-checks reject a
     * value of zero or less with INCORRECT_CHUNK_SIZE.
     */
    private static volatile long chunkSize = 5 * 1024 * 1024L; /* 5 MB */
    /**
     * Unlike the size settings, initialize accepts 0 here; only a negative argument keeps the
     * default of 3.
     */
    private static int maxRetryCount = 3;
    /**
     * Threshold for AUTO upload type: files of this many bytes or fewer go NORMAL, larger ones
     * CHUNK.
     */
    private static int uploadTypeBaseSize = 5 * 1024 * 1024; /* 5 MB */
    /**
     * Handed unchanged to each UploadParameter; initialize accepts 0 or more.
     */
    private static int maxEncodeTime = 0;

    /**
     * May stay null; whatever is set when a request is built is passed into that SosRequest.
     */
    private static volatile HttpRequestInterceptor httpRequestInterceptor = null;

    /**
     * Last NORMAL upload id issued; updated atomically so concurrent prepare calls never receive
     * the same id.
     */
    private static final AtomicLong lastNormalUploadId = new AtomicLong();

    /**
     * Read only in initialize to size the PARALLEL pools, so later changes would not resize
     * running pools.
     */
    private static int normalParallelNThreads = 2;
    private static int chunkParallelNThreads = 2;

    /**
     * Cached pool for blocking sub-requests (chunk preparation, GeoIpLocation update), log
     * dispatch and video uploads.
     */
    private static ExecutorService commonExecutorService = null;

    /**
     * Each map holds exactly two pools, keyed SEQUENTIAL and PARALLEL; there is no AUTO key.
     */
    private static Map<UploadWay, ExecutorService> normalExecutorServices = null;
    private static Map<UploadWay, ExecutorService> chunkExecutorServices = null;

    /**
     * Seconds destory waits for each pool to finish before forcing it down.
     */
    private static final long COMMON_ES_AWAIT_TERMINATION_IN_SEC = 3;
    private static final long NORMAL_ES_AWAIT_TERMINATION_IN_SEC = 3;
    private static final long CHUNK_ES_AWAIT_TERMINATION_IN_SEC = 3;

    /**
     * Private, so the class is used only through its static members.
     */
    private SOS() {

    }

    /**
     * Same as the full initialize with maxEncodeTime 0.
     */
    public static void initialize(Context newContext, Environment newEnvironment, File newCacheRootDir,
                                  String newServiceCode, String newServiceVersion,
                                  int newUploadTypeBaseSize, long newChunkSize,
                                  int newNormalParallelNThreads, int newChunkParallelNThreads,
                                  int newMaxRetryCount, int newBufferSize)
            throws Exception {
        initialize(newContext, newEnvironment, newCacheRootDir,
                newServiceCode, newServiceVersion, newUploadTypeBaseSize, newChunkSize,
                newNormalParallelNThreads, newChunkParallelNThreads,
                newMaxRetryCount, newBufferSize, 0);
    }

    /**
     * Validates the mandatory arguments in order, throwing IllegalArgumentException on the first
     * bad one, then applies the optional tuning values only when they are in range and builds the
     * executor pools.
     */
    public static void initialize(Context newContext, Environment newEnvironment, File newCacheRootDir,
                                  String newServiceCode, String newServiceVersion,
                                  int newUploadTypeBaseSize, long newChunkSize,
                                  int newNormalParallelNThreads, int newChunkParallelNThreads,
                                  int newMaxRetryCount, int newBufferSize, int newMaxEncodeTime)
            throws Exception {
        Log.d(TAG, "=> Initializing...");

        // A repeat call only logs; every argument is ignored, so new settings need destory before
        // initialize runs again.
        if (initialized) {
            Log.d(TAG, "- Already Initialized. ");
        } else {
            if (newContext == null) {
                Log.e(TAG, ErrorCode.INCORRECT_CONTEXT.getDescription());
                throw new IllegalArgumentException(ErrorCode.INCORRECT_CONTEXT.getErrorCodeMessage());
            } else {
                // Fields are assigned as each check passes, so a later failing check leaves
                // earlier fields set while initialized stays false.
                context = newContext;
            }

            if (newEnvironment == null) {
                Log.e(TAG, ErrorCode.INCORRECT_ENVIRONMENT.getDescription());
                throw new IllegalArgumentException(ErrorCode.INCORRECT_ENVIRONMENT.getErrorCodeMessage());
            } else {
                environment = newEnvironment;
            }

            if (newCacheRootDir == null) {
                Log.e(TAG, ErrorCode.INCORRECT_CACHE_ROOT_DIRECTORY.getDescription());
                throw new IllegalArgumentException(ErrorCode.INCORRECT_CACHE_ROOT_DIRECTORY.getErrorCodeMessage());
            } else {
                cacheRootDir = newCacheRootDir;
            }

            // TextUtils.isEmpty rejects both null and "", and both service values are checked
            // before the Service object is built.
            if (TextUtils.isEmpty(newServiceCode)) {
                Log.e(TAG, ErrorCode.INCORRECT_SERVICE_CODE.getDescription());
                throw new IllegalArgumentException(ErrorCode.INCORRECT_SERVICE_CODE.getErrorCodeMessage());
            }

            if (TextUtils.isEmpty(newServiceVersion)) {
                Log.e(TAG, ErrorCode.INCORRECT_SERVICE_VERSION.getDescription());
                throw new IllegalArgumentException(ErrorCode.INCORRECT_SERVICE_VERSION.getErrorCodeMessage());
            }

            service = new Service(newServiceCode, newServiceVersion);

            // Non-positive values act as "unset" and keep the defaults; for example -1 leaves
            // uploadTypeBaseSize at 5 MB, while 1048576 makes files above 1 MB go CHUNK under
            // AUTO.
            if (newUploadTypeBaseSize > 0) {
                uploadTypeBaseSize = newUploadTypeBaseSize;
            }

            if (newChunkSize > 0L) {
                chunkSize = newChunkSize;
            }

            if (newNormalParallelNThreads > 0) {
                normalParallelNThreads = newNormalParallelNThreads;
            }

            if (newChunkParallelNThreads > 0) {
                chunkParallelNThreads = newChunkParallelNThreads;
            }

            // A value of 0 is stored; only negative values are ignored.
            if (newMaxRetryCount >= 0) {
                maxRetryCount = newMaxRetryCount;
            }

            if (newBufferSize > 0) {
                bufferSize = newBufferSize;
            }

            if (newMaxEncodeTime >= 0) {
                maxEncodeTime = newMaxEncodeTime;
            }

            // Pools are created afresh on every successful initialize, replacing any references
            // left from an earlier destory.
            commonExecutorService = Executors.newCachedThreadPool();

            normalExecutorServices = new ConcurrentHashMap<UploadWay, ExecutorService>();
            // A single-thread executor runs tasks one at a time in submission order, which is what
            // SEQUENTIAL relies on.
            normalExecutorServices.put(UploadWay.SEQUENTIAL, Executors.newSingleThreadExecutor());
            normalExecutorServices.put(UploadWay.PARALLEL, Executors.newFixedThreadPool(normalParallelNThreads));

            chunkExecutorServices = new ConcurrentHashMap<UploadWay, ExecutorService>();
            chunkExecutorServices.put(UploadWay.SEQUENTIAL, Executors.newSingleThreadExecutor());
            chunkExecutorServices.put(UploadWay.PARALLEL, Executors.newFixedThreadPool(chunkParallelNThreads));

            // If no GeoIpLocation is cached for this service code, a default is built and written
            // to disk; an exception from that write leaves initialize before initialized becomes
            // true.
            geoIpLocation = CacheDataHelper.getGeoIpLocationCacheData(cacheRootDir, service.getCode(), bufferSize);

            if (geoIpLocation == null) {
                setGeoIpLocation(cacheRootDir, service,
                        makeGeoIpLocation(environment, DEFAULT_EXPIRY_TIME_IN_MSEC));
            }

            // Set only after validation, pools and GeoIpLocation have all succeeded.
            initialized = true;

            // runUpgrader catches its own exceptions, so an upgrade problem never fails
            // initialize.
            runUpgrader();

            Log.d(TAG, "- Version : " + VERSION.convertToString() + "(" + VERSION.getCode() + ")");
            Log.d(TAG, "- Context : " + context);
            Log.d(TAG, "- Environment : " + environment);
            Log.d(TAG, "- Cache Root Directory : " + cacheRootDir);
            Log.d(TAG, "- Service : " + service);
            Log.d(TAG, "- Upload Type Base Size : " + uploadTypeBaseSize);
            Log.d(TAG, "- Chunk Size : " + chunkSize);
            Log.d(TAG, "- Number Of Threads For Normal Parallel Executor : " + normalParallelNThreads);
            Log.d(TAG, "- Number Of Threads For Chunk Parallel Executor : " + chunkParallelNThreads);
            Log.d(TAG, "- Max Retry Count : " + maxRetryCount);
            Log.d(TAG, "- Buffer Size : " + bufferSize);
            Log.d(TAG, "- GeoIpLocation : " + geoIpLocation.toString());
        }

        Log.d(TAG, "=> Initialized.");
    }

    /**
     * Passes -1 for every optional value so all defaults apply; maxEncodeTime becomes 0 through
     * the 11-argument overload.
     */
    public static void initialize(Context newContext, Environment newEnvironment, File newCacheRootDir,
                                  String newServiceCode, String newServiceVersion)
            throws Exception {
        initialize(newContext, newEnvironment, newCacheRootDir,
                newServiceCode, newServiceVersion,
                -1 /* uploadTypeBaseSize is unset */,
                -1L /* chunkSize is unset */,
                -1 /* normalParallelNThreads is unset */,
                -1 /* chunkParallelNThreads is unset */,
                -1 /* maxRetryCount is unset */,
                -1 /* bufferSize is unset */);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Starts an UpgradeRunner when the cached version is missing or older than VERSION, for
     * example a cached 1.0.x against 1.1.0.
     */
    private static void runUpgrader() {
        try {
            Version oldVersion = getVersionInfoCacheData();

            // A null cached version covers a first run or an unreadable cache entry and is treated
            // as needing the upgrade.
            if (oldVersion == null || oldVersion.compareTo(VERSION) < 0) {
                UpgradeRunner upgradeRunner = new UpgradeRunner(oldVersion, VERSION);
                upgradeRunner.start();
            }
        } catch (Exception e) {
            Log.w(TAG, "Running Upgrader Error. Exception = " + CommonHelper.getStackTrace(e));
        } finally {
            // Runs even when starting the upgrader threw, so the current VERSION is recorded and
            // the next initialize does not start it again.
            setVersionInfoCacheData(VERSION);
        }
    }

    private static Version getVersionInfoCacheData() {
        return CacheDataHelper.getSosVersionInfoCacheData(cacheRootDir, bufferSize);
    }

    /**
     * Write failures are only logged, so the version record may stay stale without affecting
     * initialize.
     */
    private static void setVersionInfoCacheData(Version newVersion) {
        try {
            CacheDataHelper.setSosVersionInfoCacheData(cacheRootDir, newVersion);
        } catch (Exception e) {
            Log.w(TAG, "Setting Version Info Error. Exception = " + CommonHelper.getStackTrace(e));
        }
    }

    /**
     * Both cache-directory removals require initialize, since cacheRootDir is only set there; the
     * helpers' boolean results are returned unchanged.
     */
    public static boolean removeCacheFilesInCacheFileDir(String regex) throws Exception {
        if (!initialized) {
            Log.e(TAG, ErrorCode.INIT_REQUIRED.getDescription());
            throw new IllegalStateException(ErrorCode.INIT_REQUIRED.getErrorCodeMessage());
        }

        return CacheFileHelper.deleteCacheFilesInCacheFileDir(cacheRootDir, regex);
    }

    public static boolean removeSubDirInCacheFileDir(String subDirName) throws Exception {
        if (!initialized) {
            Log.e(TAG, ErrorCode.INIT_REQUIRED.getDescription());
            throw new IllegalStateException(ErrorCode.INIT_REQUIRED.getErrorCodeMessage());
        }

        return CacheFileHelper.deleteSubDirInCacheFileDir(cacheRootDir, subDirName);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * service stays null until initialize succeeds, so these accessors need a prior initialize.
     */
    public static String getServiceInfo() {
        return service.getInfo();
    }

    public static String getServiceCode() {
        return service.getCode();
    }

    public static String getServiceVersion() {
        return service.getVersion();
    }

    /**
     * Changes the Service held since initialize rather than replacing it, so anything that already
     * holds that Service sees the new version.
     */
    public static void setServiceVersion(String newServiceVersion) {
        service.setVersion(newServiceVersion);
    }

    public static String getServiceUserId() {
        return service.getUserId();
    }

    /**
     * The user id gates every upload pre-check and scopes the user metadata cache queries and
     * removals.
     */
    public static void setServiceUserId(String newServiceUserId) {
        service.setUserId(newServiceUserId);
    }

    /**
     * Null and "" both count as unset.
     */
    private static boolean isServiceUserIdSet() {
        return !TextUtils.isEmpty(service.getUserId());
    }

    public static GeoIpLocation getGeoIpLocation() {
        return geoIpLocation;
    }

    public static Environment getEnvironment() {
        return environment;
    }

    /**
     * Replaces the GeoIpLocation with one built for the new environment using the 3-second expiry
     * and writes it to the cache; an exception from that write propagates after the environment is
     * already changed.
     */
    public static void setEnvironment(Environment newEnvironment) throws Exception {
        environment = newEnvironment;

        setGeoIpLocation(cacheRootDir, service,
                makeGeoIpLocation(environment, EXPIRY_TIME_BY_ENVIRONMENT_CHANGE_IN_MSEC));

        Log.d(TAG, "GeoIpLocation Changed By Setting Environment : " + geoIpLocation);
    }

    public static void setHttpRequestInterceptor(HttpRequestInterceptor newHttpRequestInterceptor) {
        httpRequestInterceptor = newHttpRequestInterceptor;
    }

    /**
     * No validation here; a zero or negative value is caught later by the doAsync pre-checks.
     */
    public static void setChunkSize(long newChunkSize) {
        chunkSize = newChunkSize;
    }

    /**
     * Any type other than NORMAL selects the chunk pools; uploadWay must already be SEQUENTIAL or
     * PARALLEL, since the maps hold no AUTO entry and get would return null.
     */
    private static ExecutorService getExecutorService(UploadType uploadType, UploadWay uploadWay) {
        return (uploadType == UploadType.NORMAL ? normalExecutorServices.get(uploadWay) : chunkExecutorServices.get(uploadWay));
    }

    /**
     * All tasks share one handler created with the request count. For example, 3 requests give a
     * handler expecting 3 completions for this file. An empty request list yields an empty task
     * list. The listener receives the list, to cancel it or, in a list upload, to submit it.
     */
    private static List<PerceivableFutureTask> makeUploadFutureTasks(List<Request> requestList, FileUploadListener listener) {
        List<PerceivableFutureTask> futureTaskList = new ArrayList<PerceivableFutureTask>();

        UploadFutureTaskHandler futureTaskHandler = new UploadFutureTaskHandler(requestList.size(), listener);

        for (Request request : requestList) {
            futureTaskList.add(new PerceivableFutureTask(request, futureTaskHandler));
        }

        if (listener != null) {
            listener.onCreation(futureTaskList);
        }

        return futureTaskList;
    }

    /**
     * A null or empty list submits nothing; otherwise every task goes to the same pool in list
     * order.
     */
    public static void submitUploadRequests(UploadType uploadType, UploadWay uploadWay,
                                            List<PerceivableFutureTask> futureTaskList) {

        if (futureTaskList == null || futureTaskList.isEmpty()) {
            return;
        }

        ExecutorService executor = getExecutorService(uploadType, uploadWay);

        for (PerceivableFutureTask futureTask : futureTaskList) {
            executor.submit(futureTask);
        }
    }

    /**
     * cancel(true) lets running tasks be interrupted as well as stopping queued ones; null or
     * empty lists are ignored.
     */
    public static void cancelUploadRequests(List<PerceivableFutureTask> futureTaskList) {
        if (futureTaskList == null || futureTaskList.isEmpty()) {
            return;
        }

        for (PerceivableFutureTask task : futureTaskList) {
            task.cancel(true);
        }
    }

    /**
     * Cancels every file's task list in the map, as produced for a list upload.
     */
    public static void cancelUploadRequestsLists(Map<Integer, List<PerceivableFutureTask>> futureTaskListMap) {
        if (futureTaskListMap == null || futureTaskListMap.isEmpty()) {
            return;
        }

        for (List<PerceivableFutureTask> futureTaskList : futureTaskListMap.values()) {
            cancelUploadRequests(futureTaskList);
        }
    }

    /**
     * Orderly shutdown first, then shutdownNow if the pool has not terminated within the timeout;
     * if the wait is interrupted the exception is only logged and shutdownNow is not called.
     */
    private static void shutdownExecutorService(ExecutorService executorService, long waitTimeOutInSec) {
        if (executorService == null || executorService.isShutdown()) {
            return;
        }

        executorService.shutdown();

        try {
            if (!executorService.awaitTermination(waitTimeOutInSec, TimeUnit.SECONDS)) {
                executorService.shutdownNow();
            }
        } catch (Exception e) {
            Log.w(TAG, CommonHelper.getStackTrace(e));
        }
    }

    /**
     * Shuts down the common pool, then both normal pools, then both chunk pools, each with its own
     * wait, and clears the initialized flag; other static settings keep their values until the
     * next initialize overwrites them.
     */
    public static void destory() {
        Log.d(TAG, "=> Destroying...");

        if (initialized) {
            /* Common ExecutorService */
            if (commonExecutorService != null) {
                shutdownExecutorService(commonExecutorService, COMMON_ES_AWAIT_TERMINATION_IN_SEC);
            }

            /* Normal ExecutorService */
            if (normalExecutorServices != null && !normalExecutorServices.isEmpty()) {
                for (ExecutorService executorService : normalExecutorServices.values()) {
                    if (executorService != null) {
                        shutdownExecutorService(executorService, NORMAL_ES_AWAIT_TERMINATION_IN_SEC);
                    }
                }
            }

            /* Chunk ExecutorService */
            if (chunkExecutorServices != null && !chunkExecutorServices.isEmpty()) {
                for (ExecutorService executorService : chunkExecutorServices.values()) {
                    if (executorService != null) {
                        shutdownExecutorService(executorService, CHUNK_ES_AWAIT_TERMINATION_IN_SEC);
                    }
                }
            }

            initialized = false;
        }

        Log.d(TAG, "=> Destroyed.");
    }

    /**
     * Only the expiry is set for RELEASE, leaving country code and UD server for
     * updateGeoIpLocation to fill from the server; any other environment copies both from the
     * Environment.
     */
    private static GeoIpLocation makeGeoIpLocation(Environment environment, long expiryTimeInMillis) {
        GeoIpLocation geoIpLocation = new GeoIpLocation();

        geoIpLocation.setExpiryTimeInMillis(expiryTimeInMillis);

        // Compared by reference, so only the exact Environments.RELEASE instance is treated as
        // release.
        if (environment != Environments.RELEASE) {
            geoIpLocation.setCountryCode(environment.getCountryCode());
            geoIpLocation.setUdServer(environment.getUdServer());
        }

        return geoIpLocation;
    }

    /**
     * The in-memory field is replaced before the cache write, so a failing write still leaves the
     * new value in memory.
     */
    private static void setGeoIpLocation(File cacheRootDir, Service service, GeoIpLocation newGeoIpLocation)
            throws Exception {
        geoIpLocation = newGeoIpLocation;

        Log.d(TAG, "Set GeoIpLocation = " + geoIpLocation);

        CacheDataHelper.setGeoIpLocationCacheData(cacheRootDir, service.getCode(), geoIpLocation);
    }

    /**
     * Resets the GeoIpLocation to the current environment's default with the 3-second expiry;
     * errors are only logged.
     */
    public static void setGeoIpLocationBySOS() {
        try {
            setGeoIpLocation(cacheRootDir, service, makeGeoIpLocation(environment, EXPIRY_TIME_BY_SOS_IN_MSEC));
        } catch (Exception e) {
            Log.w(TAG, "Setting GeoIpLocation By SOS Error. Exception = " + CommonHelper.getStackTrace(e));
        }
    }

    /**
     * Valid only when the location is non-null, its cache entry has not expired by the location's
     * own expiry, and the cached copy reads back and equals it; each failing case logs its reason
     * and returns false.
     */
    private static boolean isGeoIpLocationValid(File cacheRootDir, Service service, GeoIpLocation geoIpLocation, int bufferSize) {
        boolean valid = false;

        if (geoIpLocation == null) {
            Log.w(TAG, "Invalid GeoIpLocation. GeoIpLocation is null.");
        } else if (CacheDataHelper.isGeoIpLocationCacheDataExpired(cacheRootDir, service.getCode(),
                geoIpLocation.getExpiryTimeInMillis())) {
            Log.w(TAG, "Invalid GeoIpLocation. GeoIpLocation Cache Data Expired.");
        } else {
            GeoIpLocation geoIpLocationCacheData =
                    CacheDataHelper.getGeoIpLocationCacheData(cacheRootDir, service.getCode(), bufferSize);

            if (geoIpLocationCacheData == null) {
                Log.w(TAG, "Invalid GeoIpLocation. Getting Cached Data Error.");
            } else if (!(geoIpLocation.equals(geoIpLocationCacheData))) {
                Log.w(TAG, "Invalid GeoIpLocation. Not Equal To Cached Data."
                        + " GeoIpLocation = " + geoIpLocation
                        + ", Cached GeoIpLocation = " + geoIpLocationCacheData);
            } else {
                valid = true;
            }
        }

        return valid;
    }

    /**
     * Synchronized on the class so concurrent callers refresh one at a time. Outside RELEASE, or
     * while the given location is still valid, it returns at once; otherwise it fetches a new
     * location from the given location's UD server and stores it.
     */
    public static synchronized void updateGeoIpLocation(Environment environment, File cacheRootDir, Service service, GeoIpLocation geoIpLocation,
                                                        int maxRetryCount, int bufferSize, HttpRequestInterceptor httpRequestInterceptor) {
        if (environment != Environments.RELEASE ||
                isGeoIpLocationValid(cacheRootDir, service, geoIpLocation, bufferSize)) {
            return;
        }

        try {
            Request<RequestResult<SosResponseBody>, SosResponseBody> request =
                    new SosRequest(cacheRootDir, RequestType.GEOIPLOCATION_UPDATE, null, geoIpLocation.getUdServer(),
                            maxRetryCount, httpRequestInterceptor, null);

            // No handler, so this task reports to no listener; the caller reads its result
            // directly.
            PerceivableFutureTask futureTask = new PerceivableFutureTask(request, null);

            commonExecutorService.submit(futureTask);

            // Blocks the calling thread until the request completes on the common pool.
            RequestResult<SosResponseBody> requestResult = (RequestResult<SosResponseBody>) futureTask.get();

            GeoIpLocation newGeoIpLocation =
                    requestResult.getResponseBody().getObject().convertToGeoIpLocation();

            Log.d(TAG, "GeoIpLocation For Update = " + newGeoIpLocation);

            setGeoIpLocation(cacheRootDir, service, newGeoIpLocation);
        } catch (RejectedExecutionException e) {
            Log.w(TAG, CommonHelper.getStackTrace(e));
        } catch (Exception e) {
            Log.w(TAG, "Cannot Update GeoIpLocation. Exception = " + CommonHelper.getStackTrace(e));

            try {
                GeoIpLocation geoIpLocationOnCacheData =
                        CacheDataHelper.getGeoIpLocationCacheData(cacheRootDir, service.getCode(), bufferSize);

                /*
                 * 저장된 값이 아무 것도 없을 때만 기본 값을 설정한다.
                 */

                if (geoIpLocationOnCacheData == null) {
                    Log.w(TAG, "Setting Default GeoIpLocation... ");

                    setGeoIpLocation(cacheRootDir, service, makeGeoIpLocation(environment, EXPIRY_TIME_BY_SOS_IN_MSEC));
                }
            } catch (Exception ex) {
                Log.w(TAG, "Setting Default GeoIpLocation Error. Exception = " + CommonHelper.getStackTrace(ex));
            }
        }
    }

    /**
     * Inclusive threshold: with the 5 MB default (5242880 bytes) a file of exactly 5242880 bytes
     * is NORMAL and one of 5242881 bytes is CHUNK.
     */
    private static UploadType determineUploadType(File file, int uploadTypeBaseSize) {
        return (file.length() <= uploadTypeBaseSize ? UploadType.NORMAL : UploadType.CHUNK);
    }

    /**
     * CHUNK uploads default to the parallel pool; NORMAL uploads default to the single-thread
     * sequential pool.
     */
    private static UploadWay determineUploadWay(UploadType uploadType) {
        return (uploadType == UploadType.CHUNK ? UploadWay.PARALLEL : UploadWay.SEQUENTIAL);
    }

    /**
     * Gives the MetaData an id if it has none or has expired, persisting it to the cache file;
     * otherwise it only fires the start and success callbacks.
     */
    private static void prepare(File cacheRootDir, MetaData metaData,
                                int maxRetryCount, HttpRequestInterceptor httpRequestInterceptor,
                                FileUploadListener listener)
            throws Exception {

        if (listener != null) {
            listener.onPreparationStart();
        }

        if (TextUtils.isEmpty(metaData.getId()) || metaData.isExpired()) {
            if (metaData.getUploadType() == UploadType.CHUNK) {
                Request<RequestResult<SosResponseBody>, SosResponseBody> request = null;

                try {
                    // The CHUNK preparation request runs on the common pool and this thread waits
                    // on its result, so the server-issued id is known before any unit request is
                    // built.
                    request = new SosRequest(cacheRootDir, RequestType.CHUNK_UPLOAD_PREPARATION,
                            new PreparationParameter(metaData), metaData.getUdServer(), maxRetryCount,
                            httpRequestInterceptor, listener);

                    PerceivableFutureTask futureTask = new PerceivableFutureTask(request, null);

                    commonExecutorService.submit(futureTask);

                    RequestResult<SosResponseBody> requestResult =
                            (RequestResult<SosResponseBody>) futureTask.get();

                    metaData.setId(requestResult.getResponseBody().getObject().getId());
                    // The prepared time recorded here is what the MetaData's expiry check relies
                    // on later.
                    metaData.setPreparedTime(System.currentTimeMillis());
                } catch (Exception e) {
                    Log.e(TAG, ErrorCode.PREPARATION_FAILURE.getDescription()
                            + " Exception = " + CommonHelper.getStackTrace(e));

                    dispatchLog(LogType.ERROR, LogHelper.getRequestErrorLogData(request, e));

                    if (listener != null) {
                        listener.onPreparationFailure(e);
                    }

                    throw e;
                }
            } else {
                // A NORMAL upload makes no server round trip here; its id is the current time in
                // milliseconds, or one more than the last such id, so that files prepared in the
                // same millisecond still get ids of their own.
                final long now = Calendar.getInstance().getTimeInMillis();
                // Example: if the last id was 1000 and now is also 1000, the id becomes 1001; if
                // now is 2000, it becomes 2000.
                metaData.setId(String.valueOf(lastNormalUploadId.updateAndGet(last -> Math.max(last + 1, now))));
            }

            // Written in both branches, so the cache file always holds the newly issued id.
            CacheDataHelper.setMetaDataToCacheFile(cacheRootDir, metaData);
        }

        // Also fires when no preparation was needed, passing the id already on the MetaData.
        if (listener != null) {
            listener.onPreparationSuccess(metaData.getUploadType(),
                    metaData.getUploadWay(), metaData.getId());
        }
    }

    /**
     * Builds one request per unit not yet marked uploaded, using NORMAL_UPLOAD or CHUNK_UPLOAD by
     * the MetaData's type.
     */
    private static List<Request> makeUploadRequests(File cacheRootDir, MetaData metaData,
                                                    int maxRetryCount, int bufferSize, int maxEncodeTime,
                                                    HttpRequestInterceptor httpRequestInterceptor,
                                                    FileUploadListener listener)
            throws Exception {
        List<Request> requestList = new ArrayList<Request>();

        RequestType requestType = (metaData.getUploadType() == UploadType.NORMAL ?
                RequestType.NORMAL_UPLOAD : RequestType.CHUNK_UPLOAD);

        // When every unit is already uploaded, the list stays empty and
        // onFileDataUploadPreparation is not fired.
        if (!metaData.areAllUnitsUploaded()) {
            long transferByteSize = metaData.getTransferByteSize();

            if (listener != null) {
                listener.onFileDataUploadPreparation(transferByteSize);
            }

            // Example: unit flags [1, 0, 0] give requests for units 1 and 2 only, so a resumed
            // upload skips what the server already has.
            for (int i = 0; i < metaData.getUnitUploadInfo().length(); i++) {
                if (metaData.getUnitUploadInfo().get(i) == 1) {
                    /* 이미 업로드 된 Unit 은 Request 를 만들지 않는다. */
                    continue;
                }

                requestList.add(new SosRequest(cacheRootDir, requestType,
                        new UploadParameter(metaData, i, bufferSize, maxEncodeTime),
                        metaData.getUdServer(), maxRetryCount, httpRequestInterceptor, listener));
            }
        }

        return requestList;
    }

    /**
     * Synchronous path-based upload taking every setting as an argument; any failure before
     * submission fires onCreationFailure and is rethrown, and only a fully built task list is
     * submitted.
     */
    public static void fileUpload(File cacheRootDir, Version sosVersion, Service service, String udServer,
                                  String filePath, FileType fileType, UploadType uploadType, UploadWay uploadWay,
                                  int uploadTypeBaseSize, long chunkSize,
                                  int maxRetryCount, int bufferSize, int maxEncodeTime,
                                  HttpRequestInterceptor httpRequestInterceptor, FileUploadListener listener)
            throws Exception {
        List<PerceivableFutureTask> futureTaskList = null;
        Exception exception = null;

        if (listener != null) {
            listener.onCreationStart();
        }

        File file = new File(filePath);

        UploadType determinedUploadType = uploadType;
        UploadWay determinedUploadWay = uploadWay;

        try {
            // AUTO type is resolved first because the AUTO way depends on the resolved type.
            if (determinedUploadType == UploadType.AUTO) {
                determinedUploadType = determineUploadType(file, uploadTypeBaseSize);
            }

            if (determinedUploadWay == UploadWay.AUTO) {
                determinedUploadWay = determineUploadWay(determinedUploadType);
            }

            // A NORMAL upload sends the whole file as one unit; a CHUNK upload uses chunkSize as
            // the unit size.
            long unitSize = file.length();

            if (determinedUploadType == UploadType.CHUNK) {
                unitSize = chunkSize;
            }

            MetaData metaData = new MetaData(sosVersion, service, udServer,
                    determinedUploadType, determinedUploadWay, file, fileType, unitSize);

            prepare(cacheRootDir, metaData.initiate(), maxRetryCount, httpRequestInterceptor, listener);

            List<Request> requestList =
                    makeUploadRequests(cacheRootDir, metaData, maxRetryCount, bufferSize, maxEncodeTime,
                            httpRequestInterceptor, listener);

            futureTaskList = makeUploadFutureTasks(requestList, listener);
        } catch (Exception e) {
            Log.e(TAG, ErrorCode.REQUEST_CREATION_FAILURE.getDescription()
                    + " File = " + file.getAbsolutePath()
                    + ", Exception = " + CommonHelper.getStackTrace(e));

            if (listener != null) {
                listener.onCreationFailure(e);
            }

            exception = e;
        }

        // Rethrown outside the try, so submission is reached only when creation succeeded.
        if (exception != null) {
            throw exception;
        }

        submitUploadRequests(determinedUploadType, determinedUploadWay, futureTaskList);
    }

    /**
     * Runs the same pre-checks as the other async uploads, in the same order, reporting the first
     * failure through onPreCheckError instead of throwing.
     */
    public static void doAsyncVideoUpload(String version, String token, String filePath, UploadWay uploadWay,
                                          FileUploadListener listener, UploadCancelListener cancelListener) {
        if (!initialized) {
            Log.e(TAG, ErrorCode.INIT_REQUIRED.getDescription());

            if (listener != null) {
                listener.onPreCheckError(new IllegalStateException(ErrorCode.INIT_REQUIRED.getErrorCodeMessage()));
            }

            return;
        }

        if (!NetworkHelper.isConnected(context)) {
            Log.e(TAG, ErrorCode.NETWORK_CONNECTION_REQUIRED.getDescription());

            if (listener != null) {
                listener.onPreCheckError(new IllegalStateException(ErrorCode.NETWORK_CONNECTION_REQUIRED.getErrorCodeMessage()));
            }

            return;
        }

        if (!isServiceUserIdSet()) {
            Log.e(TAG, ErrorCode.SERVICE_USER_ID_REQUIRED.getDescription());

            if (listener != null) {
                listener.onPreCheckError(new IllegalStateException(ErrorCode.SERVICE_USER_ID_REQUIRED.getErrorCodeMessage()));
            }

            return;
        }

        if (chunkSize <= 0L) {
            Log.e(TAG, ErrorCode.INCORRECT_CHUNK_SIZE.getDescription() + "(" + chunkSize + ")");

            if (listener != null) {
                listener.onPreCheckError(new IllegalStateException(ErrorCode.INCORRECT_CHUNK_SIZE.getErrorCodeMessage()));
            }

            return;
        }

        File file = new File(filePath);
        if (!FileHelper.isFileExist(file)) {
            Log.e(TAG, ErrorCode.FILE_NOT_EXIST.getDescription() + "(" + filePath + ")");

            if (listener != null) {
                listener.onPreCheckError(new IllegalArgumentException(ErrorCode.FILE_NOT_EXIST.getErrorCodeMessage()));
            }

            return;
        }

        // Unlike the other async uploads this one runs on the common pool rather than a new
        // thread.
        commonExecutorService.execute(
                new VideoUploader(cacheRootDir, getEnvironment(), version, token, filePath,
                        chunkSize, 3, null, listener, cancelListener));
    }

    /**
     * Pre-checks run in order: initialized, network, user id, chunk size, file existence; the
     * first failure is reported and the method returns.
     */
    public static void doAsyncFileUpload(String filePath, FileType fileType, UploadType uploadType, UploadWay uploadWay,
                                         FileUploadListener listener) {
        if (!initialized) {
            Log.e(TAG, ErrorCode.INIT_REQUIRED.getDescription());

            if (listener != null) {
                listener.onPreCheckError(new IllegalStateException(ErrorCode.INIT_REQUIRED.getErrorCodeMessage()));
            }

            return;
        }

        if (!NetworkHelper.isConnected(context)) {
            Log.e(TAG, ErrorCode.NETWORK_CONNECTION_REQUIRED.getDescription());

            if (listener != null) {
                listener.onPreCheckError(new IllegalStateException(ErrorCode.NETWORK_CONNECTION_REQUIRED.getErrorCodeMessage()));
            }

            return;
        }

        if (!isServiceUserIdSet()) {
            Log.e(TAG, ErrorCode.SERVICE_USER_ID_REQUIRED.getDescription());

            if (listener != null) {
                listener.onPreCheckError(new IllegalStateException(ErrorCode.SERVICE_USER_ID_REQUIRED.getErrorCodeMessage()));
            }

            return;
        }

        // Checked even for uploads that may turn out NORMAL, since AUTO resolution happens later.
        if (chunkSize <= 0L) {
            Log.e(TAG, ErrorCode.INCORRECT_CHUNK_SIZE.getDescription() + "(" + chunkSize + ")");

            if (listener != null) {
                listener.onPreCheckError(new IllegalStateException(ErrorCode.INCORRECT_CHUNK_SIZE.getErrorCodeMessage()));
            }

            return;
        }

        File file = new File(filePath);
        if (!FileHelper.isFileExist(file)) {
            Log.e(TAG, ErrorCode.FILE_NOT_EXIST.getDescription() + "(" + filePath + ")");

            if (listener != null) {
                listener.onPreCheckError(new IllegalArgumentException(ErrorCode.FILE_NOT_EXIST.getErrorCodeMessage()));
            }

            return;
        }

        // Settings are read now and passed by value or reference into the uploader, so a later
        // setChunkSize does not affect an upload already started.
        new Thread(
                new FilePathUploader(cacheRootDir, environment, VERSION, service, geoIpLocation, filePath, fileType,
                        uploadType, uploadWay, uploadTypeBaseSize, chunkSize, maxRetryCount, bufferSize, maxEncodeTime,
                        httpRequestInterceptor, listener)).start();
    }

    /**
     * Prepares every existing file in order, then submits each file's tasks. Missing files are
     * skipped, so indices refer to the filtered list: paths [a, missing, c] give index 0 for a and
     * index 1 for c.
     */
    public static void fileListUpload(File cacheRootDir, Version sosVersion, Service service, String udServer,
                                      List<String> filePathList, FileType fileType, UploadType uploadType, UploadWay uploadWay,
                                      int uploadTypeBaseSize, long chunkSize,
                                      int maxRetryCount, int bufferSize, int maxEncodeTime,
                                      HttpRequestInterceptor httpRequestInterceptor, FileListUploadListener listListener)
            throws Exception {
        List<File> fileList = new ArrayList<File>();
        for (String filePath : filePathList) {
            File file = new File(filePath);

            if (!FileHelper.isFileExist(file)) {
                Log.w(TAG, "File Not Exist. Ignoring The File. filePath = " + filePath);
                continue;
            }

            fileList.add(file);
        }

        // The counter and maps are shared by all per-file CommonFileUploadListener objects, keyed
        // by file index.
        int totalFileCount = fileList.size();
        AtomicInteger totalRemainFileCounter = new AtomicInteger(totalFileCount);
        Map<Integer, List<PerceivableFutureTask>> totalFutureTaskListMap =
                new ConcurrentHashMap<Integer, List<PerceivableFutureTask>>();

        Map<Integer, Result> totalResultMap = new ConcurrentHashMap<Integer, Result>();
        Map<Integer, FileDataTransferInfo> totalFileDataTransferInfoMap =
                new ConcurrentHashMap<Integer, FileDataTransferInfo>();

        List<MetaData> metaDataList = new ArrayList<MetaData>();

        Map<Integer, String> idMap = new HashMap<Integer, String>();

        for (int i = 0; i < totalFileCount; i++) {
            if (listListener != null) {
                listListener.onCreationStart(i);
            }

            FileUploadListener listener;

            try {
                listener = new CommonFileUploadListener(i, totalRemainFileCounter,
                        totalFutureTaskListMap, totalResultMap,
                        totalFileDataTransferInfoMap, listListener);

                UploadType determinedUploadType = uploadType;

                if (determinedUploadType == UploadType.AUTO) {
                    determinedUploadType = determineUploadType(fileList.get(i), uploadTypeBaseSize);
                }

                UploadWay determinedUploadWay = uploadWay;

                if (determinedUploadWay == UploadWay.AUTO) {
                    determinedUploadWay = determineUploadWay(determinedUploadType);
                }

                long unitSize = fileList.get(i).length();

                if (determinedUploadType == UploadType.CHUNK) {
                    unitSize = chunkSize;
                }

                MetaData metaData = new MetaData(sosVersion, service, udServer,
                        determinedUploadType, determinedUploadWay, fileList.get(i), fileType, unitSize);

                prepare(cacheRootDir, metaData.initiate(), maxRetryCount, httpRequestInterceptor, listener);

                List<Request> requestList =
                        makeUploadRequests(cacheRootDir, metaData, maxRetryCount, bufferSize, maxEncodeTime,
                                httpRequestInterceptor, listener);

                // The returned list is not kept here; it reaches the listener through onCreation,
                // and the submit loop below reads it back from totalFutureTaskListMap.
                makeUploadFutureTasks(requestList, listener);

                metaDataList.add(metaData);
                idMap.put(i, metaData.getId());

                if (listListener != null) {
                    listListener.onCreationProgress(i + 1, totalFileCount);
                }
            } catch (Exception e) {
                Log.e(TAG, ErrorCode.REQUEST_CREATION_FAILURE.getDescription()
                        + " File = " + fileList.get(i).getAbsolutePath()
                        + ", Exception = " + CommonHelper.getStackTrace(e));

                if (listListener != null) {
                    listListener.onCreationFailure(i, e);
                }

                // The first failing file stops the loop, so tasks already built for earlier files
                // are never submitted by this method.
                throw e;
            }
        }

        // Both completion callbacks fire only after every file was prepared; with no existing
        // files they receive an empty map.
        if (listListener != null) {
            listListener.onPreparationComplete(idMap);

            listListener.onCreationComplete(totalFutureTaskListMap);
        }

        // A file whose entry is absent from the map gets null here, which submitUploadRequests
        // treats as nothing to submit.
        for (int i = 0; i < totalFileCount; i++) {
            submitUploadRequests(metaDataList.get(i).getUploadType(), metaDataList.get(i).getUploadWay(),
                    totalFutureTaskListMap.get(i));
        }
    }

    /**
     * Same pre-checks as the single-file path, with an empty or null list check in place of the
     * file existence check.
     */
    public static void doAsyncFileListUpload(List<String> filePathList, FileType fileType,
                                             UploadType uploadType, UploadWay uploadWay,
                                             FileListUploadListener listListener) {
        if (!initialized) {
            Log.e(TAG, ErrorCode.INIT_REQUIRED.getDescription());

            if (listListener != null) {
                listListener.onPreCheckError(new IllegalStateException(ErrorCode.INIT_REQUIRED.getErrorCodeMessage()));
            }

            return;
        }

        if (!NetworkHelper.isConnected(context)) {
            Log.e(TAG, ErrorCode.NETWORK_CONNECTION_REQUIRED.getDescription());

            if (listListener != null) {
                listListener.onPreCheckError(new IllegalStateException(ErrorCode.NETWORK_CONNECTION_REQUIRED.getErrorCodeMessage()));
            }

            return;
        }

        if (!isServiceUserIdSet()) {
            Log.e(TAG, ErrorCode.SERVICE_USER_ID_REQUIRED.getDescription());

            if (listListener != null) {
                listListener.onPreCheckError(new IllegalStateException(ErrorCode.SERVICE_USER_ID_REQUIRED.getErrorCodeMessage()));
            }

            return;
        }

        if (chunkSize <= 0L) {
            Log.e(TAG, ErrorCode.INCORRECT_CHUNK_SIZE.getDescription() + "(" + chunkSize + ")");

            if (listListener != null) {
                listListener.onPreCheckError(new IllegalStateException(ErrorCode.INCORRECT_CHUNK_SIZE.getErrorCodeMessage()));
            }

            return;
        }

        if (filePathList == null || filePathList.isEmpty()) {
            Log.e(TAG, ErrorCode.INCORRECT_LIST.getDescription());

            if (listListener != null) {
                listListener.onPreCheckError(new IllegalArgumentException(ErrorCode.INCORRECT_LIST.getErrorCodeMessage()));
            }

            return;
        }

        new Thread(
                new FilePathListUploader(cacheRootDir, environment, VERSION, service, geoIpLocation,
                        filePathList, fileType, uploadType, uploadWay, uploadTypeBaseSize, chunkSize,
                        maxRetryCount, bufferSize, maxEncodeTime, httpRequestInterceptor, listListener)).start();
    }

    /**
     * Same as the overload above, but size, retry, buffer and encode settings come from options,
     * which must be non-null; service, environment and interceptor still come from the static
     * fields.
     */
    public static void doAsyncFileListUpload(List<String> filePathList, FileType fileType,
                                             UploadType uploadType, UploadWay uploadWay, UploadOptions options,
                                             FileListUploadListener listListener) {
        if (!initialized) {
            Log.e(TAG, ErrorCode.INIT_REQUIRED.getDescription());

            if (listListener != null) {
                listListener.onPreCheckError(new IllegalStateException(ErrorCode.INIT_REQUIRED.getErrorCodeMessage()));
            }

            return;
        }

        if (!NetworkHelper.isConnected(context)) {
            Log.e(TAG, ErrorCode.NETWORK_CONNECTION_REQUIRED.getDescription());

            if (listListener != null) {
                listListener.onPreCheckError(new IllegalStateException(ErrorCode.NETWORK_CONNECTION_REQUIRED.getErrorCodeMessage()));
            }

            return;
        }

        if (!isServiceUserIdSet()) {
            Log.e(TAG, ErrorCode.SERVICE_USER_ID_REQUIRED.getDescription());

            if (listListener != null) {
                listListener.onPreCheckError(new IllegalStateException(ErrorCode.SERVICE_USER_ID_REQUIRED.getErrorCodeMessage()));
            }

            return;
        }

        if (chunkSize <= 0L) {
            Log.e(TAG, ErrorCode.INCORRECT_CHUNK_SIZE.getDescription() + "(" + chunkSize + ")");

            if (listListener != null) {
                listListener.onPreCheckError(new IllegalStateException(ErrorCode.INCORRECT_CHUNK_SIZE.getErrorCodeMessage()));
            }

            return;
        }

        if (filePathList == null || filePathList.isEmpty()) {
            Log.e(TAG, ErrorCode.INCORRECT_LIST.getDescription());

            if (listListener != null) {
                listListener.onPreCheckError(new IllegalArgumentException(ErrorCode.INCORRECT_LIST.getErrorCodeMessage()));
            }

            return;
        }

        new Thread(
                new FilePathListUploader(cacheRootDir, environment, VERSION, service, geoIpLocation,
                        filePathList, fileType, uploadType, uploadWay, options.getUploadTypeBaseSize(),
                        options.getChunkSize(), options.getMaxRetryCount(), options.getBufferSize(),
                        options.getMaxEncodeTime(), httpRequestInterceptor, listListener)).start();
    }

    /**
     * Metadata queries and the user-scoped removal require initialize and a user id, since the
     * cache is partitioned by that id.
     */
    public static MetaData getCachedUserMetaData(String id) throws Exception {
        if (!initialized) {
            Log.e(TAG, ErrorCode.INIT_REQUIRED.getDescription());
            throw new IllegalStateException(ErrorCode.INIT_REQUIRED.getErrorCodeMessage());
        }

        if (!isServiceUserIdSet()) {
            Log.e(TAG, ErrorCode.SERVICE_USER_ID_REQUIRED.getDescription());
            throw new IllegalStateException(ErrorCode.SERVICE_USER_ID_REQUIRED.getErrorCodeMessage());
        }

        return CacheDataHelper.getCachedMetaDataById(cacheRootDir, service.getUserId(), id, bufferSize);
    }

    public static List<MetaData> getCachedUserMetaData(Map<Integer, String> idMap) throws Exception {
        if (!initialized) {
            Log.e(TAG, ErrorCode.INIT_REQUIRED.getDescription());
            throw new IllegalStateException(ErrorCode.INIT_REQUIRED.getErrorCodeMessage());
        }

        if (!isServiceUserIdSet()) {
            Log.e(TAG, ErrorCode.SERVICE_USER_ID_REQUIRED.getDescription());
            throw new IllegalStateException(ErrorCode.SERVICE_USER_ID_REQUIRED.getErrorCodeMessage());
        }

        return CacheDataHelper.getCachedMetaDataList(cacheRootDir, service.getUserId(), idMap, bufferSize);
    }

    public static List<MetaData> getCachedUserMetaDataList() throws Exception {
        if (!initialized) {
            Log.e(TAG, ErrorCode.INIT_REQUIRED.getDescription());
            throw new IllegalStateException(ErrorCode.INIT_REQUIRED.getErrorCodeMessage());
        }

        if (!isServiceUserIdSet()) {
            Log.e(TAG, ErrorCode.SERVICE_USER_ID_REQUIRED.getDescription());
            throw new IllegalStateException(ErrorCode.SERVICE_USER_ID_REQUIRED.getErrorCodeMessage());
        }

        return CacheDataHelper.getCachedMetaDataList(cacheRootDir, service.getUserId(), bufferSize);
    }

    public static int removeUserMetaDataCacheFiles() throws Exception {
        if (!initialized) {
            Log.e(TAG, ErrorCode.INIT_REQUIRED.getDescription());
            throw new IllegalStateException(ErrorCode.INIT_REQUIRED.getErrorCodeMessage());
        }

        if (!isServiceUserIdSet()) {
            Log.e(TAG, ErrorCode.SERVICE_USER_ID_REQUIRED.getDescription());
            throw new IllegalStateException(ErrorCode.SERVICE_USER_ID_REQUIRED.getErrorCodeMessage());
        }

        return CacheDataHelper.removeUserMetaDataCacheFiles(cacheRootDir, service.getUserId());
    }

    /**
     * Needs no user id because it clears metadata cache files for every user.
     */
    public static int removeAllUserMetaDataCacheFiles() throws Exception {
        if (!initialized) {
            Log.e(TAG, ErrorCode.INIT_REQUIRED.getDescription());
            throw new IllegalStateException(ErrorCode.INIT_REQUIRED.getErrorCodeMessage());
        }

        return CacheDataHelper.removeAllUserMetaDataCacheFiles(cacheRootDir);
    }

    /**
     * Metadata is usable only when its service code and user id match the current ones, ignoring
     * case, and some unit is still pending; a fully uploaded entry also has its cache file removed
     * as a side effect.
     */
    private static boolean isMetaDataValid(File cacheRootDir, MetaData metaData, Service service) {
        boolean valid = false;

        if (!service.getCode().equalsIgnoreCase(metaData.getService().getCode())) {
            Log.w(TAG, "Service Code Is Not Equal To Meta Data's Service Code.");
        } else if (!service.getUserId().equalsIgnoreCase(metaData.getService().getUserId())) {
            Log.w(TAG, "User Id Is Not Equal To Meta Data's User Id.");
        } else if (metaData.areAllUnitsUploaded()) {
            Log.w(TAG, "All Units Are Uploaded Already. Removing Cache File If Exist...");
            CacheDataHelper.removeMetaDataCacheFileById(cacheRootDir, service.getUserId(), metaData.getId());
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * Resumes an upload from cached MetaData: validity is checked inside the try, so an invalid
     * entry goes through onCreationFailure before being rethrown.
     */
    public static void fileUpload(File cacheRootDir, Service service, MetaData metaData,
                                  int maxRetryCount, int bufferSize, int maxEncodeTime,
                                  HttpRequestInterceptor httpRequestInterceptor, FileUploadListener listener)
            throws Exception {
        List<PerceivableFutureTask> futureTaskList = null;
        Exception exception = null;

        if (listener != null) {
            listener.onCreationStart();
        }

        try {
            if (!isMetaDataValid(cacheRootDir, metaData, service)) {
                Log.e(TAG, ErrorCode.INVALID_META_DATA.getDescription());
                throw new IllegalArgumentException(ErrorCode.INVALID_META_DATA.getErrorCodeMessage());
            }

            // No initiate call here; prepare reuses the cached id unless it is empty or expired.
            prepare(cacheRootDir, metaData, maxRetryCount, httpRequestInterceptor, listener);

            List<Request> requestList =
                    makeUploadRequests(cacheRootDir, metaData, maxRetryCount, bufferSize, maxEncodeTime,
                            httpRequestInterceptor, listener);

            futureTaskList = makeUploadFutureTasks(requestList, listener);
        } catch (Exception e) {
            Log.e(TAG, ErrorCode.REQUEST_CREATION_FAILURE.getDescription()
                    + " File = " + metaData.getFile().getAbsolutePath()
                    + ", Exception = " + CommonHelper.getStackTrace(e));

            if (listener != null) {
                listener.onCreationFailure(e);
            }

            exception = e;
        }

        if (exception != null) {
            throw exception;
        }

        submitUploadRequests(metaData.getUploadType(), metaData.getUploadWay(), futureTaskList);
    }

    /**
     * Unlike the path-based overload there is no chunk size check, since the MetaData already
     * carries its unit size.
     */
    public static void doAsyncFileUpload(MetaData metaData, FileUploadListener listener) {
        if (!initialized) {
            Log.e(TAG, ErrorCode.INIT_REQUIRED.getDescription());

            if (listener != null) {
                listener.onPreCheckError(new IllegalStateException(ErrorCode.INIT_REQUIRED.getErrorCodeMessage()));
            }

            return;
        }

        if (!NetworkHelper.isConnected(context)) {
            Log.e(TAG, ErrorCode.NETWORK_CONNECTION_REQUIRED.getDescription());

            if (listener != null) {
                listener.onPreCheckError(new IllegalStateException(ErrorCode.NETWORK_CONNECTION_REQUIRED.getErrorCodeMessage()));
            }

            return;
        }

        if (!isServiceUserIdSet()) {
            Log.e(TAG, ErrorCode.SERVICE_USER_ID_REQUIRED.getDescription());

            if (listener != null) {
                listener.onPreCheckError(new IllegalStateException(ErrorCode.SERVICE_USER_ID_REQUIRED.getErrorCodeMessage()));
            }

            return;
        }

        if (!FileHelper.isFileExist(metaData.getFile())) {
            Log.e(TAG, ErrorCode.FILE_NOT_EXIST.getDescription() + "(" + metaData.getFile().getAbsolutePath() + ")");

            if (listener != null) {
                listener.onPreCheckError(new IllegalArgumentException(ErrorCode.FILE_NOT_EXIST.getErrorCodeMessage()));
            }

            return;
        }

        new Thread(
                new MetaDataUploader(cacheRootDir, service, metaData, maxRetryCount, bufferSize,
                        maxEncodeTime, httpRequestInterceptor, listener)).start();
    }

    /**
     * Filters the caller's list in place, dropping entries whose file is missing or whose metadata
     * is invalid, then prepares and submits like the path-based list upload.
     */
    public static void fileListUpload(File cacheRootDir, Service service,
                                      List<MetaData> metaDataList, int maxRetryCount, int bufferSize, int maxEncodeTime,
                                      HttpRequestInterceptor httpRequestInterceptor, FileListUploadListener listListener)
            throws Exception {

        Iterator<MetaData> metaDataIterator = metaDataList.iterator();
        while (metaDataIterator.hasNext()) {
            MetaData metaData = metaDataIterator.next();

            if (!FileHelper.isFileExist(metaData.getFile())) {
                Log.w(TAG, "Meta Data's File Not Exist. Ignoring The File. filePath = " + metaData.getFile().getAbsolutePath());
                // Iterator removal changes the list passed in, so the caller must pass a
                // modifiable list and will see the filtered result.
                metaDataIterator.remove();
                continue;
            }

            if (!isMetaDataValid(cacheRootDir, metaData, service)) {
                Log.w(TAG, "Invalid Meta Data. Ignoring The Meta Data. metaData = " + metaData.toString());
                metaDataIterator.remove();
            }
        }

        // Indices below refer to the filtered list, not the caller's original positions.
        int totalMetaDataCount = metaDataList.size();
        AtomicInteger totalRemainMetaDataCounter = new AtomicInteger(totalMetaDataCount);
        Map<Integer, List<PerceivableFutureTask>> totalFutureTaskListMap =
                new ConcurrentHashMap<Integer, List<PerceivableFutureTask>>();

        Map<Integer, Result> totalResultMap = new ConcurrentHashMap<Integer, Result>();
        Map<Integer, FileDataTransferInfo> totalFileDataTransferInfoMap =
                new ConcurrentHashMap<Integer, FileDataTransferInfo>();

        Map<Integer, String> idMap = new HashMap<Integer, String>();

        for (int i = 0; i < totalMetaDataCount; i++) {
            if (listListener != null) {
                listListener.onCreationStart(i);
            }

            FileUploadListener listener;

            try {
                listener = new CommonFileUploadListener(i, totalRemainMetaDataCounter, totalFutureTaskListMap,
                        totalResultMap, totalFileDataTransferInfoMap, listListener);

                prepare(cacheRootDir, metaDataList.get(i), maxRetryCount, httpRequestInterceptor, listener);

                List<Request> requestList =
                        makeUploadRequests(cacheRootDir, metaDataList.get(i), maxRetryCount,
                                bufferSize, maxEncodeTime, httpRequestInterceptor, listener);

                makeUploadFutureTasks(requestList, listener);

                idMap.put(i, metaDataList.get(i).getId());

                if (listListener != null) {
                    listListener.onCreationProgress(i + 1, totalMetaDataCount);
                }
            } catch (Exception e) {
                Log.e(TAG, ErrorCode.REQUEST_CREATION_FAILURE.getDescription()
                        + " File = " + metaDataList.get(i).getFile().getAbsolutePath()
                        + ", Exception = " + CommonHelper.getStackTrace(e));

                if (listListener != null) {
                    listListener.onCreationFailure(i, e);
                }

                throw e;
            }
        }

        if (listListener != null) {
            listListener.onPreparationComplete(idMap);

            listListener.onCreationComplete(totalFutureTaskListMap);
        }

        for (int i = 0; i < totalMetaDataCount; i++) {
            submitUploadRequests(metaDataList.get(i).getUploadType(),
                    metaDataList.get(i).getUploadWay(),
                    totalFutureTaskListMap.get(i));
        }
    }

    /**
     * File existence and metadata validity are not checked here; fileListUpload filters those
     * entries on the uploader thread.
     */
    public static void doAsyncFileListUpload(List<MetaData> metaDataList, FileListUploadListener listListener) {
        if (!initialized) {
            Log.e(TAG, ErrorCode.INIT_REQUIRED.getDescription());

            if (listListener != null) {
                listListener.onPreCheckError(new IllegalStateException(ErrorCode.INIT_REQUIRED.getErrorCodeMessage()));
            }

            return;
        }

        if (!NetworkHelper.isConnected(context)) {
            Log.e(TAG, ErrorCode.NETWORK_CONNECTION_REQUIRED.getDescription());

            if (listListener != null) {
                listListener.onPreCheckError(new IllegalStateException(ErrorCode.NETWORK_CONNECTION_REQUIRED.getErrorCodeMessage()));
            }

            return;
        }

        if (!isServiceUserIdSet()) {
            Log.e(TAG, ErrorCode.SERVICE_USER_ID_REQUIRED.getDescription());

            if (listListener != null) {
                listListener.onPreCheckError(new IllegalStateException(ErrorCode.SERVICE_USER_ID_REQUIRED.getErrorCodeMessage()));
            }

            return;
        }

        if (metaDataList == null || metaDataList.isEmpty()) {
            Log.e(TAG, ErrorCode.INCORRECT_LIST.getDescription());

            if (listListener != null) {
                listListener.onPreCheckError(new IllegalArgumentException(ErrorCode.INCORRECT_LIST.getErrorCodeMessage()));
            }

            return;
        }

        new Thread(
                new MetaDataListUploader(cacheRootDir, service, metaDataList,
                        maxRetryCount, bufferSize, maxEncodeTime, httpRequestInterceptor, listListener)).start();
    }

    /**
     * Fire-and-forget: the request gets no cache directory, zero retries and no listener, goes to
     * the common pool's UD server from the current GeoIpLocation, and any failure, including
     * rejection after destory, is only logged.
     */
    public static void dispatchLog(LogType logType, Map<String, Object> logDataMap) {
        try {
            Request<RequestResult<SosResponseBody>, SosResponseBody> request =
                    new SosRequest(null, logType.getRequestType(), new LogParameter(logType, logDataMap),
                            geoIpLocation.getUdServer(), 0, httpRequestInterceptor, null);

            commonExecutorService.submit(new PerceivableFutureTask(request, null));
        } catch (Exception e) {
            Log.w(TAG, "Cannot Dispatch Log. Exception = " + CommonHelper.getStackTrace(e));
        }
    }
}

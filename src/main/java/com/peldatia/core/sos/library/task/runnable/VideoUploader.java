/*
 * Uploads a local video file in three stages on whichever thread runs it. First a session request
 * returns a key. Then the file is split into chunk requests that SOS runs in parallel. Finally a
 * validate endpoint is polled until the server reports DONE. The FileUploadListener gets
 * onCreationStart at construction, then onCreation with the chunk tasks, and finally a success,
 * cancel or creation-failure callback. The UploadCancelListener is checked before chunking, after
 * the chunks finish and between polls, while uploadFailure carries a chunk-stage exception back to
 * run as the cause of the reported failure.
 */
package com.peldatia.core.sos.library.task.runnable;

import android.graphics.Point;
import android.util.Log;

import com.peldatia.core.sos.library.common.ErrorCode;
import com.peldatia.core.sos.library.common.LogType;
import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.common.UploadType;
import com.peldatia.core.sos.library.common.UploadWay;
import com.peldatia.core.sos.library.core.SOS;
import com.peldatia.core.sos.library.export.FileUploadListener;
import com.peldatia.core.sos.library.export.HttpRequestInterceptor;
import com.peldatia.core.sos.library.helper.CommonHelper;
import com.peldatia.core.sos.library.helper.FileHelper;
import com.peldatia.core.sos.library.helper.LogHelper;
import com.peldatia.core.sos.library.model.Environment;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.request.Request;
import com.peldatia.core.sos.library.model.request.RequestResult;
import com.peldatia.core.sos.library.model.request.VideoSessionRequest;
import com.peldatia.core.sos.library.model.request.VideoUploadRequest;
import com.peldatia.core.sos.library.model.request.VideoValidateRequest;
import com.peldatia.core.sos.library.model.request.parameter.VideoChunkParameter;
import com.peldatia.core.sos.library.model.request.parameter.VideoSessionParameter;
import com.peldatia.core.sos.library.model.request.parameter.VideoValidateParameter;
import com.peldatia.core.sos.library.model.response.Session;
import com.peldatia.core.sos.library.model.response.VideoSessionResponse;
import com.peldatia.core.sos.library.model.response.VideoStatus;
import com.peldatia.core.sos.library.model.response.VideoValidateResponse;
import com.peldatia.core.sos.library.task.PerceivableFutureTask;
import com.peldatia.core.sos.library.task.handler.VideoChunkFutureTaskHandler;
import com.peldatia.core.sos.library.task.listener.UploadCancelListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoUploader implements Runnable {

    File cacheRootDir;
    Environment environment;
    String version;
    String token;
    String filePath;
    long chunkSize;
    int maxRetryCount;
    HttpRequestInterceptor httpRequestInterceptor;
    FileUploadListener listener;
    UploadCancelListener cancelListener;
    /**
     * Set only by videoUpload when building, submitting or awaiting the chunks throws. When a
     * chunk merely reports failure it stays null, so the failure run then reports has a null
     * cause.
     */
    Exception uploadFailure;

    @Override
    public void run() {

        try {
            // Runs before any cancel check. Its exceptions, already logged by videoSession, land
            // in the catch below and become onCreationFailure.
            RequestResult<VideoSessionResponse> requestResult = videoSession(environment, cacheRootDir, version, token, filePath, chunkSize);

            File file = new File(filePath);

            // The session key identifies this upload in every chunk and validate request that
            // follows.
            Session session = requestResult.getResponseBody().getObject();
            // A null cancelListener fails this test and falls to the else branch, so the upload is
            // reported as canceled without sending any chunk.
            if (cancelListener != null && !cancelListener.isCanceled()) {
                // The long chunkSize is narrowed to int, so it must fit in an int. A cancel that
                // arrives while or after the chunks upload is reported as a cancel.
                if (videoUpload(file, session.getKey(), version, (int) chunkSize, listener) && !cancelListener.isCanceled()) {
                    // No FileDataTransferInfo exists on this path, so the success callback
                    // receives null info.
                    videoUploadPolling(session.getKey(), null, listener, cancelListener);
                } else if (cancelListener.isCanceled()) {
                    if (listener != null) {
                        listener.onFileUploadCancel();
                    }
                } else {
                    // Reached when a chunk failed or chunk handling threw, and no cancel is
                    // pending.
                    if (listener != null) {
                        listener.onCreationFailure(new Exception("Video Upload Fail", uploadFailure));
                    }
                }
            } else {
                if (listener != null) {
                    listener.onFileUploadCancel();
                }
            }

        } catch (Exception e) {
            if (listener != null) {
                listener.onCreationFailure(e);
            }
        }
    }

    /**
     * onCreationStart fires before any field is assigned, and it fires even if this runner is
     * never run.
     */
    public VideoUploader(File cacheRootDir, Environment environment, String version, String token, String filePath,
                         long chunkSize, int maxRetryCount, HttpRequestInterceptor httpRequestInterceptor,
                         FileUploadListener listener, UploadCancelListener cancelListener) {
        if (listener != null) {
            listener.onCreationStart();
        }

        this.cacheRootDir = cacheRootDir;
        this.environment = environment;
        this.version = version;
        this.token = token;
        this.filePath = filePath;
        this.chunkSize = chunkSize;
        this.listener = listener;
        this.cancelListener = cancelListener;
        this.httpRequestInterceptor = httpRequestInterceptor;
        this.maxRetryCount = maxRetryCount;
    }

    private RequestResult<VideoSessionResponse> videoSession(Environment environment, File cacheRootDir, String version, String token, String filePath, long chunkSize) throws Exception {
        File file = new File(filePath);
        Request<RequestResult<VideoSessionResponse>, VideoSessionResponse> request = null;
        try {
            // The session parameters carry the version, token, file and chunk size, and the
            // request goes to the environment's video UD server.
            request = new VideoSessionRequest(cacheRootDir, RequestType.VIDEO_SESSION,
                    new VideoSessionParameter(version, token, file, chunkSize),
                    environment.getVideoUdServer(), 1, httpRequestInterceptor, null);
            return request.call();

        } catch (Exception e) {
            // request is still null here if the VideoSessionRequest constructor itself threw, and
            // that null reaches the log data helper. Rethrowing lets run report the failure.
            Log.e("ContentValues", ErrorCode.PREPARATION_FAILURE.getDescription() + " " + "Exception = " + CommonHelper.getStackTrace(e));
            SOS.dispatchLog(LogType.ERROR, LogHelper.getRequestErrorLogData(request, e));
            throw e;
        }
    }

    /**
     * Returns true only if every chunk result succeeded. Any exception, including the one a null
     * listener causes at onCreation, yields false and is kept in uploadFailure.
     */
    private boolean videoUpload(File file, String key, String version, int chunkSize, FileUploadListener fileUploadListener) {

        try {
            // Chunks use this runner's own environment, maxRetryCount and interceptor.
            List<Request> uploadRequestList = makeUploadRequests(environment.getVideoUdServer()
                    , version, key, cacheRootDir, file, maxRetryCount, chunkSize, httpRequestInterceptor, fileUploadListener);

            List<PerceivableFutureTask> uploadFutureTaskList = makeUploadFutureTasks(uploadRequestList, fileUploadListener);
            fileUploadListener.onCreation(uploadFutureTaskList);
            // The tasks are submitted before the loop below, so the loop blocks on results while
            // the chunks run in parallel.
            SOS.submitUploadRequests(UploadType.CHUNK, UploadWay.PARALLEL, uploadFutureTaskList);
            int size = uploadFutureTaskList.size();
            // Results are awaited in list order, and the first failed chunk returns false without
            // waiting for later ones. With 4 chunks where chunk 2 fails, chunks 0, 1 and 2 are
            // awaited and then false is returned.
            for (int i = 0; i < size; i++) {
                PerceivableFutureTask task = uploadFutureTaskList.get(i);
                if (!task.get().isSucceed()) {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            uploadFailure = e;
        }
        return false;
    }

    /**
     * Polls with no attempt limit and checks cancel only between polls. Exceptions from a poll,
     * among them the one a FAIL status throws, propagate to run's catch. cancelListener is
     * non-null here because run already checked it.
     */
    private void videoUploadPolling(String key, FileDataTransferInfo info, FileUploadListener listener, UploadCancelListener cancelListener) throws Exception {
        while (!cancelListener.isCanceled()) {

            VideoValidateRequest videoValidateRequest = new VideoValidateRequest(cacheRootDir,
                    RequestType.VIDEO_VALIDATE,
                    new VideoValidateParameter(key),
                    environment.getVideoNexusServer(),
                    1, httpRequestInterceptor, null);
            // Each poll builds a fresh request against the environment's video Nexus server.
            RequestResult<VideoValidateResponse> requestResult = videoValidateRequest.call();
            VideoValidateResponse result = requestResult.getResponseBody();
            // Any other status than DONE or FAIL waits one second and polls again.
            if (result.getObject().getStatus() != VideoStatus.STATUS.DONE) {
                // A cancel is seen only after this pause and the loop test, so it can lag by up to
                // one second plus one request.
                Thread.sleep(1000L);
                continue;
            }
            if (listener != null) {
                listener.onFileUploadSuccess(result.convertToResult(), info);
            }
            //success
            return;
        }

        // Reached only when the loop ends because of a cancel, never after DONE, which returns
        // above.
        if (listener != null) {
            listener.onFileUploadCancel();
        }
    }

    private static List<Request> makeUploadRequests(String udServer,
                                                    String version,
                                                    String key,
                                                    File cacheRootDir, File file, int maxRetryCount, int chunkSize, HttpRequestInterceptor httpRequestInterceptor, FileUploadListener listener) throws Exception {
        List<Request> requestList = new ArrayList<>();
        // The full file length goes to the listener before any chunk request is built.
        long transferByteSize = file.length();

        if (listener != null) {
            listener.onFileDataUploadPreparation(transferByteSize);
        }
        // Each Point describes one chunk. Only its y value is passed on, together with the index
        // i, the chunk count and the nominal chunkSize.
        ArrayList<Point> unitChunks = FileHelper.calculateUnitChunks(file, chunkSize);
        for (int i = 0; i < unitChunks.size(); i++) {
            // Every chunk request gets the runner's maxRetryCount, interceptor and listener. With
            // n chunks the indices run from 0 to n-1, and each request also carries n.
            requestList.add(new VideoUploadRequest(cacheRootDir, RequestType.VIDEO_UPLOAD, new VideoChunkParameter(key, file, version, i, unitChunks.size(), chunkSize, unitChunks.get(i).y), udServer, maxRetryCount, httpRequestInterceptor, listener));
        }
        return requestList;
    }

    private static List<PerceivableFutureTask> makeUploadFutureTasks(List<Request> requestList, FileUploadListener listener) {
        List<PerceivableFutureTask> futureTaskList = new ArrayList<>();
        // All tasks report to this one handler, which is given the total chunk count.
        VideoChunkFutureTaskHandler futureTaskHandler = new VideoChunkFutureTaskHandler(requestList.size(), listener);
        for (Request request : requestList) {
            futureTaskList.add(new PerceivableFutureTask(request, futureTaskHandler));
        }

        return futureTaskList;
    }
}

package com.peldatia.core.sos.library.export;

import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.common.UploadType;
import com.peldatia.core.sos.library.common.UploadWay;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.Result;
import com.peldatia.core.sos.library.task.PerceivableFutureTask;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Callbacks of one file upload, in order: pre-check error, or creation start, preparation,
 * creation (the task list, which cancelUploadRequests takes), data upload preparation (the bytes
 * to send), progress, retries, then success, failure or cancel. Every callback does nothing unless
 * overridden. Units may run on several threads at once.
 */
public abstract class FileUploadListener {
    private final AtomicLong uploadedByteSize = new AtomicLong();

    public void onPreCheckError(Exception e) {
    }

    public void onCreationStart() {
    }

    public void onCreation(List<PerceivableFutureTask> futureTaskList) {
    }

    public void onCreationFailure(Exception e) {
    }

    public void onPreparationStart() {
    }

    public void onPreparationFailure(Exception e) {
    }

    public void onPreparationSuccess(UploadType uploadType, UploadWay uploadWay, String id) {
    }

    public void onFileDataUploadPreparation(long transferByteSize) {
    }

    /**
     * Called by the request body writers for each buffer written; it sums the bytes of all units
     * and hands the total to onFileDataUploadProgress.
     */
    public final void publishFileDataUploadProgress(int writtenByteSize, int unitByteSize, int unitIndex, int unitCount) {
        onFileDataUploadProgress(uploadedByteSize.addAndGet(writtenByteSize), unitIndex, unitCount);
    }

    /** The bytes of this upload written so far, over all units. */
    public void onFileDataUploadProgress(long uploadedByteSize, int unitIndex, int unitCount) {
    }

    public void onRequestRetry(RequestType requestType, int retryCount, long retryIntervalMillis, Exception e) {
    }

    public void onFileUploadSuccess(Result result, FileDataTransferInfo fileDataTransferInfo) {
    }

    public void onFileUploadFailure(Exception e) {
    }

    public void onFileUploadCancel() {
    }
}

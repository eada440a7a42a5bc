package com.peldatia.core.sos.library.task.handler;

import com.peldatia.core.sos.library.export.FileUploadListener;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.Result;
import com.peldatia.core.sos.library.model.request.RequestResult;
import com.peldatia.core.sos.library.task.PerceivableFutureTask;

import java.util.concurrent.ExecutionException;

/**
 * Counts the ended unit tasks of one file. When the last one ends it tells the listener: cancel if
 * any unit was cancelled, else failure if any failed, else success with the server's result for
 * the whole file and the summed transfer info.
 */
public class UploadFutureTaskHandler implements FutureTaskHandler {
    private final int requestCount;
    private final FileUploadListener listener;
    private final FileDataTransferInfo fileDataTransferInfo = new FileDataTransferInfo();
    private int doneCount = 0;
    private boolean canceled = false;
    private Exception failure = null;
    private Result result = null;

    public UploadFutureTaskHandler(int requestCount, FileUploadListener listener) {
        this.requestCount = requestCount;
        this.listener = listener;
    }

    @Override
    public synchronized void onDone(PerceivableFutureTask task) {
        if (task.isCancelled()) {
            canceled = true;
        } else {
            try {
                RequestResult requestResult = task.get();
                Result unitResult = requestResult.convertToResult();
                // the answer to the unit that completed the file describes the whole file
                if (result == null || (unitResult != null && unitResult.isComplete())) {
                    result = unitResult;
                }
                FileDataTransferInfo info = requestResult.getFileDataTransferInfo();
                if (info != null) {
                    fileDataTransferInfo.addTransferByteSize(info.getTransferByteSize());
                    fileDataTransferInfo.addTransferTimeMillis(info.getTransferTimeMillis());
                }
            } catch (ExecutionException e) {
                failure = e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            } catch (InterruptedException e) {
                failure = e;
            }
        }

        if (++doneCount < requestCount || listener == null) {
            return;
        }
        if (canceled) {
            listener.onFileUploadCancel();
        } else if (failure != null) {
            listener.onFileUploadFailure(failure);
        } else {
            listener.onFileUploadSuccess(result, fileDataTransferInfo);
        }
    }
}

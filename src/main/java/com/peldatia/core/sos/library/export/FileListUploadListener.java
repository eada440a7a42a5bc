package com.peldatia.core.sos.library.export;

import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.Result;
import com.peldatia.core.sos.library.task.PerceivableFutureTask;

import java.util.List;
import java.util.Map;

/**
 * Callbacks of a list upload. Indices are positions in the list of files that exist. After the
 * last file ends, onFileListUploadComplete gets the results and transfer infos of the files that
 * succeeded. Every callback does nothing unless overridden.
 */
public abstract class FileListUploadListener {
    public void onPreCheckError(Exception e) {
    }

    public void onCreationStart(int index) {
    }

    public void onCreationProgress(int createdCount, int totalCount) {
    }

    public void onCreationFailure(int index, Exception e) {
    }

    public void onPreparationComplete(Map<Integer, String> idMap) {
    }

    public void onCreationComplete(Map<Integer, List<PerceivableFutureTask>> futureTaskListMap) {
    }

    public void onFileUploadSuccess(int index, Result result, FileDataTransferInfo fileDataTransferInfo) {
    }

    public void onFileUploadFailure(int index, Exception e) {
    }

    public void onFileUploadCancel(int index) {
    }

    public void onFileListUploadComplete(Map<Integer, Result> resultMap, Map<Integer, FileDataTransferInfo> fileDataTransferInfoMap) {
    }
}

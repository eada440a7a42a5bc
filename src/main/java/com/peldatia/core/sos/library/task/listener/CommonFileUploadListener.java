/*
 * Connects one file's upload events to a list upload. Each file of the list gets its own instance
 * with its index, and all instances share the same maps and remaining counter. Success stores the
 * file's result and transfer info under its index. Every end, whether success, failure or cancel,
 * passes the event with the index to the list listener and then decrements the counter. The
 * instance whose decrement reaches zero reports the whole list with the collected maps.
 */
package com.peldatia.core.sos.library.task.listener;

import com.peldatia.core.sos.library.export.FileListUploadListener;
import com.peldatia.core.sos.library.export.FileUploadListener;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.Result;
import com.peldatia.core.sos.library.task.PerceivableFutureTask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The listener of one file of a list upload: it keeps the file's tasks, result and transfer info
 * in the list's maps, tells the list listener with the file's index, and when the last file of the
 * list ends, tells it that the list is complete.
 */
public class CommonFileUploadListener extends FileUploadListener {
    private final int index;
    /**
     * Shared by all files of the list and expected to start at the number of files; each file must
     * end exactly once, or the list completes too early or never.
     */
    private final AtomicInteger totalRemainCounter;
    /**
     * Keyed by file index and shared by every instance of the list, like the two maps below.
     */
    private final Map<Integer, List<PerceivableFutureTask>> totalFutureTaskListMap;
    private final Map<Integer, Result> totalResultMap;
    private final Map<Integer, FileDataTransferInfo> totalFileDataTransferInfoMap;
    private final FileListUploadListener listListener;

    public CommonFileUploadListener(int index, AtomicInteger totalRemainCounter,
                                    Map<Integer, List<PerceivableFutureTask>> totalFutureTaskListMap,
                                    Map<Integer, Result> totalResultMap,
                                    Map<Integer, FileDataTransferInfo> totalFileDataTransferInfoMap,
                                    FileListUploadListener listListener) {
        this.index = index;
        this.totalRemainCounter = totalRemainCounter;
        this.totalFutureTaskListMap = totalFutureTaskListMap;
        this.totalResultMap = totalResultMap;
        this.totalFileDataTransferInfoMap = totalFileDataTransferInfoMap;
        this.listListener = listListener;
    }

    @Override
    public void onCreation(List<PerceivableFutureTask> futureTaskList) {
        // Keeps the file's tasks under its index so the list's owner can reach them by file.
        totalFutureTaskListMap.put(index, futureTaskList);
    }

    @Override
    public void onFileUploadSuccess(Result result, FileDataTransferInfo fileDataTransferInfo) {
        // A null result or info is left out, so the completion maps can have fewer entries than
        // files; failed and cancelled files add none either.
        if (result != null) {
            totalResultMap.put(index, result);
        }
        if (fileDataTransferInfo != null) {
            totalFileDataTransferInfoMap.put(index, fileDataTransferInfo);
        }
        if (listListener != null) {
            // Each file's own event comes before its decrement, so the completion call always
            // follows every file's event.
            listListener.onFileUploadSuccess(index, result, fileDataTransferInfo);
        }
        fileEnded();
    }

    @Override
    public void onFileUploadFailure(Exception e) {
        if (listListener != null) {
            listListener.onFileUploadFailure(index, e);
        }
        fileEnded();
    }

    @Override
    public void onFileUploadCancel() {
        if (listListener != null) {
            listListener.onFileUploadCancel(index);
        }
        fileEnded();
    }

    private void fileEnded() {
        // decrementAndGet is atomic, so only the file that takes the counter from 1 to 0 reports
        // completion. For example, with three files the counter goes 3, 2, 1, 0, and only the
        // third end calls onFileListUploadComplete.
        if (totalRemainCounter.decrementAndGet() == 0 && listListener != null) {
            listListener.onFileListUploadComplete(totalResultMap, totalFileDataTransferInfoMap);
        }
    }
}

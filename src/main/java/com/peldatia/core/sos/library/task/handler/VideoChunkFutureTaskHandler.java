package com.peldatia.core.sos.library.task.handler;

import android.util.Log;

import com.peldatia.core.sos.library.export.FileUploadListener;
import com.peldatia.core.sos.library.task.PerceivableFutureTask;

/**
 * Counts the ended chunk tasks of a video and logs them; success is told only after the status
 * polling, by VideoUploader.
 */
public class VideoChunkFutureTaskHandler implements FutureTaskHandler {
    private static final String TAG = VideoChunkFutureTaskHandler.class.getSimpleName();

    private final int chunkCount;
    private final FileUploadListener listener;
    private int doneCount = 0;

    public VideoChunkFutureTaskHandler(int chunkCount, FileUploadListener listener) {
        this.chunkCount = chunkCount;
        this.listener = listener;
    }

    @Override
    public synchronized void onDone(PerceivableFutureTask task) {
        doneCount++;
        Log.d(TAG, "Video Chunk " + (task.isCancelled() ? "Cancelled" : "Ended") + " (" + doneCount + "/" + chunkCount + ") Listener = " + listener);
    }
}

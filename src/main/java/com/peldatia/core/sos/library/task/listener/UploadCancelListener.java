package com.peldatia.core.sos.library.task.listener;

/**
 * Asked by a video upload whether its caller has cancelled it.
 */
public interface UploadCancelListener {
    boolean isCanceled();
}

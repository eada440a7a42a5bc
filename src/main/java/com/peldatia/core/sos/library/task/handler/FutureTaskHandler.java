package com.peldatia.core.sos.library.task.handler;

import com.peldatia.core.sos.library.task.PerceivableFutureTask;

/**
 * Told when each task of an upload ends.
 */
public interface FutureTaskHandler {
    void onDone(PerceivableFutureTask task);
}

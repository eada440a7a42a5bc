package com.peldatia.core.sos.library.task;

import com.peldatia.core.sos.library.model.request.Request;
import com.peldatia.core.sos.library.model.request.RequestResult;
import com.peldatia.core.sos.library.task.handler.FutureTaskHandler;

import java.util.concurrent.FutureTask;

/**
 * A request as a task for an executor that tells its handler (when it has one) when it ends:
 * done, failed or cancelled.
 */
public class PerceivableFutureTask extends FutureTask<RequestResult> {
    private final FutureTaskHandler handler;

    @SuppressWarnings("unchecked")
    public PerceivableFutureTask(Request request, FutureTaskHandler handler) {
        super(request);
        this.handler = handler;
    }

    @Override
    protected void done() {
        if (handler != null) {
            handler.onDone(this);
        }
    }
}

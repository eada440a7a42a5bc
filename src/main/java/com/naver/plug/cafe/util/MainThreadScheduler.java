package com.naver.plug.cafe.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler 기반 작업을 수행하는 스케쥴러입니다.
 */

public class MainThreadScheduler {

    private final static Logger LOG = Logger.getLogger(MainThreadScheduler.class.getSimpleName());

    private Handler handler = new Handler(Looper.getMainLooper());
    private List<RepeatingTask> tasks = new ArrayList<>();

    /**
     * Reposts itself in finally until cancelAll, so an exception from the runnable is logged and
     * repetition continues.
     */
    private static class RepeatingTask implements Runnable {
        final Handler handler;
        final long interval;
        final Runnable runnable;
        boolean cancelled;

        RepeatingTask(Handler handler, long interval, Runnable runnable) {
            this.handler = handler;
            this.interval = interval;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            try {
                runnable.run();
            } catch (Exception e) {
                LOG.error(e);
            } finally {
                if (!cancelled) {
                    handler.postDelayed(this, interval);
                }
            }
        }
    }

    /**
     * runnable을 바로 실행하고, interval 이후에 다시 실행하는 것을
     * cancelAll()이 실행될 때 까지 반복합니다.
     *
     * @param interval 실행할 간격(밀리초)
     * @param runnable 스케쥴링할 runnable
     */
    public void postDelayed(long interval, Runnable runnable) {
        // The first run happens on the next main-loop turn. Each following run starts interval ms
        // after the previous one finishes.
        RepeatingTask task = new RepeatingTask(handler, interval, runnable);
        tasks.add(task);
        handler.post(task);
    }

    /**
     * Removes pending runs from the handler and drops the tasks; a task running now does not post
     * itself again.
     */
    public void cancelAll() {
        for (RepeatingTask task : tasks) {
            task.cancelled = true;
            handler.removeCallbacks(task);
        }
        tasks.clear();
    }
}

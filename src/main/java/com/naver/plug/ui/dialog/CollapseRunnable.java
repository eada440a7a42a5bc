/*
 * Deferred task that starts the owner dialog's collapse animation when run; it is posted with a
 * delay once the expand animation ends.
 */
package com.naver.plug.ui.dialog;

final class CollapseRunnable implements Runnable {

    private final RecordWidgetDialog owner;

    private CollapseRunnable(RecordWidgetDialog owner) {
        this.owner = owner;
    }

    public static Runnable createRunnable(RecordWidgetDialog owner) {
        return new CollapseRunnable(owner);
    }

    @Override
    public void run() {
        owner.endCountdownAnimation();
    }
}

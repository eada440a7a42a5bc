/*
 * Defines how a caller starts, stops and watches a screen recording and receives its events.
 */
package com.naver.plug.cafe.ui.record;

import android.app.Fragment;

public interface RecordController {

    void start(Fragment fragment, RecordConfig config);

    void stop();

    boolean isRecording();

    void setListener(RecordManager.RecordListener listener);

}

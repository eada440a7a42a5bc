/*
 * Adapts RecordManager to the RecordController interface for sessions tagged CUSTOM, so stop and
 * isRecording act only on a session this controller started.
 */
package com.naver.plug.cafe.ui.record;

import android.app.Fragment;

import com.naver.glink.android.sdk.GlinkSdkHolder;

public class CustomRecordController implements RecordController {

    public static RecordController create() {
        return new CustomRecordController();
    }

    @Override
    public void start(Fragment fragment, RecordConfig config) {
        RecordManager.start(fragment,config, RecordManager.RECORD_TYPE.CUSTOM);
    }

    @Override
    public void stop() {
        RecordManager.stopForType(RecordManager.RECORD_TYPE.CUSTOM);
    }

    @Override
    public boolean isRecording() {

        // Reports false without asking the manager when the SDK says recording is unsupported.
        if (!GlinkSdkHolder.isRecordSupported()) {
            return false;
        }

        return RecordManager.getInstance().isRecording(RecordManager.RECORD_TYPE.CUSTOM);
    }

    @Override
    public void setListener(RecordManager.RecordListener listener) {
        // The manager keeps a single listener, so this replaces any listener set by another
        // controller.
        RecordManager.getInstance().setListener(listener);
    }
}

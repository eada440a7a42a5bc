/*
 * Keeps at most one shown dialog per id. show puts a non-cancelable dialog holding a spinner over
 * the current activity and records it under the id, and hide dismisses it and forgets it.
 */
package com.naver.plug.cafe.ui.widget.progress;

import android.app.Activity;
import android.app.Dialog;

import com.naver.glink.android.sdk.GlinkSdkHolder;

import java.util.HashMap;
import java.util.Map;

/** Progress dialogs over the current activity, one per running task id. */
public class ProgressDialogs {
    private static final Map<String, Dialog> DIALOGS = new HashMap<>();

    public static void show(String id) {
        Activity activity = GlinkSdkHolder.getCurrentActivity();
        // With no live activity nothing is recorded, so the matching hide does nothing, and a
        // second show for an id already shown is ignored.
        if (activity == null || activity.isFinishing() || DIALOGS.containsKey(id)) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new PlugProgressbar(activity));
        dialog.setCancelable(false);
        dialog.show();
        DIALOGS.put(id, dialog);
    }

    public static void hide(String id) {
        Dialog dialog = DIALOGS.remove(id);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

/*
 * Runs as a background thread that clears cached data, choosing the cleanup by comparing the
 * stored old Version with the current one.
 */
package com.peldatia.core.sos.library.task.thread;

import android.util.Log;

import com.peldatia.core.sos.library.common.Version;
import com.peldatia.core.sos.library.core.SOS;
import com.peldatia.core.sos.library.helper.CommonHelper;

public class UpgradeRunner extends Thread {
    private final static String TAG = UpgradeRunner.class.getSimpleName();

    private Version oldVersion;
    private Version version;

    public UpgradeRunner(Version oldVersion, Version version) {
        this.oldVersion = oldVersion;
        this.version = version;
    }

    @Override
    public void run() {
        try {
            Log.i(TAG, getSimpleInfo() + "{Old Version : " + oldVersion + ", Version : " + version + "}|STARTED|");

            // A missing old version removes the cache files whose names have no whitespace and end
            // in .gd in any letter case, plus the fcud subdirectory.
            if (oldVersion == null) {
                SOS.removeCacheFilesInCacheFileDir("([^\\s]+(\\.(?i)(gd))$)");
                SOS.removeSubDirInCacheFileDir("fcud");
            } else if (oldVersion.compareTo(version) < 0) {
                SOS.removeAllUserMetaDataCacheFiles();
            }

        } catch (Exception e) {
            // Failures are logged as warnings and not rethrown, and the finally block still logs
            // COMPLETED.
            Log.w(TAG, getSimpleInfo() + "{Old Version : " + oldVersion + ", Version : " + version + "}|ERROR| " + "Exception = " + CommonHelper.getStackTrace(e));
        } finally {
            Log.i(TAG, getSimpleInfo() + "{Old Version : " + oldVersion + ", Version : " + version + "}|COMPLETED|");
        }
    }

    private String getSimpleInfo() {
        return "[- " + UpgradeRunner.class.getSimpleName() + " -]";
    }
}

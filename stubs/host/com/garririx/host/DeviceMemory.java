// Part of the start command's host (the device): the system's memory answers. Robolectric leaves the
// process memory query unanswered; here it reports this JVM's resident size as the game's PSS.
package com.garririx.host;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(ActivityManager.class)
public class DeviceMemory extends ShadowActivityManager {

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].nativePss = (int) kb("/proc/self/status", "VmRSS:");
        }
        return infos;
    }

    /** A value in kB from a /proc file, such as MemTotal: in /proc/meminfo. */
    static long kb(String file, String key) {
        try {
            for (String line : Files.readAllLines(Paths.get(file))) {
                if (line.startsWith(key)) return Long.parseLong(line.replaceAll("[^0-9]", ""));
            }
        } catch (Exception e) {
            // no such file: 0
        }
        return 0;
    }
}

/*
 * Adds to Robolectric's ActivityManager shadow a per-pid memory table that tests fill through
 * setProcessMemory; getProcessMemoryInfo then answers from that table the way the app expects.
 */
package com.renvevia.kingscleanmaster;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's activity manager with what Robolectric leaves out: the memory each running process
 * uses (kB, by pid), as a phone reports it. Registered in robolectric.properties.
 */
@Implements(ActivityManager.class)
public class PhoneActivityManager extends ShadowActivityManager {
    /**
     * Static, so the values set by a test are seen by every ActivityManager in the same sandbox.
     */
    private static final Map<Integer, Integer> MEMORY_KB = new HashMap<Integer, Integer>();

    public static void setProcessMemory(int pid, int kb) {
        MEMORY_KB.put(pid, kb);
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        // One result per requested pid, in the same order; a pid with no value set reports 0.
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            Integer kb = MEMORY_KB.get(pids[i]);
            // The app adds up Dalvik and native figures; the whole size is given as Dalvik PSS.
            infos[i].dalvikPss = kb == null ? 0 : kb;
        }
        return infos;
    }
}

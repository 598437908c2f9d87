/*
 * Reads the device's total and available memory for Unity through the activity manager of
 * UnityPlayer.currentActivity, so it can only be called once that activity exists.
 */
package com.obvero;

import android.app.ActivityManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class MemoryPlugin {

    /**
     * Reads the device's memory through the current Unity activity, so it needs one to exist.
     */
    public static ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Fills the freshly created MemoryInfo in place; the tests feed it totalMem 4000000000 and
        // availMem 1500000000.
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }
}

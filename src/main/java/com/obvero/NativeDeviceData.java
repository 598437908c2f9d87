/*
 * Collects memory, screen and build facts about the device and returns them as one flat JSON
 * object string for the Unity side. getDeviceData gets memory info from MemoryPlugin and display
 * metrics from the current Unity activity's application context, then passes both to
 * buildDeviceDataJson, which only formats them.
 */
package com.obvero;

import android.app.ActivityManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.unity3d.player.UnityPlayer;

public class NativeDeviceData {

    public static String getDeviceData() {
        ActivityManager.MemoryInfo memoryInfo = MemoryPlugin.getMemoryInfo();
        DisplayMetrics displayMetrics = UnityPlayer.currentActivity.getApplicationContext().getResources().getDisplayMetrics();
        return buildDeviceDataJson(memoryInfo, displayMetrics);
    }

    private static String buildDeviceDataJson(ActivityManager.MemoryInfo memoryInfo, DisplayMetrics displayMetrics) {
        long memoryTotal = memoryInfo.totalMem;
        long memoryFree = memoryInfo.availMem;
        // Allocated memory is derived as total minus available. For example, totalMem 4000 and
        // availMem 1500 give 2500. memoryFree repeats availMem.
        long memoryAllocated = memoryTotal - memoryInfo.availMem;
        String buildODMSKU = "unknown";
        String buildSKU = "unknown";
        // Build.SKU and Build.ODM_SKU only exist from Android 12 (API 31, S). On older releases
        // both fields stay "unknown".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            buildODMSKU = Build.ODM_SKU;
            buildSKU = Build.SKU;
        }
        // Every value, numbers included, is written as a quoted JSON string, so a reader must
        // parse numbers back. For example, a density of 2.75 arrives as "2.75".
        return "{" +
                "\"memoryTotal\":" + "\"" + memoryTotal + "\"," +
                "\"memoryAllocated\":" + "\"" + memoryAllocated + "\"," +
                "\"memoryFree\":" + "\"" + memoryFree + "\"," +
                "\"screenWidth\":" + "\"" + displayMetrics.widthPixels + "\"," +
                "\"screenHeight\":" + "\"" + displayMetrics.heightPixels + "\"," +
                "\"screenDensityDPI\":" + "\"" + displayMetrics.densityDpi + "\"," +
                "\"screenDensity\":" + "\"" + displayMetrics.density + "\"," +
                "\"buildDevice\":" + "\"" + Build.DEVICE + "\"," +
                "\"buildModel\":" + "\"" + Build.MODEL + "\"," +
                "\"buildProduct\":" + "\"" + Build.PRODUCT + "\"," +
                "\"buildSKU\":" + "\"" + buildSKU + "\"," +
                "\"buildODMSKU\":" + "\"" + buildODMSKU + "\"," +
                "\"buildManufacturer\":" + "\"" + Build.MANUFACTURER + "\"" +
                "}";
    }
}

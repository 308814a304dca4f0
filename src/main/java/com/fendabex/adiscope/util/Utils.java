/*
 * Two small helpers: a count-over-total label, and a check of whether this app's process is in the
 * foreground.
 */
package com.fendabex.adiscope.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class Utils {

    /**
     * For example, (2, 5) gives "2/5".
     */
    public static String convertCount(int count, int total) {
        return count + "/" + total;
    }

    /**
     * Whether the activity's app process runs in the foreground.
     */
    public static boolean isApplicationInForeground(Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // With no process list to read, the app is not counted as in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Both tests must pass: the process must be in the foreground, and its name must equal
            // the package name, so a process with any other name does not count.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && activity.getPackageName().equals(process.processName)) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Reports whether the given package owns the top activity of the most recent running task, asking
 * ActivityManager for a single task.
 */
package com.vanguard.app.framework.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemUtil {

    /**
     * 判断应用是否在前台：当前任务栈顶的Activity是否属于该包名
     */
    public static boolean isTopTask(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        // Returns false when the task list is null or empty, or when no top activity is recorded.
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && packageName.equals(tasks.get(0).topActivity.getPackageName());
    }
}

/*
 * Answers two runtime questions. It checks whether the running process is the app's main process
 * by comparing the package name with the name ActivityManager reports for this pid. It also checks
 * whether a date falls on the calendar day five days from now.
 */
package com.telralia.sdk.tools;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;

public class AppUtils {
    public static boolean isMainProcess(Context context) {
        return context.getApplicationContext().getPackageName().equals(getCurrentProcessName(context));
    }

    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // If no entry matches this pid, the name stays empty, so isMainProcess returns false.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    public static boolean isDateFiveDaysLater(Date targetDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 5);

        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTime(targetDate);

        // Only year, month and day are compared, so the time of day is ignored. On 29 January, the
        // add rolls over to 3 February, and any time on that day matches.
        return calendar.get(Calendar.YEAR) == targetCalendar.get(Calendar.YEAR)
            && calendar.get(Calendar.MONTH) == targetCalendar.get(Calendar.MONTH)
            && calendar.get(Calendar.DATE) == targetCalendar.get(Calendar.DATE);
    }
}

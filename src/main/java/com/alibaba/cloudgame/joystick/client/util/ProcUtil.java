/*
 * Finds out which Android process the code runs in and how important the app's main process
 * currently is. Both answers come from the running-process list of the ActivityManager service,
 * reached through AppContextHolder. getMyProcName finds the entry whose pid equals Process.myPid()
 * and keeps its name in a static field. isInMainProc and isInSubProc compare that cached name with
 * the package name, or with the package name plus ':' and a suffix.
 */
package com.alibaba.cloudgame.joystick.client.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.alibaba.cloudgame.joystick.commonutil.StrUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.utils.AppContextHolder;

import java.util.List;

public class ProcUtil {
    /**
     * Cached process name. It stays empty until a lookup matches this pid, so every call retries
     * the lookup until one succeeds.
     */
    private static String s_mMyProcName = "";

    /**
     * Returns the importance of the process whose name equals the package name, or -1 when the
     * list is null or no entry matches.
     */
    public static int getAppImportance() {

        ActivityManager activityManager = (ActivityManager) AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = com.calbetra.agileplugin.redirect.ActivityManager.getRunningAppProcesses(activityManager);
        if (appProcesses == null) {
            return -1;
        }
        for (final ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(AppContextHolder.getContext().getPackageName())) {
                return appProcess.importance;
            }
        }
        return -1;
    }

    private String tag() {
        return "ProcUtil";
    }

    public static String getMyProcName() {
        // The lookup runs only while the cache is not a valid string; once it is set, later calls
        // return it without querying the service.
        if (false == StrUtil.isValidStr(s_mMyProcName)) {
            ActivityManager aMgr = ActivityManager.class.cast( AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE));
            if (null == aMgr) {
                return s_mMyProcName;
            }

            List<ActivityManager.RunningAppProcessInfo> pis = null;
            try {
                pis = com.calbetra.agileplugin.redirect.ActivityManager.getRunningAppProcesses(aMgr);
            } catch (Exception excep) {
                LogEx.e("", "Exception: " + excep.toString());
                pis = null;
            }
            // A missing manager, a thrown lookup or an empty list each return the still-empty
            // cache without logging a name.
            if (null == pis || pis.isEmpty()) {
                return s_mMyProcName;
            }

            final int myPid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo pi: pis) {
                if (pi.pid == myPid) {
                    s_mMyProcName = pi.processName;
                    break;
                }
            }
            LogEx.i("", "my proc name: " + s_mMyProcName);
        }
        return s_mMyProcName;
    }

    public static boolean isInMainProc() {
        String myProcName = getMyProcName();
        return myProcName.equalsIgnoreCase(AppContextHolder.getContext().getPackageName());
    }

    public static boolean isInSubProc(String subProcName) {
        String myProcName = getMyProcName();
        // Case-insensitive match on '<package>:<subProcName>'; for example, package 'a.b' and
        // 'push' give 'a.b:push'. An unresolved empty name never matches.
        return myProcName.equalsIgnoreCase( AppContextHolder.getContext().getPackageName() + ":" + subProcName);
    }
}

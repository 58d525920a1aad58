/*
 * Stands in for ActivityManager.getRunningAppProcesses. When plugin mode and the dynamic proxy are
 * both on, each returned process name is rewritten in place through Redirect.reviseProcessName;
 * otherwise the system list is returned as it is.
 */
package com.calbetra.agileplugin.redirect;

import java.util.List;

public class ActivityManager {

    /**
     * 重写 ActivityManager.getRunningAppProcesses 方法使得在动态代理环境下实现了对进程名称的重定向
     */
    public static List<android.app.ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(android.app.ActivityManager receiver) {
        if (Redirect.isPluginMode() && Redirect.isDynamicProxyEnable()) {
            List<android.app.ActivityManager.RunningAppProcessInfo> result = receiver.getRunningAppProcesses();
            for (android.app.ActivityManager.RunningAppProcessInfo process : result) {
                process.processName = Redirect.reviseProcessName(process.processName);
            }
            return result;
        }else {
            return receiver.getRunningAppProcesses();
        }
    }
}

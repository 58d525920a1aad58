/*
 * Answers lookups of the plugin's own package from the PackageInfo held by Redirect. Every other
 * lookup, with its flags, goes to the real PackageManager passed in, which may throw
 * NameNotFoundException.
 */
package com.calbetra.agileplugin.redirect;

import android.content.pm.PackageInfo;

public class PackageManager {

    /**
     * 重写 PackageManager.getPackageInfo: in plugin mode the plugin's own package, which the system
     * does not know, gives the PackageInfo the host passed to setPackageInfo, whatever the flags.
     */
    public static PackageInfo getPackageInfo(android.content.pm.PackageManager receiver, String packageName, int flags)
            throws android.content.pm.PackageManager.NameNotFoundException {
        PackageInfo pluginInfo = Redirect.getPackageInfo();
        // Matches by package name only; with no plugin info set, or a null name, the real manager
        // answers.
        if (pluginInfo != null && packageName != null && packageName.equals(pluginInfo.packageName)) {
            return pluginInfo;
        }
        return receiver.getPackageInfo(packageName, flags);
    }
}

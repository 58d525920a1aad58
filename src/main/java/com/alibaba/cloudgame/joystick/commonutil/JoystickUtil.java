/*
 * Reads this app's PackageInfo and caches its version code and name in static fields, so later
 * calls skip the package manager.
 */
package com.alibaba.cloudgame.joystick.commonutil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.calbetra.agileplugin.redirect.PackageManager;

public class JoystickUtil {
    /**
     * -1 marks "not yet loaded", and a failed lookup stores 0, so it is not retried; volatile
     * makes the cached value visible to other threads, though concurrent first calls may each run
     * the query.
     */
    private static volatile int sVersionCode = -1;
    private static volatile String sVersionName = "";

    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            android.content.pm.PackageManager pm = context.getPackageManager();
            // Any exception, not only NameNotFoundException, is caught below and turns into a null
            // result.
            pi = com.calbetra.agileplugin.redirect.PackageManager.getPackageInfo(pm,
                    context.getPackageName(),
                    android.content.pm.PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }

    public static int getVersionCode(Context ctx) {
        if(sVersionCode == -1)
        {
            PackageInfo pi = getPackageInfo(ctx);
            sVersionCode = (pi != null) ? pi.versionCode : 0;
        }
        return sVersionCode;
    }

    public static String getVersionName(Context context) {
        // An empty name counts as not cached, so a failed or empty lookup is repeated on every
        // call.
        if(TextUtils.isEmpty(sVersionName))
        {
            sVersionName = getAppVersionName(context);
        }
        return sVersionName;
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageInfo pi;
            // Uses the application context's package manager when one exists, and the given
            // context's otherwise.
            if (context.getApplicationContext() == null) {
                pi= com.calbetra.agileplugin.redirect.PackageManager.getPackageInfo(context.getPackageManager(), context.getPackageName(), 0);
            } else {
                pi = com.calbetra.agileplugin.redirect.PackageManager.getPackageInfo(context.getApplicationContext()
                        .getPackageManager(), context.getPackageName(), 0);
            }
            versionName = pi.versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return versionName;
    }
}

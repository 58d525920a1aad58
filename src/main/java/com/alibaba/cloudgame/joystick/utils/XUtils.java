/*
 * Reads the app's channel id, version name and version code, and joins the channel id and version
 * name into one identifier. Each value is cached in a static volatile field, and an empty string
 * or -1 marks it as not yet loaded. getTTID uses getChannelIdFromResources and getVersionName;
 * getVersionName uses getAppVersionName; getVersionCode uses getPackageInfo.
 */
package com.alibaba.cloudgame.joystick.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.calbetra.agileplugin.redirect.PackageManager;

public class XUtils {
    private static volatile String sTTID = "";
    private static volatile int sVersionCode = -1;
    private static volatile String sVersionName = "";
    private static volatile String sChannelId = "";

    /**
     * When there is no ttid string resource, the fallback is returned without being cached, so the
     * lookup runs again next call. An empty resource value is replaced by the same fallback and
     * cached. If the lookup throws, an empty string is cached and returned, and it is retried
     * later.
     */
    public static String getChannelIdFromResources(Context context) {
        if (TextUtils.isEmpty(sChannelId)) {
            String ttid = "";
            try {
                int resid = context.getResources().getIdentifier("ttid", "string", context.getPackageName());
                if (resid > 0) {
                    ttid = context.getResources().getString(resid);
                    if (TextUtils.isEmpty(ttid)) {
                        ttid = "28386474";
                    }
                } else {
                    return "28386474";
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            sChannelId = ttid;
        }
        return sChannelId;
    }

    /**
     * 返回ttid
     **/
    public static String getTTID(Context ctx) {
        if (TextUtils.isEmpty(sTTID)) {
            sTTID = getChannelIdFromResources(ctx) + "@cloudgame_android_" + getVersionName(ctx);
        }
        return sTTID;
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            if (context.getApplicationContext() == null) {
                PackageInfo pi = PackageManager
                        .getPackageInfo(context.getPackageManager(), context.getPackageName(), 0);
                versionName = pi.versionName;
            } else {
                PackageInfo pi = PackageManager
                        .getPackageInfo(context.getApplicationContext().getPackageManager(), context.getPackageName(), 0);
                versionName = pi.versionName;
            }

        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }

        return versionName;
    }

    public static PackageInfo getPackageInfo(Context ctx) {
        try {
            return PackageManager.getPackageInfo(ctx.getPackageManager(),
                    ctx.getPackageName(), android.content.pm.PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getVersionCode(Context ctx) {
        // -1 means the code has not been read yet. A null package info stores 0, so a failed
        // lookup is cached and not retried.
        if (sVersionCode == -1) {
            PackageInfo pi = getPackageInfo(ctx);
            sVersionCode = pi != null ? pi.versionCode : 0;
        }
        return sVersionCode;
    }

    public static String getVersionName(Context ctx) {
        // An empty version name from getAppVersionName is never kept as loaded, so each call with
        // that result repeats the package lookup.
        if (TextUtils.isEmpty(sVersionName)) {
            sVersionName = getAppVersionName(ctx);
        }
        return sVersionName;
    }
}

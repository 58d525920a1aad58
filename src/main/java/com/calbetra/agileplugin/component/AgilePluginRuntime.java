/*
 * Static accessors that read plugin-related data from an Application or Activity by calling public
 * methods looked up by name, so callers need no compile-time type. The names match
 * AgilePluginApplication's getPluginInfo, getPackageInfo and getHostApplication. Every method
 * catches all exceptions and returns a fallback: false, null, or the object passed in.
 */
package com.calbetra.agileplugin.component;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Map;

public class AgilePluginRuntime {

    public static boolean isPluginOptStartUp(Context ctx) {
        boolean isOpt = false;
        try {
            Method m = ctx.getClass().getMethod("getPluginInfo");
            m.setAccessible(true);
            Map<String, Object> pluginInfo = (Map<String, Object>) m.invoke(ctx);
            // A missing isOptStartUp key unboxes null and throws, which is caught, so the result
            // is false. A null map is handled the same way.
            isOpt = (Boolean) pluginInfo.get("isOptStartUp");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpt;
    }

    public static Object getPluginInfo(Application application, String key) {
        try {
            Method m = application.getClass().getMethod("getPluginInfo");
            m.setAccessible(true);
            Map<String, Object> pluginInfo = (Map<String, Object>) m.invoke(application);
            return pluginInfo.get(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static PackageInfo getPackageInfo(Application application) {
        PackageInfo packageInfo = null;
        try {
            Method m = application.getClass().getMethod("getPackageInfo");
            m.setAccessible(true);
            packageInfo = (PackageInfo) m.invoke(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    public static Application getHostApplication(Application application) {
        // Falls back to the given application only when the lookup or call throws. If
        // getHostApplication exists but the host was never set, null is returned.
        Application hApplication = application;
        try {
            Method m = application.getClass().getMethod("getHostApplication");
            m.setAccessible(true);
            hApplication = (Application) m.invoke(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hApplication;
    }

    public static Activity getPluginActivity(Activity activity) {
        Activity pluginActivity = activity;
        try {
            Method m = activity.getClass().getMethod("getPluginActivity");
            // A missing method is expected for ordinary activities and is only logged at debug
            // level.
            pluginActivity = (Activity) m.invoke(activity);
        } catch (Exception e) {
            Log.d("aplugin", "no getPluginActivity method:" + activity.getClass().getName());
        }
        return pluginActivity;
    }

    public static boolean isPluginActivity(Activity activity) {
        boolean isPluginActivity = false;
        try {
            Method m = activity.getClass().getMethod("getActivityType");
            int type = (int) m.invoke(activity);
            // Only a getActivityType value of 1 counts here. Any failure, including an activity
            // without getActivityType, gives false.
            isPluginActivity = type == 1;
        } catch (Exception e) {

        }
        return isPluginActivity;
    }

    public static boolean isProxyActivity(Activity activity) {
        boolean isProxyActivity = false;
        try {
            Method m = activity.getClass().getMethod("getActivityType");
            int type = (int) m.invoke(activity);
            // Reads the same getActivityType as isPluginActivity, but only the value 2 counts.
            isProxyActivity = type == 2;
        } catch (Exception e) {

        }
        return isProxyActivity;
    }
}

/*
 * Static access point for the plugin application: init stores it, and the other methods read
 * plugin mode, the host application, the plugin's PackageInfo and a plugin-info flag from it on
 * every call. Until init runs, they answer as if outside a plugin. It also renames plugin process
 * names to host ones and calls methods by reflection.
 */
package com.calbetra.agileplugin.redirect;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.calbetra.agileplugin.component.AgilePluginApplication;
import com.calbetra.agileplugin.component.AgilePluginRuntime;

import java.lang.reflect.Method;

/**
 * Holds the plugin application, set in plugin mode when it is attached. Plugin mode, the host
 * application and the plugin info are read from it on each call.
 */
public class Redirect {

    private static AgilePluginApplication sApplication;

    public static void init(AgilePluginApplication application) {
        sApplication = application;
    }

    public static boolean isPluginMode() {
        // False before init, whatever the plugin application would report.
        return sApplication != null && sApplication.isPluginMode();
    }

    /**
     * Falls back to the plugin application while no host application was set.
     */
    public static Application getHostApplication() {
        if (sApplication == null || sApplication.getHostApplication() == null) {
            return sApplication;
        }
        return sApplication.getHostApplication();
    }

    /**
     * The plugin's PackageInfo the host passed to setPackageInfo, or null.
     */
    public static PackageInfo getPackageInfo() {
        return sApplication != null ? sApplication.getPackageInfo() : null;
    }

    /**
     * The host turns it on with the plugin-info entry "isDynamicProxyEnable" (Boolean).
     */
    public static boolean isDynamicProxyEnable() {
        return sApplication != null
                && Boolean.TRUE.equals(AgilePluginRuntime.getPluginInfo(sApplication, "isDynamicProxyEnable"));
    }

    /**
     * Maps the plugin's process name ("plugin.pkg" or "plugin.pkg:sub") to the host's
     * ("host.pkg" or "host.pkg:sub"). Other names come back unchanged.
     */
    public static String reviseProcessName(String processName) {
        Application host = getHostApplication();
        if (processName == null || host == null) {
            return processName;
        }
        // A non-null host means sApplication is set, since getHostApplication returns sApplication
        // when it is null. With no PackageInfo, the plugin application's own package name is used.
        String pluginPkg = getPackageInfo() != null ? getPackageInfo().packageName : sApplication.getPackageName();
        // The colon check keeps a longer name with the same prefix from matching. With plugin
        // "com.p" and host "com.h", "com.p:push" becomes "com.h:push", but "com.pq" is left as is.
        if (pluginPkg != null && (processName.equals(pluginPkg) || processName.startsWith(pluginPkg + ":"))) {
            return host.getPackageName() + processName.substring(pluginPkg.length());
        }
        return processName;
    }

    public static Object invokeMethod(Object receiver, String methodName) {
        return invokeMethod(receiver, methodName, new Object[0], new java.lang.Class<?>[0]);
    }

    /**
     * Looks the method up on the receiver's class and its superclasses, whatever its access.
     * Returns null when it is missing or throws.
     */
    public static Object invokeMethod(Object receiver, String methodName, Object[] args, java.lang.Class<?>[] parameterTypes) {
        // Each class is asked for an exact match of name and parameter types, so a primitive
        // parameter needs its primitive class, not the wrapper.
        for (java.lang.Class<?> clz = receiver.getClass(); clz != null; clz = clz.getSuperclass()) {
            try {
                Method m = clz.getDeclaredMethod(methodName, parameterTypes);
                m.setAccessible(true);
                // A void method also returns null here, so null cannot tell success from failure;
                // exceptions thrown by the method itself are caught below and logged.
                return m.invoke(receiver, args);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                Log.e("aplugin", "invokeMethod " + methodName + " failed", e);
                return null;
            }
        }
        Log.e("aplugin", "no method " + methodName + " in " + receiver.getClass().getName());
        return null;
    }
}
